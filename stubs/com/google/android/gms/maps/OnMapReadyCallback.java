// Stand-in for the Google Maps SDK (a renderer and a map server, not rebuilt here): called when
// the map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
