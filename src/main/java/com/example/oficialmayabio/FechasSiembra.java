/*
 * Shows the signed-in user's sowing records as expandable cards and sends create, edit and delete
 * actions to other screens or to the repository. onCreate sends users without a session to login
 * and builds a SiembraRepository for the user id. It then wires views, listeners, a network
 * callback, LiveData observers and bottom navigation, in that order. The repository's list
 * LiveData drives the card rebuild, and its sync-state LiveData triggers one Firebase load the
 * first time it reports not syncing. Sync is requested again whenever a network becomes available
 * and on each resume after that first load.
 */
package com.example.oficialmayabio;

import android.content.Context;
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

import com.example.oficialmayabio.models.Siembra;
import com.example.oficialmayabio.repository.SiembraRepository;
import com.google.firebase.auth.FirebaseAuth;

public class FechasSiembra extends AppCompatActivity {
    private static final String TAG = "SiembrasActivity";
    private LinearLayout siembrasContainer;
    private ImageView backButton, addButton;
    private SiembraRepository repository;
    private FirebaseAuth mAuth;
    /**
     * Expanded detail area of the card that is currently open, or null. It lets the click handler
     * keep at most one card open at a time.
     */
    private View lastExpandedView = null;
    private ImageView homehome ,pedidos ,irfechassiembra;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Stays true until the sync-state observer has triggered the initial Firebase load. It gates
     * both that one-time load and the resync in onResume.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
            setContentView(R.layout.activity_fechas_siembra);

