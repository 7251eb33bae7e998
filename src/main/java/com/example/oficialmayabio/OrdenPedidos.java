/*
 * Lists the signed-in user's orders as expandable cards and lets the user add, edit or delete
 * them, or move to other screens. onCreate checks for a Firebase session, builds a
 * PedidoRepository for that user id, wires the buttons, registers a network callback and then
 * observes the repository's LiveData. The isSincronizando stream starts the first
 * cargarDatosDeFirebase call once, and getAllPedidos rebuilds every card on each emission. Network
 * availability and each later resume call verificarYSincronizar, and the callback is unregistered
 * in onDestroy.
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

import com.example.oficialmayabio.models.Pedido;
import com.example.oficialmayabio.repository.PedidoRepository;
import com.google.firebase.auth.FirebaseAuth;

public class OrdenPedidos extends AppCompatActivity {
    private static final String TAG = "PedidosActivity";
    private LinearLayout pedidosContainer;
    private ImageView backButton, addButton, homehome, pedidos, irfechassiembra;
    /**
     * The expandableContent of the one card currently open, or null; the accordion behaviour in
     * addPedidoCard relies on it to collapse the previous card.
     */
    private View lastExpandedView = null;
    /**
     * Stays true until the first cargarDatosDeFirebase call has been made; onResume reads it to
     * skip syncing before that.
     */
    private boolean isFirstLoad = true;
    private FirebaseAuth mAuth;

    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private PedidoRepository repository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception thrown during setup, including one rethrown by initViews, lands in the
        // outer catch, which logs it, shows a toast and finishes the activity.
        try {
            setContentView(R.layout.activity_orden_pedidos);

            // Inicializar Firebase primero
            mAuth = FirebaseAuth.getInstance();
            // Without a session there is no uid for the repository, so the user is sent to
            // LoginActivity and setup stops before any listener or callback is registered.
            if (mAuth.getCurrentUser() == null) {
                Toast.makeText(this, "No hay sesión activa", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            String userId = mAuth.getCurrentUser().getUid();

            // Luego inicializar el repository
            try {
                // The application context is passed so the repository does not keep a reference to
                // this activity.
                repository = new PedidoRepository(getApplicationContext(), userId);
            } catch (Exception e) {
                Log.e(TAG, "Error al inicializar repository", e);
                Toast.makeText(this, "Error al inicializar la base de datos",
                        Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Inicializar vistas y configurar listeners
            initViews();
            // setupNetworkCallback and observarDatos both use repository, so they must run after
            // the repository has been created.
            setupListeners();
            setupNetworkCallback();

            // Cargar datos
            observarDatos();

        } catch (Exception e) {
            Log.e(TAG, "Error en onCreate", e);
            Toast.makeText(this, "Error al iniciar la actividad",
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void initViews() {
        try {
            pedidosContainer = findViewById(R.id.pedidosContainer);
            backButton = findViewById(R.id.backButton);
            addButton = findViewById(R.id.addButton);
            homehome = findViewById(R.id.homehome);
            pedidos = findViewById(R.id.pedidos);
            irfechassiembra = findViewById(R.id.irfechassiembra);

            // Only these three views are required; the three navigation icons are not checked
            // here.
            if (pedidosContainer == null || backButton == null || addButton == null) {
                throw new IllegalStateException("Error al inicializar las vistas");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar vistas", e);
            // Rethrown so that onCreate's outer catch finishes the activity instead of continuing
            // with missing views.
            throw e;
        }
    }

    private void setupListeners() {
        try {
            backButton.setOnClickListener(v -> finish());

            // This activity is not finished here, so returning from RegistrarOrdenPedidos resumes
            // it and onResume triggers a sync.
            addButton.setOnClickListener(v -> {
                Intent intent = new Intent(this, RegistrarOrdenPedidos.class);
                startActivity(intent);
            });
            // finish() removes this screen from the back stack, so Back from MenuActivity does not
            // return here.
            homehome.setOnClickListener(v -> {
                Intent intent = new Intent(this, MenuActivity.class);
                startActivity(intent);
                finish();
            });
            // The listener is set so that clicks on the icon for the current screen are consumed
            // and do nothing.
            pedidos.setOnClickListener(v -> {
                // Ya estamos en la actividad de pedidos, no hacer nada
            });

            irfechassiembra.setOnClickListener(v -> {
                startActivity(new Intent(this, FechasSiembra.class));
            });
        } catch (Exception e) {
            Log.e(TAG, "Error al configurar listeners", e);
        }
    }

    private void setupNetworkCallback() {
        try {
            connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            // onAvailable is not delivered on the main thread, so the sync call is posted with
            // runOnUiThread; an exception there is only logged.
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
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

            // The builder adds no extra criteria, so any network that matches the default request
            // triggers onAvailable.
            NetworkRequest networkRequest = new NetworkRequest.Builder()
                    .build();
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
        } catch (Exception e) {
            Log.e(TAG, "Error al configurar network callback", e);
        }
    }

    private void observarDatos() {
        try {
            // The LiveData is tied to this activity's lifecycle; the first time it reports false
            // while isFirstLoad is still true, it loads from Firebase, and isFirstLoad is then
            // cleared so later false values do nothing.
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

            // Inside this lambda, pedidos is the emitted list, which hides the ImageView field of
            // the same name.
            repository.getAllPedidos().observe(this, pedidos -> {
                try {
                    // Every emission clears all cards and rebuilds them from the full list; a null
                    // or empty list leaves the container empty.
                    pedidosContainer.removeAllViews();
                    if (pedidos != null && !pedidos.isEmpty()) {
                        for (Pedido pedido : pedidos) {
                            addPedidoCard(pedido);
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

    private void addPedidoCard(Pedido pedido) {
        try {
            // Passing false inflates the card with the container's layout params without attaching
            // it; addView attaches it at the end.
            View cardView = LayoutInflater.from(this).inflate(R.layout.item_orden_pedidos, pedidosContainer, false);

            TextView productoClienteText = cardView.findViewById(R.id.productoClienteText);
            TextView cantidadText = cardView.findViewById(R.id.cantidadText);
            TextView fechaText = cardView.findViewById(R.id.fechaText);
            ImageView editButton = cardView.findViewById(R.id.editButton);
            ImageView deleteButton = cardView.findViewById(R.id.deleteButton);
            View expandableContent = cardView.findViewById(R.id.expandableContent);

            productoClienteText.setText(String.format("%s - %s", pedido.getProducto(), pedido.getNombreCliente()));
            // Uses two decimals in the default locale; for example 3.5 is shown as "3.50", or
            // "3,50" in a locale that uses a decimal comma.
            cantidadText.setText(String.format("%.2f", pedido.getCantidadPedido()));
            fechaText.setText(pedido.getFecha());

            // Both animations are loaded again for every card; slideDown is the platform
            // slide-in-from-left and slideUp the slide-out-to-right.
            Animation slideDown = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
            Animation slideUp = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

            cardView.setOnClickListener(v -> {
                try {
                    // If a different card is open, it is collapsed first, so at most one card is
                    // expanded; for example, with A open, tapping B closes A and opens B.
                    if (lastExpandedView != null && lastExpandedView != expandableContent) {
                        lastExpandedView.startAnimation(slideUp);
                        lastExpandedView.setVisibility(View.GONE);
                    }

                    // Tapping the card that is already open closes it and clears lastExpandedView,
                    // so a second tap on B leaves no card expanded.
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

            // Each listener captures this card's own pedido, so edit and delete act on the item
            // shown on that card.
            editButton.setOnClickListener(v -> editarPedido(pedido));
            deleteButton.setOnClickListener(v -> confirmarEliminacion(pedido));

            pedidosContainer.addView(cardView);
        } catch (Exception e) {
            Log.e(TAG, "Error al crear tarjeta de pedido", e);
        }
    }

    private void editarPedido(Pedido pedido) {
        try {
            Intent intent = new Intent(this, RegistrarOrdenPedidos.class);
            // The receiving activity gets the edit flag and the order id under these exact keys.
            intent.putExtra("modo_edicion", true);
            intent.putExtra("pedido_id", pedido.getId());
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error al iniciar edición", e);
            Toast.makeText(this, "Error al editar pedido", Toast.LENGTH_SHORT).show();
        }
    }

    private void confirmarEliminacion(Pedido pedido) {
        try {
            // Deletion runs only from the positive button; the null listener on Cancelar just
            // dismisses the dialog.
            new AlertDialog.Builder(this)
                    .setTitle("Eliminar Pedido")
                    .setMessage("¿Estás seguro de que deseas eliminar este pedido?")
                    .setPositiveButton("Eliminar", (dialog, which) -> eliminarPedido(pedido))
                    .setNegativeButton("Cancelar", null)
                    .show();
        } catch (Exception e) {
            Log.e(TAG, "Error al mostrar diálogo de confirmación", e);
        }
    }

    private void eliminarPedido(Pedido pedido) {
        try {
            // No card is removed here; the list only changes on screen when getAllPedidos emits
            // again.
            repository.eliminarPedido(pedido);
        } catch (Exception e) {
            Log.e(TAG, "Error al eliminar pedido", e);
            Toast.makeText(this, "Error al eliminar pedido", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Skipped until the first load has been triggered, so this covers only returns to an
            // already loaded screen.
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
            // Both fields are null when onCreate stopped early (no session or repository error),
            // and in that case there is nothing to unregister.
            if (connectivityManager != null && networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al desregistrar networkCallback", e);
        }
    }
}
