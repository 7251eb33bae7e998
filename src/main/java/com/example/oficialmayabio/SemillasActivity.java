/*
 * Lists the signed-in user's seeds as expandable cards and lets the user add, edit or delete them.
 * onCreate checks for a Firebase session, builds a SemillaRepository for that user's uid, and then
 * wires views, listeners, a network callback and LiveData observers in that order, because the
 * later steps call into the repository. The screen shows only what the repository's LiveData
 * delivers: each emission of the seed list clears and rebuilds every card. Syncing is started from
 * three places: the first time the sync state is reported idle, whenever a network becomes
 * available, and on each resume after that first load.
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

import com.example.oficialmayabio.models.Semilla;
import com.example.oficialmayabio.repository.SemillaRepository;
import com.google.firebase.auth.FirebaseAuth;

public class SemillasActivity extends AppCompatActivity {
    private static final String TAG = "SemillasActivity";
    private SemillaRepository repository;
    private FirebaseAuth mAuth;
    private LinearLayout semillasContainer;
    private ImageView backButton;
    private ImageView addButton;
    private ImageView homehome;
    private ImageView pedidos;
    private ImageView irfechassiembra;
    /**
     * Expandable section of the one card currently open, or null when all are collapsed; every
     * card's click handler reads and writes it, which is how opening one card closes another.
     */
    private View lastExpandedView = null;
    /**
     * Stays true until the sync-state observer first sees sync idle and requests the Firebase
     * load; onResume skips syncing while it is still true.
     */
    private boolean isFirstLoad = true;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_semillas);

            // Inicializar Firebase Auth
            mAuth = FirebaseAuth.getInstance();
            // Without a user there is no uid for the repository, so the screen hands off to login.
            // Calling finish() inside onCreate sends the activity straight to onDestroy without
            // onStart or onResume, and the return keeps the setup below from running.
            if (mAuth.getCurrentUser() == null) {
                Toast.makeText(this, "No hay sesión activa", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            String userId = mAuth.getCurrentUser().getUid();

            // Inicializar repository con manejo de errores
            try {
                // The repository is scoped to this user's uid; if it can't be built the activity
                // ends here, because every later step calls into it.
                repository = new SemillaRepository(getApplicationContext(), userId);
            } catch (Exception e) {
                Log.e(TAG, "Error al inicializar repository", e);
                Toast.makeText(this, "Error al inicializar la base de datos", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Order matters: views must be found before listeners are attached, and the repository
            // must exist before the network callback and observers use it.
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
            semillasContainer = findViewById(R.id.semillasContainer);
            backButton = findViewById(R.id.backButton);
            addButton = findViewById(R.id.addButton);
            homehome = findViewById(R.id.homehome);
            pedidos = findViewById(R.id.pedidos);
            irfechassiembra = findViewById(R.id.irfechassiembra);

            // Only these three views are required; a missing one aborts onCreate through the
            // rethrow below, while the other lookups are used without a check.
            if (semillasContainer == null || backButton == null || addButton == null) {
                throw new IllegalStateException("Error al inicializar las vistas");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar vistas", e);
            // Rethrown so that onCreate's outer catch finishes the activity instead of continuing
            // with null views.
            throw e;
        }
    }

    private void setupListeners() {
        try {
            backButton.setOnClickListener(v -> finish());
            addButton.setOnClickListener(v -> {
                Intent intent = new Intent(this, RegistrarSemillasActivity.class);
                startActivity(intent);
            });
            // setupBottomNav runs after this method and sets new listeners on homehome, pedidos
            // and irfechassiembra; a view keeps only its last OnClickListener, so the later ones
            // are what taps reach.
            homehome.setOnClickListener(v -> {
                Intent intent = new Intent(this, MenuActivity.class);
                startActivity(intent);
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
            connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // NetworkCallback methods are called off the main thread, so the sync is
                    // posted to the UI thread, where the observers and views also run.
                    runOnUiThread(() -> {
                        try {
                            repository.verificarYSincronizar();
                        } catch (Exception e) {
                            Log.e(TAG, "Error en sincronización automática", e);
                        }
                    });
                }
            };

            // A builder with no additions gives its default request; onAvailable then fires for
            // each matching network, including one already connected when the callback is
            // registered, so a sync can start right after setup.
            NetworkRequest networkRequest = new NetworkRequest.Builder().build();
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
        } catch (Exception e) {
            Log.e(TAG, "Error al configurar network callback", e);
        }
    }

    private void observarDatos() {
        try {
            // Observar estado de sincronización
            repository.getIsSincronizando().observe(this, isSincronizando -> {
                try {
                    // Acts once: the first idle report triggers a full Firebase load and clears
                    // the flag. For example, emissions true, false, false start the load only at
                    // the first false. The observer is tied to this activity, so it stops when the
                    // activity is destroyed.
                    if (!isSincronizando && isFirstLoad) {
                        // Si no está sincronizando y es la primera carga, intentar cargar desde Firebase
                        repository.cargarDatosDeFirebase();
                        isFirstLoad = false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error al manejar estado de sincronización", e);
                }
            });

            // Observar cambios en los datos
            repository.getAllSemillas().observe(this, semillas -> {
                try {
                    // Each emission rebuilds the list from scratch: old cards are removed, then
                    // one card is added per seed in list order; a null or empty list leaves the
                    // container empty.
                    semillasContainer.removeAllViews();
                    if (semillas != null && !semillas.isEmpty()) {
                        for (Semilla semilla : semillas) {
                            addSemillaCard(semilla);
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

    private void addSemillaCard(Semilla semilla) {
        try {
            // Inflated against the container for its layout params but not attached (false); it is
            // added explicitly at the end, after its listeners are set.
            View cardView = LayoutInflater.from(this).inflate(R.layout.item_semilla, semillasContainer, false);

            TextView nombreText = cardView.findViewById(R.id.nombreText);
            TextView cantidadText = cardView.findViewById(R.id.cantidadText);
            TextView unidadText = cardView.findViewById(R.id.unidadText);
            TextView fechaText = cardView.findViewById(R.id.fechaText);
            TextView origenText = cardView.findViewById(R.id.origenText);
            ImageView editButton = cardView.findViewById(R.id.editButton);
            ImageView deleteButton = cardView.findViewById(R.id.deleteButton);
            View expandableContent = cardView.findViewById(R.id.expandableContent);

            // Establecer datos de la semilla
            nombreText.setText(semilla.getNombre());
            // The quantity is turned into text first; a number passed straight to setText(int)
            // would be read as a string resource id.
            cantidadText.setText(String.valueOf(semilla.getCantidad()));
            unidadText.setText(semilla.getUnidadMedida());
            fechaText.setText(semilla.getFechaAdquisicion());
            origenText.setText(semilla.getOrigen());

            // Configurar animaciones
            Animation slideDown = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
            // Loaded once per card: slideDown plays when this card opens, and slideUp when it
            // closes or when it collapses a previously open card.
            Animation slideUp = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

            // Configurar clic para expandir
            cardView.setOnClickListener(v -> {
                try {
                    // Accordion behavior: another open card is collapsed first. Example: with card
                    // A open, tapping B slides A out and hides it, shows B, and stores B in
                    // lastExpandedView; tapping B again hides B and resets lastExpandedView to
                    // null.
                    if (lastExpandedView != null && lastExpandedView != expandableContent) {
                        lastExpandedView.startAnimation(slideUp);
                        lastExpandedView.setVisibility(View.GONE);
                    }
                    if (expandableContent.getVisibility() == View.VISIBLE) {
                        expandableContent.startAnimation(slideUp);
                        expandableContent.setVisibility(View.GONE);
                        lastExpandedView = null;
                    } else {
                        // Made visible before the animation starts so the slide-in is actually
                        // drawn.
                        expandableContent.setVisibility(View.VISIBLE);
                        expandableContent.startAnimation(slideDown);
                        lastExpandedView = expandableContent;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error al expandir/colapsar tarjeta", e);
                }
            });

            // Configurar botones de acción
            editButton.setOnClickListener(v -> editarSemilla(semilla));
            deleteButton.setOnClickListener(v -> confirmarEliminacion(semilla));

            // Added only after all listeners are set; if a lookup or setText above throws, only
            // this card is skipped and logged, and the remaining seeds still get cards.
            semillasContainer.addView(cardView);
        } catch (Exception e) {
            Log.e(TAG, "Error al crear tarjeta de semilla", e);
        }
    }

    private void editarSemilla(Semilla semilla) {
        try {
            Intent intent = new Intent(this, RegistrarSemillasActivity.class);
            // The edit screen is the same one used for adding; it is told which seed to load and
            // that it is in edit mode through these two extra keys.
            intent.putExtra("semilla_id", semilla.getId());
            intent.putExtra("modo_edicion", true);
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error al iniciar edición", e);
            Toast.makeText(this, "Error al editar semilla", Toast.LENGTH_SHORT).show();
        }
    }

    private void confirmarEliminacion(Semilla semilla) {
        try {
            // Deletion happens only through the dialog's positive button; "Cancelar" has no
            // listener and just closes the dialog.
            new AlertDialog.Builder(this)
                    .setTitle("Eliminar Semilla")
                    .setMessage("¿Estás seguro de que deseas eliminar esta semilla?")
                    .setPositiveButton("Eliminar", (dialog, which) -> eliminarSemilla(semilla))
                    .setNegativeButton("Cancelar", null)
                    .show();
        } catch (Exception e) {
            Log.e(TAG, "Error al mostrar diálogo de confirmación", e);
        }
    }

    private void eliminarSemilla(Semilla semilla) {
        try {
            // No card is removed here; the list on screen changes only when getAllSemillas emits
            // again and the observer rebuilds it.
            repository.eliminarSemilla(semilla);
        } catch (Exception e) {
            Log.e(TAG, "Error al eliminar semilla", e);
            Toast.makeText(this, "Error al eliminar semilla", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Al volver a la actividad, verificar y sincronizar si es necesario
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
            // Both fields are null when onCreate ended early, for example with no session, so
            // there is nothing to unregister; otherwise the registration from setupNetworkCallback
            // is removed, which also stops network-triggered syncs once the screen is gone.
            if (connectivityManager != null && networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al desregistrar networkCallback", e);
        }
    }

    private void setupBottomNav() {
        // Looks the views up again instead of using the fields; the home button here opens
        // MenuActivity without finishing this screen.
        findViewById(R.id.homehome).setOnClickListener(v -> {
            startActivity(new Intent(SemillasActivity.this, MenuActivity.class));
        });
        findViewById(R.id.pedidos).setOnClickListener(v -> {
            startActivity(new Intent(SemillasActivity.this, OrdenPedidos.class));
        });
        findViewById(R.id.irfechassiembra).setOnClickListener(v -> {
            startActivity(new Intent(SemillasActivity.this, FechasSiembra.class));
        });
    }
}