            // Inicializar Firebase Auth
            mAuth = FirebaseAuth.getInstance();
            // Without a session there is no uid to scope the repository, so the screen hands off
            // to login and stops before touching any view.
            if (mAuth.getCurrentUser() == null) {
                Toast.makeText(this, "No hay sesi\u00f3n activa", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            // Inicializar repositorio
            String userId = mAuth.getCurrentUser().getUid();
            // A repository failure ends the screen here, because every later setup step calls into
            // the repository.
            try {
                repository = new SiembraRepository(getApplicationContext(), userId);
            } catch (Exception e) {
                Log.e(TAG, "Error al inicializar repository", e);
                Toast.makeText(this, "Error al inicializar la base de datos", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Inicializar vistas y configurar listeners
            initViews();
            setupListeners();
            setupNetworkCallback();
            observarDatos();
            setupBottomNav();

        } catch (Exception e) {
            Log.e(TAG, "Error en onCreate", e);
            Toast.makeText(this, "Error al iniciar la actividad", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void initViews() {
        try {
            siembrasContainer = findViewById(R.id.siembrasContainer);
            backButton = findViewById(R.id.backButton);
            addButton = findViewById(R.id.addButton);
            homehome = findViewById(R.id.homehome);
            pedidos = findViewById(R.id.pedidos);
            irfechassiembra = findViewById(R.id.irfechassiembra);

            // Only these three views are checked. The exception is rethrown so that onCreate shows
            // its error toast and finishes the activity.
            if (siembrasContainer == null || backButton == null || addButton == null) {
                throw new IllegalStateException("Error al inicializar las vistas");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar vistas", e);
            throw e; // Re-lanzar para que sea capturado por onCreate
        }
    }

    private void setupListeners() {
        try {
            backButton.setOnClickListener(v -> finish());
            addButton.setOnClickListener(v -> {
                startActivity(new Intent(this, RegistrarFechasSiembra.class));
            });
            // The home, orders and sowing-dates listeners set here are replaced by setupBottomNav,
            // which runs later in onCreate, because a view keeps only one click listener.
            homehome.setOnClickListener(v -> {
                startActivity(new Intent(this, MenuActivity.class));
                finish();
            });
            pedidos.setOnClickListener(v -> {
            });
            irfechassiembra.setOnClickListener(v -> {
            });
        } catch (Exception e) {
            Log.e(TAG, "Error al configurar listeners", e);
        }
    }

    private void setupNetworkCallback() {
        try {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // onAvailable is delivered off the main thread, so the sync call is posted to the UI
            // thread. It runs for each network the system reports as available.
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    runOnUiThread(() -> {
                        try {
                            repository.verificarYSincronizar();
                        } catch (Exception e) {
                            Log.e(TAG, "Error en sincronizaci\u00f3n autom\u00e1tica", e);
                        }
                    });
                }
            };

            // A default request with no capabilities added here, so the callback is not narrowed
            // to any network type.
            NetworkRequest networkRequest = new NetworkRequest.Builder().build();
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
        } catch (Exception e) {
            Log.e(TAG, "Error al configurar network callback", e);
        }
    }

    private void observarDatos() {
        try {
            repository.getIsSincronizando().observe(this, isSincronizando -> {
                try {
                    // The sync flag can emit many times. The isFirstLoad check makes
                    // cargarDatosDeFirebase run once per activity instance, on the first emission
                    // that reports no sync in progress.
                    if (!isSincronizando && isFirstLoad) {
                        // Primera carga: obtener datos de Firebase
                        repository.cargarDatosDeFirebase();
                        isFirstLoad = false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error al manejar estado de sincronizaci\u00f3n", e);
                }
            });
            
            repository.getAllSiembras().observe(this, siembras -> {
                try {
                    // Each list emission rebuilds every card from scratch, so the old views are
                    // removed first to avoid duplicates. A null or empty list leaves the container
                    // empty.
                    siembrasContainer.removeAllViews();
                    if (siembras != null && !siembras.isEmpty()) {
                        for (Siembra siembra : siembras) {
                            addSiembraCard(siembra);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error al mostrar datos", e);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error al configurar observadores", e);
            Toast.makeText(this, "Error al cargar datos", Toast.LENGTH_SHORT).show();
        }
    }

    private void addSiembraCard(Siembra siembra) {
        try {
            View cardView = LayoutInflater.from(this).inflate(R.layout.item_fechas_siembra, siembrasContainer, false);

            TextView cultivoText = cardView.findViewById(R.id.cultivoText);
            TextView fechaText = cardView.findViewById(R.id.fechaText);
            TextView cantidadText = cardView.findViewById(R.id.cantidadText);
            ImageView editButton = cardView.findViewById(R.id.editButton);
            ImageView deleteButton = cardView.findViewById(R.id.deleteButton);
            View expandableContent = cardView.findViewById(R.id.expandableContent);

            cultivoText.setText(siembra.getCultivo());
            fechaText.setText(siembra.getFechaSiembra());
            // Formats with two decimals in the default locale: 2.5 becomes "2.50 kg", or "2,50 kg"
            // under a Spanish locale.
            cantidadText.setText(String.format("%.2f kg", siembra.getCantidadSemilla()));

            // Built-in slide animations, reused for every expand and collapse step of this card.
            Animation slideDown = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
            Animation slideUp = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

            cardView.setOnClickListener(v -> {
                try {
                    // Accordion behaviour. Trace: a tap on card A shows A and stores it. A tap on
                    // card B then hides A, finds B hidden, shows B and stores it. A second tap on
                    // B hides B and clears the field.
                    if (lastExpandedView != null && lastExpandedView != expandableContent) {
                        lastExpandedView.startAnimation(slideUp);
                        lastExpandedView.setVisibility(View.GONE);
                    }

                    if (expandableContent.getVisibility() == View.VISIBLE) {
                        expandableContent.startAnimation(slideUp);
                        expandableContent.setVisibility(View.GONE);
                        lastExpandedView = null;
                    } else {
                        // The view is made visible before the animation starts so that the
                        // slide-in has something to draw.
                        expandableContent.setVisibility(View.VISIBLE);
                        expandableContent.startAnimation(slideDown);
                        lastExpandedView = expandableContent;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error al expandir/colapsar tarjeta", e);
                }
            });

            // Each lambda captures this card's Siembra, so edit and delete act on the record shown
            // on this card, not on a later list item.
            editButton.setOnClickListener(v -> editarSiembra(siembra));
            deleteButton.setOnClickListener(v -> confirmarEliminacion(siembra));

            siembrasContainer.addView(cardView);
        } catch (Exception e) {
            Log.e(TAG, "Error al crear tarjeta de siembra", e);
        }
    }

    private void editarSiembra(Siembra siembra) {
        try {
            Intent intent = new Intent(this, RegistrarFechasSiembra.class);
            // Only the id and the edit flag travel in the intent; the Siembra object itself is not
            // passed.
            intent.putExtra("siembra_id", siembra.getId());
            intent.putExtra("modo_edicion", true);
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error al iniciar edici\u00f3n", e);
            Toast.makeText(this, "Error al editar siembra", Toast.LENGTH_SHORT).show();
        }
    }

    private void confirmarEliminacion(Siembra siembra) {
        try {
            new AlertDialog.Builder(this)
                    .setTitle("Eliminar Siembra")
                    .setMessage("\u00bfEst\u00e1s seguro de que deseas eliminar esta siembra?")
                    .setPositiveButton("Eliminar", (dialog, which) -> eliminarSiembra(siembra))
                    .setNegativeButton("Cancelar", null)
                    .show();
        } catch (Exception e) {
            Log.e(TAG, "Error al mostrar di\u00e1logo de confirmaci\u00f3n", e);
        }
    }

    private void eliminarSiembra(Siembra siembra) {
        try {
            // This method does not touch the cards; they are rebuilt only when getAllSiembras
            // emits again.
            repository.eliminarSiembra(siembra);
        } catch (Exception e) {
            Log.e(TAG, "Error al eliminar siembra", e);
            Toast.makeText(this, "Error al eliminar siembra", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Skipped while isFirstLoad is true, which leaves the first fetch to the sync-state
            // observer. Later resumes, such as returning from the add or edit screen, request a
            // resync.
            if (!isFirstLoad) {
                repository.verificarYSincronizar();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error en onResume", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Both fields stay null when onCreate returned early or a setup step failed, so the
            // unregister is guarded. It matches the single registration made in
            // setupNetworkCallback.
            if (connectivityManager != null && networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al desregistrar networkCallback", e);
        }
    }

    private void setupBottomNav() {
        // Runs last in onCreate, so these are the listeners that stay on the bottom bar. Unlike in
        // setupListeners, home does not finish this activity, and the sowing-dates icon opens a
        // new instance of this same screen.
        findViewById(R.id.homehome).setOnClickListener(v -> {
            startActivity(new Intent(this, MenuActivity.class));
        });
        findViewById(R.id.pedidos).setOnClickListener(v -> {
             startActivity(new Intent(this, OrdenPedidos.class));
        });
        findViewById(R.id.irfechassiembra).setOnClickListener(v -> {
            startActivity(new Intent(this, FechasSiembra.class));
        });
    }
}
