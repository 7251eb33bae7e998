// Stand-in for the Google Maps SDK (a renderer and a map server, not rebuilt here): the map keeps
// its camera and what is drawn on it in lists, and turns a tap on its view into a LatLng for the
// click listener (see SupportMapFragment).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    /** Web Mercator: the whole world is 256 dp wide at zoom 0, twice as wide at each level. */
    private static final double WORLD_DP = 256;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<PolygonOptions> polygons = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2;
    private boolean myLocationEnabled;
    private OnMapClickListener onMapClickListener;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void clear() {
        markers.clear();
        polygons.clear();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void addPolygon(PolygonOptions options) {
        polygons.add(options);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public List<PolygonOptions> getPolygons() {
        return polygons;
    }

    /** A tap dxDp, dyDp away from the centre of the map's view. */
    void tap(double dxDp, double dyDp) {
        if (onMapClickListener == null) return;
        double world = WORLD_DP * Math.pow(2, cameraZoom);
        double x = (cameraTarget.longitude + 180) / 360 * world + dxDp;
        double sinLat = Math.sin(Math.toRadians(cameraTarget.latitude));
        double y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * world + dyDp;
        double longitude = x / world * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        onMapClickListener.onMapClick(new LatLng(latitude, longitude));
    }
}
