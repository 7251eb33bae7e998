/*
 * Lists the signed-in user's warehouse inventory movements as expandable cards showing quantity
 * in, quantity out, remaining amount, date and responsible person, and opens other screens to add,
 * edit or order. onCreate binds the order button, then requires a Firebase session and an
 * InventarioRepository for that uid before wiring views, listeners, the connectivity callback,
 * observers and bottom navigation in that sequence. After setup the repository's LiveData drives
 * the screen: one stream rebuilds every card per emitted list, the other starts the single initial
 * Firebase load. A regained network and later resumes call the repository's sync.
 */
package com.example.oficialmayabio;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.oficialmayabio.models.Inventario;
import com.example.oficialmayabio.repository.InventarioRepository;
import com.google.firebase.auth.FirebaseAuth;

public class InventarioAlmacen extends AppCompatActivity {
    private static final String TAG = "InventarioActivity";

    private LinearLayout inventarioContainer;
    private ImageView backButton;
    private ImageView addButton;
    private ImageView homehome, pedidos, irfechassiembra;
    private Button ordenPedidosButton;
    /**
     * Points at the expandable section of the single open card, or is null; the card click handler
     * reads and updates it to allow only one open card.
     */
    private View lastExpandedView = null;
    private InventarioRepository repository;
    private FirebaseAuth mAuth;
    /**
     * True until the sync state first reports not-syncing; it limits the Firebase load to one run
     * and holds off syncing in onResume until then.
     */
    private boolean isFirstLoad = true;
    private ConnectivityManager connectivityManager;
    /**
     * Stored so onDestroy can pass the very instance that was registered.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_inventario_almacen);
            // Attached right after the layout is set, ahead of the session check, through
            // findViewById rather than a field.
            findViewById(R.id.ordenPedidosButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(InventarioAlmacen.this, OrdenPedidos.class);
                    startActivity(intent);
                }
            });

            mAuth = FirebaseAuth.getInstance();
            // No session means no uid for the repository, so the user is sent to login and nothing
            // else is set up.
            if (mAuth.getCurrentUser() == null) {
                Toast.makeText(this, "No hay sesión activa", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            String userId = mAuth.getCurrentUser().getUid();
            try {
                // The application context is used, which is not bound to this activity's
                // lifecycle.
                repository = new InventarioRepository(getApplicationContext(), userId);
            } catch (Exception e) {
                Log.e(TAG, "Error al inicializar repository", e);
                Toast.makeText(this, "Error al inicializar la base de datos", Toast.LENGTH_LONG).show();
                // Every later setup step calls the repository, so the screen closes when it cannot
                // be created.
                finish();
                return;
            }

            // initViews must run before setupListeners, and setupBottomNav comes last so its
            // handlers replace those that setupListeners put on the nav icons.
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
            inventarioContainer = findViewById(R.id.inventarioContainer);
            backButton = findViewById(R.id.backButton);
            addButton = findViewById(R.id.addButton);
            homehome = findViewById(R.id.homehome);
            pedidos = findViewById(R.id.pedidos);
            irfechassiembra = findViewById(R.id.irfechassiembra);

            // Only the container, back and add views are verified; the nav icons and order button
            // are not.
            if (inventarioContainer == null || backButton == null || addButton == null) {
                throw new IllegalStateException("Error al inicializar las vistas");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar vistas", e);
            // Rethrowing lets onCreate's outer catch finish the activity rather than continue with
            // null views.
            throw e;
        }
    }

    private void setupListeners() {
        try {
            backButton.setOnClickListener(v -> finish());
            // Opens RegistrarInventarioAlmacen without extras; editarInventario adds the edit flag
            // and record id.
            addButton.setOnClickListener(v -> startActivity(new Intent(InventarioAlmacen.this, RegistrarInventarioAlmacen.class)));
            homehome.setOnClickListener(v -> {
                startActivity(new Intent(InventarioAlmacen.this, MenuActivity.class));
                // Finishing removes this screen from the back stack, but setupBottomNav replaces
                // this handler with one that keeps it.
                finish();
            });
            // No-op handlers that setupBottomNav overrides.
            pedidos.setOnClickListener(v -> {});
            irfechassiembra.setOnClickListener(v -> {});
            ordenPedidosButton.setOnClickListener(v -> {});
        } catch (Exception e) {
            Log.e(TAG, "Error al configurar listeners", e);
        }
    }

    private void setupNetworkCallback() {
        try {
            connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(android.net.Network network) {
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

            // Built with the default settings only; no transport or capability is added.
            NetworkRequest networkRequest = new NetworkRequest.Builder().build();
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
        } catch (Exception e) {
            Log.e(TAG, "Error al configurar network callback", e);
        }
    }

    private void observarDatos() {
        try {
            // When the state is first false, the Firebase load runs once and isFirstLoad flips, so
            // further false values are ignored.
            repository.getIsSincronizando().observe(this, isSincronizando -> {
                try {
                    if (!isSincronizando && isFirstLoad) {
                        repository.cargarDatosDeFirebase();
                        isFirstLoad = false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error al manejar estado de sincronización", e);
                }
            });

            // Every new list wipes the container and adds one card per record; null or empty input
            // leaves it blank.
            repository.getAllInventario().observe(this, inventarios -> {
                try {
                    inventarioContainer.removeAllViews();
                    if (inventarios != null && !inventarios.isEmpty()) {
                        for (Inventario inventario : inventarios) {
                            addInventarioCard(inventario);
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

    private void addInventarioCard(Inventario inventario) {
        try {
            // Inflated against the container for layout params only; it is attached after all
            // fields and listeners are set.
            View cardView = LayoutInflater.from(this).inflate(R.layout.item_inventario, inventarioContainer, false);

            TextView productoText = cardView.findViewById(R.id.productoText);
            TextView cantidadEntraText = cardView.findViewById(R.id.cantidadEntraText);
            TextView cantidadSaleText = cardView.findViewById(R.id.cantidadSaleText);
            TextView quedaInventarioText = cardView.findViewById(R.id.quedaInventarioText);
            TextView fechaText = cardView.findViewById(R.id.fechaText);
            TextView responsableText = cardView.findViewById(R.id.responsableText);
            ImageView editButton = cardView.findViewById(R.id.editButton);
            ImageView deleteButton = cardView.findViewById(R.id.deleteButton);
            View expandableContent = cardView.findViewById(R.id.expandableContent);

            productoText.setText(inventario.getProducto());
            // Quantities use two decimals in the device locale, e.g. 7 shows as 7.00, or 7,00 with
            // a decimal comma.
            cantidadEntraText.setText(String.format("%.2f", inventario.getCantidadEntra()));
            cantidadSaleText.setText(String.format("%.2f", inventario.getCantidadSale()));
            // The remaining amount is shown as stored; it is not recomputed here from the in and
            // out values.
            quedaInventarioText.setText(String.format("%.2f", inventario.getQuedaInventario()));
            fechaText.setText(inventario.getFecha());
            responsableText.setText(inventario.getResponsable());

            // Loaded for each card and reused to collapse the previously open card as well as this
            // one.
            Animation slideDown = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
            Animation slideUp = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

            cardView.setOnClickListener(v -> {
                try {
                    // With card A open, tapping card C hides A, shows C and stores C; a second tap
                    // on C hides it and clears the field.
                    if (lastExpandedView != null && lastExpandedView != expandableContent) {
                        lastExpandedView.startAnimation(slideUp);
                        lastExpandedView.setVisibility(View.GONE);
                    }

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

            // Each lambda captures the record of its own card, so edit and delete act on that
            // item.
            editButton.setOnClickListener(v -> editarInventario(inventario));
            deleteButton.setOnClickListener(v -> confirmarEliminacion(inventario));

            inventarioContainer.addView(cardView);
        } catch (Exception e) {
            Log.e(TAG, "Error al crear tarjeta de inventario", e);
        }
    }

    private void editarInventario(Inventario inventario) {
        try {
            Intent intent = new Intent(this, RegistrarInventarioAlmacen.class);
            // The extra keys must match those that RegistrarInventarioAlmacen reads.
            intent.putExtra("modo_edicion", true);
            intent.putExtra("inventario_id", inventario.getId());
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error al iniciar edición", e);
            Toast.makeText(this, "Error al editar registro", Toast.LENGTH_SHORT).show();
        }
    }

    private void confirmarEliminacion(Inventario inventario) {
        try {
            new AlertDialog.Builder(this)
                    .setTitle("Eliminar Registro")
                    .setMessage("¿Estás seguro de que deseas eliminar este registro?")
                    .setPositiveButton("Eliminar", (dialog, which) -> eliminarInventario(inventario))
                    .setNegativeButton("Cancelar", null)
                    .show();
        } catch (Exception e) {
            Log.e(TAG, "Error al mostrar diálogo de confirmación", e);
        }
    }

    private void eliminarInventario(Inventario inventario) {
        try {
            // No card is removed here; the display changes only when getAllInventario emits a new
            // list.
            repository.eliminarInventario(inventario);
        } catch (Exception e) {
            Log.e(TAG, "Error al eliminar registro", e);
            Toast.makeText(this, "Error al eliminar registro", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Until the first Firebase load has run, resuming does not sync.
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
            // Guards against the paths in onCreate that return or fail before the callback is
            // created.
            if (connectivityManager != null && networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al desregistrar networkCallback", e);
        }
    }

    private void setupBottomNav() {
        // Replaces the handlers from setupListeners on these views; none of them finishes this
        // activity, so it remains on the back stack.
        findViewById(R.id.homehome).setOnClickListener(v -> {
            Intent intent = new Intent(InventarioAlmacen.this, MenuActivity.class);
            startActivity(intent);
        });

        findViewById(R.id.pedidos).setOnClickListener(v -> {
            Intent intent = new Intent(InventarioAlmacen.this, OrdenPedidos.class);
            startActivity(intent);
        });

        findViewById(R.id.irfechassiembra).setOnClickListener(v -> {
            Intent intent = new Intent(InventarioAlmacen.this, FechasSiembra.class);
            startActivity(intent);
        });
    }
}
