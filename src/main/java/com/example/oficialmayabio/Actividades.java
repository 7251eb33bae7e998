/*
 * Lists the signed-in user's activities as expandable cards and keeps that list in step with an
 * ActividadRepository built for the current Firebase user. onCreate checks the session and builds
 * the repository. It then wires views, listeners, a network callback, LiveData observers and
 * bottom navigation, in that order. Data flows one way: each emission of the repository's activity
 * list rebuilds the whole card container, while edit and delete go back out through another screen
 * or the repository. A sync is requested whenever a network becomes available and on every resume
 * after the first load; the network callback is unregistered in onDestroy.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.oficialmayabio.models.Actividad;
import com.example.oficialmayabio.repository.ActividadRepository;
import com.google.firebase.auth.FirebaseAuth;

public class Actividades extends AppCompatActivity {
    private static final String TAG = "ActividadesActivity";
    private ActividadRepository repository;
    private LinearLayout actividadesContainer;
    private ImageView backButton;
    private ImageView addButton;
    private ImageView homehome;
    private ImageView pedidos;
    private ImageView irfechassiembra;
    /**
     * Holds the expandable section of the one card currently open, or null when none is, so
     * opening a card can close the previous one.
     */
    private View lastExpandedView = null;
    private FirebaseAuth mAuth;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Stays true until the sync-state observer first sees no sync running; it gates both the
     * one-time Firebase load and the sync in onResume.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_actividades);

            mAuth = FirebaseAuth.getInstance();
            // Without a signed-in user there is no uid to scope the repository, so the screen
            // hands off to login and returns before any view setup.
            if (mAuth.getCurrentUser() == null) {
                Toast.makeText(this, "No hay sesión activa", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            String userId = mAuth.getCurrentUser().getUid();
            // A repository failure gets its own message and closes the screen; any later setup
            // error falls to the outer catch instead.
            try {
                repository = new ActividadRepository(getApplicationContext(), userId);
            } catch (Exception e) {
                Log.e(TAG, "Error al inicializar repository", e);
                Toast.makeText(this, "Error al inicializar la base de datos",
                        Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Order matters: listeners and observers use the views and repository assigned above.
            // setupBottomNav runs last and replaces the click listeners that setupListeners put on
            // the three navigation icons.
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
            actividadesContainer = findViewById(R.id.actividadesContainer);
            backButton = findViewById(R.id.backButton);
            addButton = findViewById(R.id.addButton);
            homehome = findViewById(R.id.homehome);
            pedidos = findViewById(R.id.pedidos);
            irfechassiembra = findViewById(R.id.irfechassiembra);

            // Only these three views are required. The exception is logged and rethrown so that
            // onCreate's outer catch closes the screen.
            if (actividadesContainer == null || backButton == null || addButton == null) {
                throw new IllegalStateException("Error al inicializar las vistas");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar vistas", e);
            throw e;
        }
    }

    private void setupListeners() {
        try {
            backButton.setOnClickListener(v -> {
                finish();
            });
            // Opens RegistrarActividades with no extras, unlike editarActividad, which passes an
            // id and an edit flag. This screen is not finished, so back returns here.
            addButton.setOnClickListener(v -> {
                Intent intent = new Intent(this, RegistrarActividades.class);
                startActivity(intent);

            });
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
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // onAvailable is delivered on a ConnectivityManager thread, not the main thread, so
            // the sync call is posted to the UI thread below.
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    super.onAvailable(network);
                    runOnUiThread(() -> {
                        try {
                            repository.verificarYSincronizar();
                        } catch (Exception e) {
                            Log.e(TAG, "Error en sincronización automática", e);
                        }
                    });
                }
            };

            // Built with no added options, so it uses the builder's default capabilities; the
            // callback stays registered until onDestroy.
            NetworkRequest networkRequest = new NetworkRequest.Builder()
                    .build();
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
        } catch (Exception e) {
            Log.e(TAG, "Error al configurar network callback", e);
        }
    }

    /**
     * Both observers are bound to this activity's lifecycle, so they stop receiving values once it
     * is destroyed.
     */
    private void observarDatos() {
        try {
            // Observar estado de sincronización
            repository.getIsSincronizando().observe(this, isSincronizando -> {
                try {

                    // Runs once. The first time the sync state is false, the Firebase load starts
                    // and isFirstLoad flips, so later false values are ignored and onResume begins
                    // syncing.
                    if (!isSincronizando && isFirstLoad) {
                        repository.cargarDatosDeFirebase();
                        isFirstLoad = false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error al manejar estado de sincronización", e);
                }
            });

            // Observar cambios en los datos
            repository.getAllActividades().observe(this, actividades -> {
                try {
                    // The container is cleared and redrawn on every emission, and a null or empty
                    // list leaves it empty. For example, a list of three activities inflates three
                    // cards in list order.
                    actividadesContainer.removeAllViews();
                    if (actividades != null && !actividades.isEmpty()) {
                        for (Actividad actividad : actividades) {
                            addActividadCard(actividad);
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

    private void addActividadCard(Actividad actividad) {
        try {
            // Inflated against the container only for layout params and attached at the end, so a
            // failure while binding leaves no half-built card in the list.
            View cardView = LayoutInflater.from(this)
                    .inflate(R.layout.item_actividades, actividadesContainer, false);

            TextView actividadText = cardView.findViewById(R.id.actividadText);
            TextView fechaText = cardView.findViewById(R.id.fechaText);
            TextView detallesText = cardView.findViewById(R.id.detallesText);

            ImageView editButton = cardView.findViewById(R.id.editButton);
            ImageView deleteButton = cardView.findViewById(R.id.deleteButton);
            View expandableContent = cardView.findViewById(R.id.expandableContent);

            actividadText.setText(actividad.getActividad());
            fechaText.setText(actividad.getFecha());
            detallesText.setText(actividad.getDetalles());

            // Each card loads its own pair: slideDown plays when a card opens and slideUp when one
            // closes.
            Animation slideDown = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
            Animation slideUp = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

            cardView.setOnClickListener(v -> {
                try {
                    // Closes the other open card first. Example: tapping A opens A; tapping B
                    // closes A, opens B and leaves lastExpandedView on B; tapping B again closes
                    // it and resets the field to null.
                    if (lastExpandedView != null && lastExpandedView != expandableContent) {
                        lastExpandedView.startAnimation(slideUp);
                        lastExpandedView.setVisibility(View.GONE);
                    }

                    if (expandableContent.getVisibility() == View.VISIBLE) {
                        expandableContent.startAnimation(slideUp);
                        expandableContent.setVisibility(View.GONE);
                        lastExpandedView = null;
                    } else {
                        // Made visible before the animation starts so that the entering motion is
                        // drawn.
                        expandableContent.setVisibility(View.VISIBLE);
                        expandableContent.startAnimation(slideDown);
                        lastExpandedView = expandableContent;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error al expandir/colapsar tarjeta", e);
                }
            });

            // Each lambda captures this card's own Actividad, so the buttons act on the item shown
            // on that card.
            editButton.setOnClickListener(v -> editarActividad(actividad));
            deleteButton.setOnClickListener(v -> confirmarEliminacion(actividad));

            actividadesContainer.addView(cardView);
        } catch (Exception e) {
            Log.e(TAG, "Error al crear tarjeta de actividad", e);

        }
    }

    private void editarActividad(Actividad actividad) {
        try {
            Intent intent = new Intent(this, RegistrarActividades.class);
            // These extra keys must match the names the receiving screen reads; the add button
            // starts the same screen without them.
            intent.putExtra("actividad_id", actividad.getId());
            intent.putExtra("modo_edicion", true);
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error al iniciar edición", e);
            Toast.makeText(this, "Error al editar actividad", Toast.LENGTH_SHORT).show();
        }
    }

    private void confirmarEliminacion(Actividad actividad) {
        try {
            // Deletion happens only from the positive button; Cancel has a null listener, which
            // just dismisses the dialog.
            new AlertDialog.Builder(this)
                    .setTitle("Eliminar Actividad")
                    .setMessage("¿Estás seguro de que deseas eliminar esta actividad?")
                    .setPositiveButton("Eliminar", (dialog, which) -> eliminarActividad(actividad))
                    .setNegativeButton("Cancelar", null)
                    .show();
        } catch (Exception e) {
            Log.e(TAG, "Error al mostrar diálogo de confirmación", e);
        }
    }

    private void eliminarActividad(Actividad actividad) {
        try {
            // No card is removed here; the container changes only when the list observer receives
            // new data.
            repository.eliminarActividad(actividad);
        } catch (Exception e) {
            Log.e(TAG, "Error al eliminar actividad", e);
            Toast.makeText(this, "Error al eliminar actividad", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Until the first Firebase load has been triggered, resuming does not sync; after
            // that, every return to this screen requests one.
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
            // Both stay null when onCreate returned before setupNetworkCallback, or when its setup
            // failed, so unregister runs only for a registered callback.
            if (connectivityManager != null && networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al desregistrar networkCallback", e);
        }
    }

    /**
     * Called last in onCreate, so these listeners replace the ones setupListeners set on the same
     * three views, because a view keeps a single click listener. Unlike the earlier home listener,
     * this one does not finish the screen.
     */
    private void setupBottomNav() {
        findViewById(R.id.homehome).setOnClickListener(v ->
                startActivity(new Intent(this, MenuActivity.class)));

        findViewById(R.id.pedidos).setOnClickListener(v ->
                startActivity(new Intent(this, OrdenPedidos.class)));

        findViewById(R.id.irfechassiembra).setOnClickListener(v ->
                startActivity(new Intent(this, FechasSiembra.class)));
    }
}
