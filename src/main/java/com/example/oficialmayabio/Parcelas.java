/*
 * Lists the signed-in user's land plots as expandable cards; an open card shows a Google Map
 * fragment with the plot's outline drawn as a polygon. Setup follows the same order as the orders
 * screen: session check, a ParcelaRepository for the uid, views, listeners, a network callback and
 * LiveData observers that load once and rebuild all cards on each emission. Each card gets its own
 * generated container id, and each map fragment gets a tag built from the plot id; the open card's
 * expandableContent stores that tag so the fragment can be found and removed on collapse. The open
 * card's tag is also saved and looked up again across state restoration.
 */
package com.example.oficialmayabio;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.oficialmayabio.models.Parcela;
import com.example.oficialmayabio.repository.ParcelaRepository;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class Parcelas extends AppCompatActivity {
    private static final String TAG = "ParcelasActivity";
    private LinearLayout parcelasContainer;
    private ImageView backButton, addButton, homehome, pedidos, irfechassiembra;
    /**
     * Holds the open card's expandableContent; its view tag is the fragment tag of the map shown
     * inside it.
     */
    private View lastExpandedView = null;
    private boolean isFirstLoad = true;
    private FirebaseAuth mAuth;
    /**
     * Loaded once in onCreate and shared by every card's click handler.
     */
    private Animation slideDown, slideUp;

    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private ParcelaRepository repository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_parcelas);

            // Inicializar Firebase y repository
            mAuth = FirebaseAuth.getInstance();
            // Unlike the orders screen, no toast is shown before redirecting to LoginActivity.
            if (mAuth.getCurrentUser() == null) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            String userId = mAuth.getCurrentUser().getUid();
            // Not wrapped separately; a failure here reaches the outer catch, which logs it and
            // finishes the activity.
            repository = new ParcelaRepository(getApplicationContext(), userId);

            slideDown = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
            slideUp = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

            initViews();
            setupListeners();
            setupNetworkCallback();
            observarDatos();

        } catch (Exception e) {
            Log.e(TAG, "Error en onCreate", e);
            finish();
        }
    }

    private void initViews() {
        try {
            parcelasContainer = findViewById(R.id.parcelasContainer);
            backButton = findViewById(R.id.backButton);
            addButton = findViewById(R.id.addButton);
            homehome = findViewById(R.id.homehome);
            pedidos = findViewById(R.id.pedidos);
            irfechassiembra = findViewById(R.id.irfechassiembra);
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar vistas", e);
            // Rethrown so that onCreate's outer catch finishes the activity.
            throw e;
        }
    }



    private void setupListeners() {
        backButton.setOnClickListener(v -> finish());
        addButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, RegistrarParcela.class);
            startActivity(intent);
        });
        homehome.setOnClickListener(v -> {
            Intent intent = new Intent(this, MenuActivity.class);
            startActivity(intent);
            finish();
        });
        // Opens the orders screen without finishing this one, so Back returns here.
        pedidos.setOnClickListener(v -> startActivity(new Intent(this, OrdenPedidos.class)));
        irfechassiembra.setOnClickListener(v -> startActivity(new Intent(this, FechasSiembra.class)));
    }

    private void setupNetworkCallback() {
        // This method has no try block, so an exception during registration propagates to onCreate
        // and finishes the activity.
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // onAvailable is not delivered on the main thread, so the sync call is posted to
                // the UI thread.
                runOnUiThread(() -> {
                    repository.verificarYSincronizar();
                });
            }
        };

        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .build();
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
    }

    private void observarDatos() {
        // Makes the first cargarDatosDeFirebase call when sync first reports false, then clears
        // isFirstLoad so that onResume starts syncing.
        repository.getIsSincronizando().observe(this, isSincronizando -> {
            if (!isSincronizando && isFirstLoad) {
                repository.cargarDatosDeFirebase();
                isFirstLoad = false;
            }
        });

        // Each emission removes every card, along with the containers their map fragments were
        // placed in, and rebuilds the cards from the list.
        repository.getAllParcelas().observe(this, parcelas -> {
            parcelasContainer.removeAllViews();
            if (parcelas != null && !parcelas.isEmpty()) {
                for (Parcela parcela : parcelas) {
                    addParcelaCard(parcela);
                }
            }
        });
    }

    private void addParcelaCard(Parcela parcela) {
        // Inflated without attaching, so that addView at the end places the card after the
        // existing ones.
        View cardView = LayoutInflater.from(this).inflate(R.layout.item_parcela, parcelasContainer, false);

        TextView nombreParcelaText = cardView.findViewById(R.id.nombreParcelaText);
        TextView hectareasText = cardView.findViewById(R.id.hectareasText);
        View mapContainer = cardView.findViewById(R.id.mapContainer);
        ImageView editButton = cardView.findViewById(R.id.editButton);
        ImageView deleteButton = cardView.findViewById(R.id.deleteButton);
        View expandableContent = cardView.findViewById(R.id.expandableContent);

        // Generar un ID único para este contenedor de mapa
        int mapContainerId = View.generateViewId();
        // Every card inflates the same layout and therefore the same mapContainer id; a generated
        // id lets replace() target this card's own container instead of the first matching view in
        // the hierarchy.
        mapContainer.setId(mapContainerId);

        nombreParcelaText.setText(parcela.getNombre());
        // For example, 2.5 hectares is shown as "2.50 ha" in the default locale.
        hectareasText.setText(String.format("%.2f ha", parcela.getHectareas()));

        cardView.setOnClickListener(v -> {
            try {
                // Closing the previously open card also removes its map fragment, so at most one
                // map fragment is added through this path at a time.
                if (lastExpandedView != null && lastExpandedView != expandableContent) {
                    lastExpandedView.startAnimation(slideUp);
                    lastExpandedView.setVisibility(View.GONE);
                    // Remover el fragmento del mapa anterior si existe
                    String lastMapTag = (String) lastExpandedView.getTag();
                    if (lastMapTag != null) {
                        SupportMapFragment lastMapFragment = (SupportMapFragment) getSupportFragmentManager()
                                .findFragmentByTag(lastMapTag);
                        if (lastMapFragment != null) {
                            // commitAllowingStateLoss does not throw if the click arrives after
                            // the state has been saved; the removal may then simply not survive a
                            // restore.
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .remove(lastMapFragment)
                                    .commitAllowingStateLoss();
                        }
                    }
                }

                // Second tap on the open card: it is collapsed, lastExpandedView is cleared and
                // its map fragment is removed by tag.
                if (expandableContent.getVisibility() == View.VISIBLE) {
                    expandableContent.startAnimation(slideUp);
                    expandableContent.setVisibility(View.GONE);
                    lastExpandedView = null;

                    // Remover el fragmento del mapa
                    String mapTag = (String) expandableContent.getTag();
                    if (mapTag != null) {
                        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                                .findFragmentByTag(mapTag);
                        if (mapFragment != null) {
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .remove(mapFragment)
                                    .commitAllowingStateLoss();
                        }
                    }
                } else {
                    expandableContent.setVisibility(View.VISIBLE);
                    expandableContent.startAnimation(slideDown);
                    lastExpandedView = expandableContent;

                    // Crear un nuevo fragmento de mapa con un tag único
                    String mapTag = "map_" + parcela.getId();
                    // The tag is stored on the view so that later collapses and
                    // onSaveInstanceState can find the fragment; for a plot with id 7 it is
                    // "map_7".
                    expandableContent.setTag(mapTag);

                    SupportMapFragment mapFragment = SupportMapFragment.newInstance();
                    // replace() puts the new fragment into this card's uniquely numbered
                    // container, and the tag lets findFragmentByTag locate it later.
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(mapContainerId, mapFragment, mapTag)
                            .commitAllowingStateLoss();

                    // The commit is asynchronous; getMapAsync waits until the map is ready and
                    // then calls back with it.
                    mapFragment.getMapAsync(googleMap -> {
                        try {
                            // Removes any overlays before drawing, so one polygon is shown for
                            // this plot.
                            googleMap.clear();
                            googleMap.getUiSettings().setZoomControlsEnabled(true);
                            googleMap.getUiSettings().setZoomGesturesEnabled(true);
                            googleMap.getUiSettings().setScrollGesturesEnabled(true);

                            List<LatLng> puntos = parcela.getCoordenadasList();
                            // With a null or empty coordinate list, no polygon is drawn and the
                            // camera is left where it is.
                            if (puntos != null && !puntos.isEmpty()) {
                                PolygonOptions polygonOptions = new PolygonOptions()
                                        .addAll(puntos)
                                        .strokeWidth(2)
                                        .strokeColor(getColor(R.color.boton))
                                        .fillColor(getColor(R.color.boton_transparente));

                                googleMap.addPolygon(polygonOptions);
                                // Centers on the first vertex at zoom 15 rather than fitting the
                                // whole polygon.
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                        puntos.get(0), 15f));
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Error al configurar mapa", e);
                        }
                    });
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al expandir/colapsar tarjeta", e);
            }
        });

        editButton.setOnClickListener(v -> editarParcela(parcela));
        deleteButton.setOnClickListener(v -> confirmarEliminacion(parcela));

        parcelasContainer.addView(cardView);
    }
    private void editarParcela(Parcela parcela) {
        try {
            Intent intent = new Intent(this, RegistrarParcela.class);
            intent.putExtra("modo_edicion", true);
            intent.putExtra("parcela_id", parcela.getId());
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error al iniciar edición", e);
            Toast.makeText(this, "Error al editar parcela", Toast.LENGTH_SHORT).show();
        }
    }

    private void confirmarEliminacion(Parcela parcela) {
        try {
            new AlertDialog.Builder(this)
                    .setTitle("Eliminar Parcela")
                    .setMessage("¿Estás seguro de que deseas eliminar esta parcela?")
                    .setPositiveButton("Eliminar", (dialog, which) -> {
                        // The card is not removed here; the list updates only when getAllParcelas
                        // emits again.
                        repository.eliminarParcela(parcela);
                    })
                    .setNegativeButton("Cancelar", null)
                    .show();
        } catch (Exception e) {
            Log.e(TAG, "Error al mostrar diálogo de confirmación", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped until the first load has been triggered.
        if (!isFirstLoad) {
            repository.verificarYSincronizar();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These are null when onCreate returned early; unregistering a callback that was never
        // registered would throw, and that exception is logged here.
        if (connectivityManager != null && networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                Log.e(TAG, "Error al desregistrar networkCallback", e);
            }
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Guardar el tag del contenido expandido
        if (lastExpandedView != null) {
            // Obtener el tag del último contenido expandido
            String lastMapTag = (String) lastExpandedView.getTag();
            // Stores the open card's map tag, for example "map_7"; nothing is saved when no card
            // is open.
            outState.putString("lastExpandedTag", lastMapTag);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The framework calls this only with a non-null bundle, after onStart.
        String lastExpandedTag = savedInstanceState.getString("lastExpandedTag");
        if (lastExpandedTag != null) {
            // Buscar el contenido expandido por el tag guardado
            for (int i = 0; i < parcelasContainer.getChildCount(); i++) {
                View child = parcelasContainer.getChildAt(i);
                View expandableContent = child.findViewById(R.id.expandableContent);
                // Compares the saved tag with each card's expandableContent tag; the first match
                // is made visible and tracked as lastExpandedView, but no map fragment is created
                // for it here.
                if (lastExpandedTag.equals(expandableContent.getTag())) {
                    lastExpandedView = expandableContent;
                    expandableContent.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }
}
