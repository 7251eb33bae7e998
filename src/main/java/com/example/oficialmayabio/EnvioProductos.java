/*
 * Lists the signed-in user's shipments (Envio) as expandable cards and keeps them in step with an
 * EnvioRepository built for that user id. onCreate sends users without a session to login. It then
 * binds views, wires buttons, registers a network callback that asks the repository to sync
 * whenever a network becomes available, and starts observing repository LiveData. The sync-state
 * observer triggers one Firebase load once no sync is running, and the list observer redraws every
 * card on each change. Each card opens the edit screen or a delete confirmation, and onDestroy
 * unregisters the network callback.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.oficialmayabio.models.Envio;
import com.example.oficialmayabio.repository.EnvioRepository;
import com.google.firebase.auth.FirebaseAuth;

public class EnvioProductos extends AppCompatActivity {
    private EnvioRepository repository;
    private LinearLayout enviosContainer;
    /**
     * Expandable section of the card that is currently open, or null; it lets a click on one card
     * collapse the section opened before it.
     */
    private View lastExpandedView = null;
    private ImageView backButton;
    private ImageView addButton;
    private FirebaseAuth mAuth;
    private static final String TAG = "EnviosActivity";
    /**
     * Stays true until the sync-state observer first sees no sync running and requests the
     * Firebase load; onResume reads it to skip its own sync until then.
     */
    private boolean isFirstLoad = true;
    /**
     * Kept as a field so that onDestroy can unregister the same callback instance.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    private ConnectivityManager connectivityManager;

    // Navegación inferior
    private ImageView homehome;
    private ImageView pedidos;
    private ImageView irfechassiembra;
    private ImageView inventarioButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_envio_productos);

            // Verificar autenticación
            mAuth = FirebaseAuth.getInstance();
            // Returns before anything else is set up, so a signed-out user never reaches the code
            // that reads the uid.
            if (mAuth.getCurrentUser() == null) {
                Toast.makeText(this, "No hay sesión activa", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            String userId = mAuth.getCurrentUser().getUid();

            // Inicializar repository con manejo de errores
            try {
                // Scoped to the current uid; if construction fails the activity closes, because
                // every later step uses repository.
                repository = new EnvioRepository(getApplicationContext(), userId);
            } catch (Exception e) {
                Log.e(TAG, "Error al inicializar repository", e);
                Toast.makeText(this, "Error al inicializar la base de datos", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Order matters: views must be bound before listeners are attached, and repository
            // must exist before the network callback or observers can call it. initViews rethrows,
            // so a missing core view lands in the outer catch and closes the activity, while
            // setupListeners, setupNetworkCallback and observarDatos handle their own failures.
            initViews();
            setupListeners();
            setupNetworkCallback();
            observarDatos();
            // Runs last, so its listener replaces the Home listener set in setupListeners; Home
            // then opens the menu without finishing this screen.
            setupBottomNav();

        } catch (Exception e) {
            Log.e(TAG, "Error en onCreate", e);
            Toast.makeText(this, "Error al iniciar la actividad", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void initViews() {
        try {
            // Inicializar vistas principales
            enviosContainer = findViewById(R.id.enviosContainer);
            backButton = findViewById(R.id.backButton);
            addButton = findViewById(R.id.addButton);

            // Inicializar vistas de navegación usando findViewById directamente
            homehome = findViewById(R.id.homehome);
            pedidos = findViewById(R.id.pedidos);
            irfechassiembra = findViewById(R.id.irfechassiembra);
            inventarioButton = findViewById(R.id.inventarioButton);

            // Only the three core views are checked; throwing instead of returning lets onCreate's
            // catch close the activity.
            if (enviosContainer == null || backButton == null || addButton == null) {
                throw new IllegalStateException("Error al inicializar las vistas");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar vistas", e);
            throw e;
        }
    }

    private void setupListeners() {
        try {
            // Listener para el botón de retroceso
            backButton.setOnClickListener(v -> finish());

            // Listener para el botón de agregar
            addButton.setOnClickListener(v ->
                    startActivity(new Intent(this, RegistrarEnvioProductos.class)));

            // Listener para el botón de Home en la navegación inferior
            homehome.setOnClickListener(v -> {
                startActivity(new Intent(this, MenuActivity.class));
                finish();
            });

            // Listener para el botón de Inventario
            inventarioButton.setOnClickListener(v -> {
                startActivity(new Intent(this, InventarioAlmacen.class));
                finish();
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
                public void onAvailable(@NonNull Network network) {
                    super.onAvailable(network);
                    // NetworkCallback methods run on a ConnectivityManager thread, not the main
                    // thread, so the sync is posted to the UI thread. onAvailable can fire for
                    // each matching network, including right after registration when one is
                    // already connected.
                    runOnUiThread(() -> {
                        try {
                            repository.verificarYSincronizar();
                        } catch (Exception e) {
                            Log.e(TAG, "Error en sincronización automática", e);
                        }
                    });
                }
            };

            // A request with no added conditions, so it matches the default internet-capable
            // networks.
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
                    // The first time the flag reports false, the full Firebase load runs; clearing
                    // isFirstLoad keeps later emissions from repeating it.
                    if (!isSincronizando && isFirstLoad) {
                        repository.cargarDatosDeFirebase();
                        isFirstLoad = false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error al manejar estado de sincronización", e);
                }
            });

            // Observar cambios en la lista de envíos
            repository.getAllEnvios().observe(this, envios -> {
                try {
                    // Every emission rebuilds the list from scratch, so cards never pile up across
                    // updates; a null or empty list leaves the container empty.
                    enviosContainer.removeAllViews();
                    if (envios != null && !envios.isEmpty()) {
                        for (Envio envio : envios) {
                            addEnvioCard(envio);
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

    private void addEnvioCard(Envio envio) {
        try {
            // Inflated with the container as parent but not attached, so layout params come from
            // the container and the addView call below attaches the card once.
            View cardView = LayoutInflater.from(this)
                    .inflate(R.layout.item_envio, enviosContainer, false);

            TextView productoDestinoText = cardView.findViewById(R.id.productoDestinoText);
            TextView productoText = cardView.findViewById(R.id.productoText);
            TextView destinoText = cardView.findViewById(R.id.destinoText);
            TextView cantidadText = cardView.findViewById(R.id.cantidadText);
            TextView fechaText = cardView.findViewById(R.id.fechaText);
            ImageView editButton = cardView.findViewById(R.id.editButton);
            ImageView deleteButton = cardView.findViewById(R.id.deleteButton);
            View expandableContent = cardView.findViewById(R.id.expandableContent);

            // Establecer datos
            productoDestinoText.setText(String.format("%s - %s",
                    envio.getProductoCosechado(), envio.getDestinatario()));
            productoText.setText(envio.getProductoCosechado());
            destinoText.setText(envio.getDestinatario());
            // Formats with two decimals in the device's default locale, so 12.5 shows as 12.50 or
            // 12,50 depending on that locale.
            cantidadText.setText(String.format("%.2f", envio.getCantidad()));
            fechaText.setText(envio.getFecha());

            // Configurar animaciones
            Animation slideDown = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
            Animation slideUp = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

            // Listeners de interacción
            cardView.setOnClickListener(v -> {
                try {
                    // Collapses another card's open section first; this is skipped when the
                    // tracked section belongs to this card, because the toggle below handles that
                    // case.
                    if (lastExpandedView != null && lastExpandedView != expandableContent) {
                        lastExpandedView.startAnimation(slideUp);
                        lastExpandedView.setVisibility(View.GONE);
                    }

                    // Toggle: an open section closes and clears the tracker, and a closed one
                    // opens and becomes the tracked section.
                    if (expandableContent.getVisibility() == View.VISIBLE) {
                        expandableContent.startAnimation(slideUp);
                        expandableContent.setVisibility(View.GONE);
                        lastExpandedView = null;
                    } else {
                        expandableContent.setVisibility(View.VISIBLE);
                        expandableContent.startAnimation(slideDown);
                        lastExpandedView = expandableContent;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error al expandir/colapsar tarjeta", e);
                }
            });

            // The lambdas capture this card's Envio, so each button acts on the shipment the card
            // was drawn for.
            editButton.setOnClickListener(v -> editarEnvio(envio));
            deleteButton.setOnClickListener(v -> confirmarEliminacion(envio));

            enviosContainer.addView(cardView);
        } catch (Exception e) {
            Log.e(TAG, "Error al crear tarjeta de envío", e);
        }
    }

    private void editarEnvio(Envio envio) {
        try {
            Intent intent = new Intent(this, RegistrarEnvioProductos.class);
            // Edit mode is signalled by these two extras; only the shipment's id is passed, not
            // the Envio itself.
            intent.putExtra("modo_edicion", true);
            intent.putExtra("envio_id", envio.getId());
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error al iniciar edición", e);
            Toast.makeText(this, "Error al editar envío", Toast.LENGTH_SHORT).show();
        }
    }

    private void confirmarEliminacion(Envio envio) {
        try {
            new AlertDialog.Builder(this)
                    .setTitle("Eliminar Envío")
                    .setMessage("¿Estás seguro de que deseas eliminar este registro?")
                    .setPositiveButton("Eliminar", (dialog, which) -> eliminarEnvio(envio))
                    .setNegativeButton("Cancelar", null)
                    .show();
        } catch (Exception e) {
            Log.e(TAG, "Error al mostrar diálogo de confirmación", e);
        }
    }

    private void eliminarEnvio(Envio envio) {
        try {
            // No view is removed here; the card disappears only when the list observer receives a
            // new list.
            repository.eliminarEnvio(envio);
        } catch (Exception e) {
            Log.e(TAG, "Error al eliminar envío", e);
            Toast.makeText(this, "Error al eliminar envío", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Skipped while isFirstLoad is still true, so syncing on return to this screen starts
            // only after the first Firebase load has been requested.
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
            // Both are null when onCreate returned before setupNetworkCallback or when that setup
            // failed; unregistering stops sync requests once this activity is gone.
            if (connectivityManager != null && networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al desregistrar networkCallback", e);
        }
    }

    /**
     * Looks the navigation views up again to attach their listeners; unlike the listeners in
     * setupListeners, none of these finish the current activity.
     */
    private void setupBottomNav() {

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
