/*
 * Shows the signed-in user's sales as expandable cards, with add, edit, delete and a link to the
 * yearly summary. onCreate requires a Firebase session, creates a VentaRepository for the user's
 * uid, and then sets up views, listeners, a network callback and the LiveData observers, all of
 * which depend on that repository. Every emission of the sales list clears and rebuilds the cards,
 * and only one card is expanded at a time. Sync is started by the first idle sync state, by any
 * network becoming available, and by each resume after the first load.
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

import androidx.appcompat.app.AppCompatActivity;

import com.example.oficialmayabio.models.Venta;
import com.example.oficialmayabio.repository.VentaRepository;
import com.google.firebase.auth.FirebaseAuth;

public class Ventas extends AppCompatActivity {
    private static final String TAG = "VentasActivity";
    private VentaRepository repository;
    private FirebaseAuth mAuth;
    private LinearLayout ventasContainer;
    private ImageView backButton;
    private ImageView addButton;
    private ImageView homehome;
    private ImageView pedidos;
    private ImageView irfechassiembra;
    private ImageView resumenAnualButton;
    /**
     * Expandable part of the card now open, or null; shared by all card click handlers so that
     * opening a card collapses the previous one.
     */
    private View lastExpandedView = null;
    /**
     * Cleared after the sync-state observer first sees sync idle and requests the Firebase load;
     * until then onResume does not sync.
     */
    private boolean isFirstLoad = true;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_ventas);

            // Inicializar Firebase Auth
            mAuth = FirebaseAuth.getInstance();
            // With no session there is no uid to scope the repository, so the user is sent to
            // login. finish() during onCreate skips onStart and onResume and goes straight to
            // onDestroy.
            if (mAuth.getCurrentUser() == null) {
                Toast.makeText(this, "No hay sesión activa", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                return;
            }

            String userId = mAuth.getCurrentUser().getUid();

            // Inicializar repository con manejo de errores
            try {
                // Every later step uses the repository, so the activity closes if it cannot be
                // created.
                repository = new VentaRepository(getApplicationContext(), userId);
            } catch (Exception e) {
                Log.e(TAG, "Error al inicializar repository", e);
                Toast.makeText(this, "Error al inicializar la base de datos", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Views first, then listeners on them; the network callback and observers come after
            // the repository exists because both call it.
            initViews();
            setupListeners();
            setupNetworkCallback();
            observarDatos();
            setupBottomNav();
        } catch (Exception e) {
            // Catches what the steps do not handle themselves, such as the exception initViews
            // rethrows or a missing view in setupBottomNav, and closes the screen.
            Log.e(TAG, "Error en onCreate", e);
            Toast.makeText(this, "Error al iniciar la actividad", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void initViews() {
        try {
            ventasContainer = findViewById(R.id.ventasContainer);
            backButton = findViewById(R.id.backButton);
            addButton = findViewById(R.id.addButton);
            homehome = findViewById(R.id.homehome);
            pedidos = findViewById(R.id.pedidos);
            irfechassiembra = findViewById(R.id.irfechassiembra);
            resumenAnualButton = findViewById(R.id.resumenAnualButton);

            // Only these three views are checked. resumenAnualButton and the bottom-bar views are
            // not, so a missing one fails later in setupListeners or setupBottomNav.
            if (ventasContainer == null || backButton == null || addButton == null) {
                throw new IllegalStateException("Error al inicializar las vistas");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar vistas", e);
            // Rethrown so onCreate's outer catch closes the activity rather than running with null
            // views.
            throw e;
        }
    }

    private void setupListeners() {
        try {
            backButton.setOnClickListener(v -> finish());
            addButton.setOnClickListener(v -> {
                Intent intent = new Intent(this, RegistroVentas.class);
                startActivity(intent);
            });
            // setupBottomNav later replaces this listener on homehome, since a view holds only one
            // OnClickListener; the later one opens the menu without finishing this screen.
            homehome.setOnClickListener(v -> {
                // Crear un intent para volver a MenuActivity
                Intent intent = new Intent(this, MenuActivity.class);
                startActivity(intent);
                finish();
            });
            // Opens the yearly summary and closes this list. If the button is missing, the
            // exception is logged by the catch below; this is the last listener set here.
            resumenAnualButton.setOnClickListener(v -> {
                startActivity(new Intent(this, ResumenVentas.class));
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
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // Network callbacks arrive off the main thread, so the sync is posted to the
                    // UI thread.
                    runOnUiThread(() -> {
                        try {
                            repository.verificarYSincronizar();
                        } catch (Exception e) {
                            Log.e(TAG, "Error en sincronización automática", e);
                        }
                    });
                }
            };

            // The builder's default request matches ordinary connected networks; onAvailable fires
            // for each one, including a network already up when the callback is registered.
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
                    // Runs once. Example: sync states true, false, false request the Firebase load
                    // at the first false only, because the flag is cleared right after.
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
            repository.getAllVentas().observe(this, ventas -> {
                try {
                    // Rebuilds from scratch on every emission: all cards are removed, then one
                    // card is added per sale in list order; null or empty leaves the container
                    // blank.
                    ventasContainer.removeAllViews();
                    if (ventas != null && !ventas.isEmpty()) {
                        for (Venta venta : ventas) {
                            addVentaCard(venta);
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

    private void addVentaCard(Venta venta) {
        try {
            // Infla el layout de la tarjeta
            View cardView = LayoutInflater.from(this).inflate(R.layout.item_ventas, ventasContainer, false);

            // Referencias a los elementos de la tarjeta
            TextView productoClienteText = cardView.findViewById(R.id.productoClienteText);
            TextView loteText = cardView.findViewById(R.id.loteText);
            TextView productoText = cardView.findViewById(R.id.productoText);
            TextView cantidadText = cardView.findViewById(R.id.cantidadText);
            TextView clienteText = cardView.findViewById(R.id.clienteText);
            TextView fechaText = cardView.findViewById(R.id.fechaText);
            ImageView editButton = cardView.findViewById(R.id.editButton);
            ImageView deleteButton = cardView.findViewById(R.id.deleteButton);

            // Referencia al contenido expandible
            View expandableContent = cardView.findViewById(R.id.expandableContent);

            // Establecer los valores en los elementos
            productoClienteText.setText(String.format("%s - %s", venta.getProducto(), venta.getNombreCliente()));
            // Product and client appear joined in the header and again in their own rows;
            // String.format prints a null field as "null", so a missing client shows as "product -
            // null".
            loteText.setText(venta.getNumeroLote());
            productoText.setText(venta.getProducto());
            // Two decimals in the default locale: 3.5 becomes "3.50", or "3,50" where the decimal
            // separator is a comma. %.2f needs a floating-point or BigDecimal value; any other
            // type throws, and the catch below skips the card.
            cantidadText.setText(String.format("%.2f", venta.getCantidadVendida()));
            clienteText.setText(venta.getNombreCliente());
            fechaText.setText(venta.getFecha());

            // Animaciones
            Animation slideDown = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
            // slideDown plays when a card opens; slideUp plays when it closes or when it is
            // collapsed by opening another card.
            Animation slideUp = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

            // Configurar clic en la tarjeta para expandir/collapse
            cardView.setOnClickListener(v -> {
                try {
                    // Si hay una tarjeta expandida anteriormente y no es la misma, colapsarla
                    if (lastExpandedView != null && lastExpandedView != expandableContent) {
                        lastExpandedView.startAnimation(slideUp);
                        lastExpandedView.setVisibility(View.GONE);
                    }

                    // Expandir o colapsar la tarjeta actual
                    if (expandableContent.getVisibility() == View.VISIBLE) {
                        expandableContent.startAnimation(slideUp);
                        expandableContent.setVisibility(View.GONE);
                        lastExpandedView = null; // Resetear lastExpandedView
                    } else {
                        // Made visible before the animation starts so the slide-in is drawn.
                        expandableContent.setVisibility(View.VISIBLE);
                        expandableContent.startAnimation(slideDown);
                        lastExpandedView = expandableContent; // Actualizar lastExpandedView
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error al expandir/colapsar tarjeta", e);
                }
            });

            // Configurar botones de acción
            editButton.setOnClickListener(v -> editarVenta(venta));
            deleteButton.setOnClickListener(v -> confirmarEliminacion(venta));

            // Añadir la tarjeta al contenedor
            ventasContainer.addView(cardView);
        } catch (Exception e) {
            Log.e(TAG, "Error al crear tarjeta de venta", e);
        }
    }

    private void editarVenta(Venta venta) {
        try {
            Intent intent = new Intent(this, RegistroVentas.class);
            // RegistroVentas serves both adding and editing; the edit flag and the sale's id go in
            // these two extras.
            intent.putExtra("modo_edicion", true);
            intent.putExtra("venta_id", venta.getId());
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error al iniciar edición", e);
            Toast.makeText(this, "Error al editar venta", Toast.LENGTH_SHORT).show();
        }
    }

    private void confirmarEliminacion(Venta venta) {
        try {
            // The sale is removed only from the dialog's positive button; "Cancelar" has no
            // listener and simply dismisses the dialog.
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle("Eliminar Venta")
                    .setMessage("¿Estás seguro de que deseas eliminar esta venta?")
                    .setPositiveButton("Eliminar", (dialog, which) -> eliminarVenta(venta))
                    .setNegativeButton("Cancelar", null)
                    .show();
        } catch (Exception e) {
            Log.e(TAG, "Error al mostrar diálogo de confirmación", e);
        }
    }

    private void eliminarVenta(Venta venta) {
        try {
            // The card stays until getAllVentas emits again and the observer rebuilds the list.
            repository.eliminarVenta(venta);
        } catch (Exception e) {
            Log.e(TAG, "Error al eliminar venta", e);
            Toast.makeText(this, "Error al eliminar venta", Toast.LENGTH_SHORT).show();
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
            // Null fields mean onCreate ended before registering, for example with no session;
            // otherwise the callback is unregistered so network-triggered syncs stop after the
            // screen is destroyed.
            if (connectivityManager != null && networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al desregistrar networkCallback", e);
        }
    }

    private void setupBottomNav() {
        // Fresh lookups rather than the fields; these listeners replace any set earlier in
        // setupListeners on the same views.
        findViewById(R.id.homehome).setOnClickListener(v -> {
            startActivity(new Intent(Ventas.this, MenuActivity.class));
        });
        findViewById(R.id.pedidos).setOnClickListener(v -> {
            startActivity(new Intent(Ventas.this, OrdenPedidos.class));
        });
        findViewById(R.id.irfechassiembra).setOnClickListener(v -> {
            startActivity(new Intent(Ventas.this, FechasSiembra.class));
        });
    }
}
