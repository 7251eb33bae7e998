/*
 * Shows the signed-in user's harvest records as expandable cards and lets the user add, edit or
 * delete them. onCreate requires a Firebase user and builds a CosechaRepository for that user's
 * uid. It then wires views, listeners, a connectivity callback and LiveData observers, in that
 * order. The repository's sync-state LiveData triggers one Firebase load, and its harvest-list
 * LiveData rebuilds every card on each emission. A sync is requested when a network becomes
 * available and on resume once the first load has been requested; deletion passes through a
 * confirmation dialog to the repository.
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

import com.example.oficialmayabio.models.Cosecha;
import com.example.oficialmayabio.repository.CosechaRepository;
import com.google.firebase.auth.FirebaseAuth;

public class Cosechas extends AppCompatActivity {
    private static final String TAG = "CosechasActivity";
    private LinearLayout cosechasContainer;
    private ImageView backButton, addButton, homehome, pedidos, irfechassiembra, envioProductosButton;
    /**
     * Content area of the one card that is expanded, or null when all are collapsed. Every card's
     * click listener shares it, so opening one card closes the one opened before.
     */
    private View lastExpandedView = null;
    private CosechaRepository repository;
    private ConnectivityManager connectivityManager;
    /**
     * Kept in a field so onDestroy can unregister the same callback instance.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Stays true until observarDatos requests the first Firebase load; onResume checks it before
     * syncing.
     */
    private boolean isFirstLoad = true;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_cosechas);

            mAuth = FirebaseAuth.getInstance();

            // Checked before the repository is built, because the repository is keyed by the
            // user's uid. The return keeps the setup calls below from running on an activity that
            // is finishing.
            if (mAuth.getCurrentUser() == null) {
                Toast.makeText(this, "No hay sesión activa", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            String userId = mAuth.getCurrentUser().getUid();

            // A repository failure closes the screen at once, with its own message, since every
            // later step reads from the repository.
            try {
                repository = new CosechaRepository(getApplicationContext(), userId);
            } catch (Exception e) {
                Log.e(TAG, "Error al inicializar repository", e);
                Toast.makeText(this, "Error al inicializar la base de datos", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Order matters: views must be found before listeners are attached and before the list
            // observer fills cosechasContainer. setupBottomNav runs last, so its click handlers
            // are the ones that stay. An exception rethrown by initViews lands in the outer catch
            // and finishes the activity.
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
            cosechasContainer = findViewById(R.id.cosechasContainer);
            backButton = findViewById(R.id.backButton);
            addButton = findViewById(R.id.addButton);
            homehome = findViewById(R.id.homehome);
            pedidos = findViewById(R.id.pedidos);
            irfechassiembra = findViewById(R.id.irfechassiembra);
            envioProductosButton = findViewById(R.id.envioProductosButton);

            // Only these three views are required. The rethrow below lets onCreate's catch close
            // the screen rather than carry on with missing views.
            if (cosechasContainer == null || backButton == null || addButton == null) {
                throw new IllegalStateException("Error al inicializar las vistas");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar vistas", e);
            throw e;
        }
    }

    private void setupListeners() {
        try {
            backButton.setOnClickListener(v -> finish());
            // Does not call finish, so backing out of the form returns here and onResume asks the
            // repository to sync.
            addButton.setOnClickListener(v -> {
                startActivity(new Intent(this, RegistroCosechas.class));
            });
            // setupBottomNav later sets a new listener on this same view, which replaces this one.
            homehome.setOnClickListener(v -> {
                startActivity(new Intent(this, MenuActivity.class));
                finish();
            });
            envioProductosButton.setOnClickListener(v -> {
                startActivity(new Intent(this, EnvioProductos.class));
                finish();
            });
        } catch (Exception e) {
            Log.e(TAG, "Error al configurar listeners", e);
        }
    }

    private void setupNetworkCallback() {
        try {
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // onAvailable runs on a ConnectivityManager thread, not the UI thread, so the
            // repository call is posted with runOnUiThread. It can fire right after registration
            // when a matching network already exists.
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

            NetworkRequest networkRequest = new NetworkRequest.Builder().build();
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
        } catch (Exception e) {
            Log.e(TAG, "Error al configurar network callback", e);
        }
    }

    private void observarDatos() {
        try {
            // Requests the Firebase load the first time the repository reports it is not syncing.
            // Clearing isFirstLoad keeps later false values from loading again.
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

            repository.getAllCosechas().observe(this, cosechas -> {
                try {
                    // Each emission rebuilds the whole list. Old cards are removed first, so a
                    // null or empty list leaves the container blank rather than showing stale
                    // cards.
                    cosechasContainer.removeAllViews();
                    if (cosechas != null && !cosechas.isEmpty()) {
                        for (Cosecha cosecha : cosechas) {
                            addCosechaCard(cosecha);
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

    private void addCosechaCard(Cosecha cosecha) {
        try {
            // Inflated with attachToRoot false so the container's layout params apply, but the
            // card is added only at the end, after its fields and listeners are set. An exception
            // midway therefore adds no partial card.
            View cardView = LayoutInflater.from(this).inflate(R.layout.item_cosecha, cosechasContainer, false);

            TextView productoParcela = cardView.findViewById(R.id.productoParcela);
            TextView parcelaText = cardView.findViewById(R.id.parcelaText);
            TextView cantidadText = cardView.findViewById(R.id.cantidadText);
            TextView fechaText = cardView.findViewById(R.id.fechaText);
            TextView responsableText = cardView.findViewById(R.id.responsableText);

            ImageView editButton = cardView.findViewById(R.id.editButton);
            ImageView deleteButton = cardView.findViewById(R.id.deleteButton);
            View expandableContent = cardView.findViewById(R.id.expandableContent);

            productoParcela.setText(String.format("%s - %s", cosecha.getNombreProducto(), cosecha.getNombreParcela()));
            parcelaText.setText(cosecha.getNombreParcela());
            // Two decimals in the default locale, e.g. 12.5 shows as "12.50", or "12,50" where a
            // comma is the decimal mark.
            cantidadText.setText(String.format("%.2f", cosecha.getCantidadCosechada()));
            fechaText.setText(cosecha.getFecha());
            responsableText.setText(cosecha.getResponsableCosecha());

            Animation slideDown = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
            Animation slideUp = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

            cardView.setOnClickListener(v -> {
                try {
                    // Works as an accordion. Example: with card A open, tapping B collapses A,
                    // expands B and stores B's content. Tapping B again collapses it and sets
                    // lastExpandedView to null.
                    if (lastExpandedView != null && lastExpandedView != expandableContent) {
                        lastExpandedView.startAnimation(slideUp);
                        lastExpandedView.setVisibility(View.GONE);
                    }

                    if (expandableContent.getVisibility() == View.VISIBLE) {
                        expandableContent.startAnimation(slideUp);
                        expandableContent.setVisibility(View.GONE);
                        lastExpandedView = null;
                    } else {
                        // Set visible before the slide-in starts, so the animation is drawn.
                        expandableContent.setVisibility(View.VISIBLE);
                        expandableContent.startAnimation(slideDown);
                        lastExpandedView = expandableContent;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error al expandir/colapsar tarjeta", e);
                }
            });

            editButton.setOnClickListener(v -> editarCosecha(cosecha));
            deleteButton.setOnClickListener(v -> confirmarEliminacion(cosecha));

            cosechasContainer.addView(cardView);
        } catch (Exception e) {
            Log.e(TAG, "Error al crear tarjeta de cosecha", e);
        }
    }

    private void editarCosecha(Cosecha cosecha) {
        try {
            // Opens the same form as addButton, but with the edit flag and this record's id as
            // extras.
            Intent intent = new Intent(this, RegistroCosechas.class);
            intent.putExtra("modo_edicion", true);
            intent.putExtra("cosecha_id", cosecha.getId());
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error al iniciar edición", e);
            Toast.makeText(this, "Error al editar cosecha", Toast.LENGTH_SHORT).show();
        }
    }

    private void confirmarEliminacion(Cosecha cosecha) {
        try {
            // Only the positive button deletes; a null negative listener just dismisses the
            // dialog.
            new AlertDialog.Builder(this)
                    .setTitle("Eliminar Cosecha")
                    .setMessage("¿Estás seguro de que deseas eliminar este registro?")
                    .setPositiveButton("Eliminar", (dialog, which) -> eliminarCosecha(cosecha))
                    .setNegativeButton("Cancelar", null)
                    .show();
        } catch (Exception e) {
            Log.e(TAG, "Error al mostrar diálogo de confirmación", e);
        }
    }

    private void eliminarCosecha(Cosecha cosecha) {
        try {
            // This screen never removes the card itself; the container changes only when
            // getAllCosechas emits again.
            repository.eliminarCosecha(cosecha);
        } catch (Exception e) {
            Log.e(TAG, "Error al eliminar cosecha", e);
            Toast.makeText(this, "Error al eliminar cosecha", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Skipped while isFirstLoad is still true, which leaves the first load to the
            // sync-state observer.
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
            // The null checks cover an onCreate that returned before setupNetworkCallback ran, for
            // example with no signed-in user.
            if (connectivityManager != null && networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al desregistrar networkCallback", e);
        }
    }

    private void setupBottomNav() {
        // Runs after setupListeners, so this homehome listener replaces the earlier one: home
        // opens the menu without finishing this screen. There is no try block here, so a missing
        // view throws into onCreate's catch.
        findViewById(R.id.homehome).setOnClickListener(
                v -> startActivity(new Intent(this, MenuActivity.class)));
        findViewById(R.id.pedidos).setOnClickListener(
                v -> startActivity(new Intent(this, OrdenPedidos.class)));
        findViewById(R.id.irfechassiembra).setOnClickListener(
                v -> startActivity(new Intent(this, FechasSiembra.class)));
    }
}
