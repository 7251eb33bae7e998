/*
 * Lets a signed-in user outline a plot on a Google map, name it and save it through a per-user
 * ParcelaRepository, either as a new plot or as an edit of one named in the intent. While drawing
 * mode is on, map taps append vertices to the shared points list. Every change to that list
 * redraws the map and recomputes the hectare label through AreaCalculator. The map arrives
 * asynchronously, so edit data loaded in onCreate is drawn by whichever of cargarDatosParcela or
 * the map-ready callback runs with both map and points present. Saving validates the name and
 * vertex count, hands a Parcela to the repository, and opens Parcelas once the observed loading
 * flag clears.
 */
package com.example.oficialmayabio;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.oficialmayabio.models.Parcela;
import com.example.oficialmayabio.repository.ParcelaRepository;
import com.example.oficialmayabio.utils.AreaCalculator;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.firebase.auth.FirebaseAuth;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RegistrarParcela extends AppCompatActivity {
    private static final String TAG = "RegistrarParcela";
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1001;
    private static final float DEFAULT_ZOOM = 15f;
    /**
     * Initial camera target until a search or a loaded plot moves it.
     */
    private static final LatLng DEFAULT_LOCATION = new LatLng(19.432608, -99.133209); // CDMX

    private GoogleMap mMap;
    private EditText nombreParcela;
    private TextView hectareasText;
    private EditText searchBox;
    private Button btnDibujar;
    private Button btnLimpiar;
    private Button btnDeshacer;
    private ImageView backButton;
    private Button guardarButton;
    private TextView titleText;
    private ImageView searchButton;
    private Geocoder geocoder;
    private ParcelaRepository repository;
    private FirebaseAuth mAuth;

    /**
     * Toggled by btnDibujar; map taps add vertices only while it is true.
     */
    private boolean isDrawing = false;
    private boolean modoEdicion = false;
    /**
     * Vertices in tap order; finishing a drawing repeats the first vertex at the end to close the
     * ring. Edit mode replaces this list with the one from the loaded Parcela.
     */
    private List<LatLng> points = new ArrayList<>();
    private PolygonOptions polygonOptions;
    private String parcelaId;
    /**
     * Set while a save is pending; blocks repeated taps and lets the loading observer tell a
     * finished save from an idle repository.
     */
    private boolean isGuardando = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_registrar_parcela);

            // Inicializar FirebaseAuth primero
            mAuth = FirebaseAuth.getInstance();
            // No user means no uid for the repository or the Parcela, so the screen sends the user
            // to login and stops.
            if (mAuth.getCurrentUser() == null) {
                mostrarError("No hay sesión activa");
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            // Inicializar repository con el ID del usuario
            String userId = mAuth.getCurrentUser().getUid();
            try {
                repository = new ParcelaRepository(getApplicationContext(), userId);
            } catch (Exception e) {
                Log.e(TAG, "Error al inicializar repository", e);
                mostrarError("Error al inicializar la base de datos");
                finish();
                return;
            }

            geocoder = new Geocoder(this, Locale.getDefault());

            initViews();
            // setupMap only requests the map, which arrives in a later callback, so checkEditMode
            // runs with mMap still null and the callback draws the loaded points.
            setupMap();
            checkEditMode();
            setupListeners();
            observarEstadoGuardado();
            // If permission is already granted, enableMyLocation runs now but does nothing until
            // the map exists; the map callback calls it again.
            checkLocationPermission();

        } catch (Exception e) {
            Log.e(TAG, "Error en onCreate", e);
            mostrarError("Error al iniciar: " + e.getMessage());
            finish();
        }
    }

    private void initViews() {
        try {
            nombreParcela = findViewById(R.id.nombreParcela);
            hectareasText = findViewById(R.id.hectareasText);
            searchBox = findViewById(R.id.searchBox);
            searchButton = findViewById(R.id.searchButton);
            btnDibujar = findViewById(R.id.btnDibujar);
            btnLimpiar = findViewById(R.id.btnLimpiar);
            btnDeshacer = findViewById(R.id.btnDeshacer);
            backButton = findViewById(R.id.backButton);
            guardarButton = findViewById(R.id.guardarButton);
            titleText = findViewById(R.id.titleText);
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar vistas", e);
            throw e;
        }
    }

    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            enableMyLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // A denied or cancelled request leaves the my-location layer off with no further
            // prompt.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                enableMyLocation();
            }
        }
    }

    private void enableMyLocation() {
        // Called from the permission check, the permission result and the map-ready callback; it
        // takes effect on whichever call finds both the map and the permission.
        if (mMap != null && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
    }

    private void setupMap() {
        SupportMapFragment mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.mapFragment);

        if (mapFragment != null) {
            mapFragment.getMapAsync(googleMap -> {
                mMap = googleMap;
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(DEFAULT_LOCATION, DEFAULT_ZOOM));

                // Configurar el mapa
                mMap.getUiSettings().setZoomControlsEnabled(true);
                mMap.getUiSettings().setZoomGesturesEnabled(true);
                mMap.getUiSettings().setScrollGesturesEnabled(true);
                mMap.getUiSettings().setTiltGesturesEnabled(true);
                mMap.getUiSettings().setRotateGesturesEnabled(true);

                setupMapListeners();
                enableMyLocation();

                // Mostrar la parcela cargada antes de que el mapa estuviera listo
                if (points != null && !points.isEmpty()) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(points.get(0), DEFAULT_ZOOM));
                    drawPolygon();
                }
            });
        }
    }

    private void setupMapListeners() {
        mMap.setOnMapClickListener(latLng -> {
            if (isDrawing) {
                points.add(latLng);
                drawPolygon();
                actualizarHectareas();
            }
        });
    }

    private void drawPolygon() {
        // Everything is redrawn from points on each change, so the map follows the list after add,
        // undo, close or load.
        mMap.clear();
        // A polygon needs at least three entries; with one or two, only markers appear.
        if (points.size() > 2) {
            polygonOptions = new PolygonOptions()
                    .addAll(points)
                    .strokeWidth(2)
                    .strokeColor(getColor(R.color.boton))
                    .fillColor(getColor(R.color.boton_transparente));
            mMap.addPolygon(polygonOptions);
        }
        for (LatLng point : points) {
            mMap.addMarker(new MarkerOptions().position(point));
        }
    }

    private void buscarLocacion() {
        String searchText = searchBox.getText().toString();
        if (searchText.isEmpty()) {
            mostrarError("Ingresa una ubicación para buscar");
            return;
        }

        try {
            // Asks for at most one match and only moves the camera; nothing is added to points.
            List<Address> addresses = geocoder.getFromLocationName(searchText, 1);
            if (!addresses.isEmpty()) {
                Address address = addresses.get(0);
                LatLng location = new LatLng(address.getLatitude(), address.getLongitude());
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, DEFAULT_ZOOM));
            } else {
                mostrarError("Ubicación no encontrada");
            }
        } catch (IOException e) {
            Log.e(TAG, "Error al buscar ubicación", e);
            mostrarError("Error al buscar ubicación");
        }
    }

    private void deshacerUltimoPunto() {
        if (!points.isEmpty()) {
            // Removes the newest entry; right after finishing a drawing that is the closing copy
            // of the first vertex, so the first undo reopens the ring without changing the shape.
            points.remove(points.size() - 1);
            drawPolygon();
            actualizarHectareas();
        } else {
            mostrarError("No hay puntos para deshacer");
        }
    }

    private void actualizarHectareas() {
        if (points.size() > 2) {
            // The calculator's result is divided by 10000 for the label, so a result of 25000
            // shows as 2.50 ha.
            double areaHectareas = AreaCalculator.computeArea(points) / 10000;
            hectareasText.setText(String.format("%.2f ha", areaHectareas));
        } else {
            hectareasText.setText("0.00 ha");
        }
    }

    private void checkEditMode() {
        try {
            Intent intent = getIntent();
            // Unlike the orders screen, only modo_edicion is required; a missing parcela_id
            // reaches the repository as null.
            modoEdicion = intent.getBooleanExtra("modo_edicion", false);
            if (modoEdicion) {
                parcelaId = intent.getStringExtra("parcela_id");
                cargarDatosParcela();
                titleText.setText("Editar Parcela");
                guardarButton.setText("Actualizar");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al verificar modo edición", e);
            mostrarError("Error al cargar datos para editar");
        }
    }

    private void cargarDatosParcela() {
        try {
            Parcela parcela = repository.getParcelaById(parcelaId);
            if (parcela != null) {
                nombreParcela.setText(parcela.getNombre());
                hectareasText.setText(String.format("%.2f ha", parcela.getHectareas()));
                // The list from getCoordenadasList becomes the drawing list, so later taps, undo
                // and save work on it.
                points = parcela.getCoordenadasList();
                if (!points.isEmpty() && mMap != null) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(points.get(0), DEFAULT_ZOOM));
                    drawPolygon();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al cargar datos de la parcela", e);
            mostrarError("Error al cargar datos");
        }
    }

    private void setupListeners() {
        backButton.setOnClickListener(v -> {
            startActivity(new Intent(this, Parcelas.class));
            finish();
        });

        searchButton.setOnClickListener(v -> buscarLocacion());

        btnDibujar.setOnClickListener(v -> {
            isDrawing = !isDrawing;
            btnDibujar.setText(isDrawing ? "Terminar" : "Dibujar");
            // Drawing again reopens a closed ring, so new points follow its last own vertex.
            if (isDrawing && points.size() > 3 && points.get(points.size() - 1).equals(points.get(0))) {
                points.remove(points.size() - 1);
            }
            // Closing needs at least three vertices; with fewer, finishing leaves points
            // unchanged.
            if (!isDrawing && points.size() > 2) {
                points.add(points.get(0));
                drawPolygon();
                actualizarHectareas();
            }
        });

        btnLimpiar.setOnClickListener(v -> {
            // Clearing also leaves drawing mode, so map taps are ignored until Dibujar is pressed
            // again.
            points.clear();
            if (mMap != null) mMap.clear();
            hectareasText.setText("0.00 ha");
            isDrawing = false;
            btnDibujar.setText("Dibujar");
        });

        btnDeshacer.setOnClickListener(v -> deshacerUltimoPunto());

        guardarButton.setOnClickListener(v -> guardarParcela());
    }

    private void observarEstadoGuardado() {
        repository.getIsLoading().observe(this, isLoading -> {
            try {
                guardarButton.setEnabled(!isLoading);
                // Only the end of this screen's own save navigates to the plot list; a false flag
                // with no pending save is ignored.
                if (!isLoading && isGuardando) {
                    isGuardando = false;
                    startActivity(new Intent(this, Parcelas.class));
                    finish();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error en observer de estado", e);
            }
        });
    }

    private boolean validarDatos() {
        String nombre = nombreParcela.getText().toString().trim();

        if (nombre.isEmpty()) {
            mostrarError("Por favor ingresa un nombre para la parcela");
            return false;
        }

        // Counts raw entries, so three taps saved without pressing Terminar pass as well as a
        // closed A, B, C, A.
        if (points.size() < 3) {
            mostrarError("Por favor dibuja el área de la parcela (mínimo 3 puntos)");
            return false;
        }

        return true;
    }

    private void guardarParcela() {
        if (isGuardando) return;

        try {
            if (!validarDatos()) return;

            String nombre = nombreParcela.getText().toString().trim();
            if (!modoEdicion) {
                // New plots get a millisecond timestamp as id; edits keep the id from the intent.
                parcelaId = String.valueOf(System.currentTimeMillis());
            }

            // Area is recomputed from the current points rather than read from the label, with the
            // same 10000 divisor.
            double area = AreaCalculator.computeArea(points) / 10000;
            Parcela parcela = new Parcela(
                    parcelaId,
                    nombre,
                    area,
                    points,
                    mAuth.getCurrentUser().getUid()
            );

            isGuardando = true;
            guardarButton.setEnabled(false);
            repository.guardarParcela(parcela);

        } catch (Exception e) {
            // Resetting both allows a retry; otherwise the guard at the top would block every
            // later tap.
            isGuardando = false;
            guardarButton.setEnabled(true);
            Log.e(TAG, "Error al guardar parcela", e);
            mostrarError("Error al guardar: " + e.getMessage());
        }
    }

    private void mostrarError(String mensaje) {
        Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // In a try because onCreate can finish before repository is assigned, and this call
            // would then throw.
            repository.getIsLoading().removeObservers(this);
        } catch (Exception e) {
            Log.e(TAG, "Error en onDestroy", e);
        }
    }
}
