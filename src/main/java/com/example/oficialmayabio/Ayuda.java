/*
 * Shows a contact screen: a map with one fixed marker, plus tappable rows that hand off to other
 * apps for maps, dialing, WhatsApp and email. onCreate sets the layout, starts the asynchronous
 * map load and wires the click listeners. Each handler builds an Intent and starts it, and none of
 * them changes state on this screen.
 */
package com.example.oficialmayabio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Ayuda extends AppCompatActivity {
    /**
     * Assigned only inside the getMapAsync callback, so it stays null until the map is ready.
     */
    private GoogleMap mMap;
    private static final LatLng UBICACION_EMPRESA = new LatLng(17.078344315298562, -96.71184832588163);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayuda);

        setupMap();
        setupClickListeners();
    }

    private void setupMap() {
        // The cast requires R.id.map in the layout to be a SupportMapFragment.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // getMapAsync returns at once. The marker, the camera at zoom 18 and the map click
        // listener are applied later, once the map is ready.
        mapFragment.getMapAsync(googleMap -> {
            mMap = googleMap;

            // Añadir marcador en la ubicación
            mMap.addMarker(new MarkerOptions()
                    .position(UBICACION_EMPRESA)
                    .title("MAYABIO"));

            // Mover la cámara a la ubicación con zoom
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(UBICACION_EMPRESA, 18));

            // Configurar el listener para abrir en Google Maps al hacer clic
            mMap.setOnMapClickListener(latLng -> abrirEnGoogleMaps());
        });
    }

    private void setupClickListeners() {
        // Botón de regreso
        ImageView backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> finish());

        // Layout de ubicación
        LinearLayout direccionLayout = findViewById(R.id.direccionLayout);
        direccionLayout.setOnClickListener(v -> abrirEnGoogleMaps());

        // Layout de teléfono
        LinearLayout telefonoLayout = findViewById(R.id.telefonoLayout);
        telefonoLayout.setOnClickListener(v -> llamarTelefono("5550100001"));

        // Layout de WhatsApp
        LinearLayout whatsappLayout = findViewById(R.id.whatsappLayout);
        whatsappLayout.setOnClickListener(v -> abrirWhatsApp("5550100002"));

        // Layout de correo
        LinearLayout correoLayout = findViewById(R.id.correoLayout);
        correoLayout.setOnClickListener(v -> enviarCorreo("info@empresa.example"));
    }

    private void abrirEnGoogleMaps() {
        // The geo URI repeats the coordinates of UBICACION_EMPRESA, so both must be changed
        // together.
        Uri gmmIntentUri = Uri.parse("geo:17.078344315298562,-96.71184832588163?q=MAYABIO");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Restricted to the Google Maps package; when no installed app resolves the intent, the
        // tap does nothing.
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mapIntent);
        }
    }

    private void llamarTelefono(String numero) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + numero));
        startActivity(intent);
    }

    private void abrirWhatsApp(String numero) {
        // The fixed prefix and the number are joined directly, with no separator between them.
        String url = "https://api.whatsapp.com/send?phone=+52" + numero;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void enviarCorreo(String email) {
        // ACTION_SENDTO with a mailto URI limits handlers to apps that accept that scheme, and the
        // chooser lets the user pick one each time.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Contacto Maya Bio");
        startActivity(Intent.createChooser(intent, "Enviar correo"));
    }
}
