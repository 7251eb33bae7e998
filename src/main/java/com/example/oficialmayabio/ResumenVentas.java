/*
 * Shows the signed-in user's yearly sales summaries as a vertical list of cards, rebuilt from
 * scratch each time the repository's summary list emits. A network callback and onResume ask the
 * repository to verify and sync, and the first time the syncing flag reports false it loads data
 * from Firebase once, flipping isFirstLoad. Each card expands on tap, and at most one is open at a
 * time through lastExpandedView. Its edit and delete buttons open the registration screen in edit
 * mode or delete after confirmation. Bottom icons and the add button open other screens.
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.oficialmayabio.models.ResumenAnual;
import com.example.oficialmayabio.repository.ResumenAnualRepository;
import com.google.firebase.auth.FirebaseAuth;

public class ResumenVentas extends AppCompatActivity {
    private static final String TAG = "ResumenAnualActivity";

    private LinearLayout resumenContainer;
    private ImageView backButton;
    private ImageView addButton;
    private FirebaseAuth mAuth;
    private ResumenAnualRepository repository;
    /**
     * Holds the expandable section currently open, or null, so that opening another card can close
     * it first.
     */
    private View lastExpandedView = null;
    /**
     * Stays true until the first Firebase load is requested; onResume uses it to skip syncing
     * before that load.
     */
    private boolean isFirstLoad = true;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private ImageView homehome, pedidos, irfechassiembra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_resumen_ventas);

            mAuth = FirebaseAuth.getInstance();
            // Without a signed-in user the repository cannot be built, so control goes to login
            // and this screen closes.
            if (mAuth.getCurrentUser() == null) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            String userId = mAuth.getCurrentUser().getUid();
            repository = new ResumenAnualRepository(getApplicationContext(), userId);

            initViews();
            setupListeners();
            // The network callback is registered before the observers, so a sync started by a
            // network that is already up is reported to the observers once they attach.
            setupNetworkCallback();
            observarDatos();
            setupBottomNav(); // Conecta los íconos del menú inferior
        } catch (Exception e) {
            Log.e(TAG, "Error en onCreate", e);
            finish();
        }
    }

    private void initViews() {
        try {
            resumenContainer = findViewById(R.id.resumenContainer);
            backButton = findViewById(R.id.backButton);
            addButton = findViewById(R.id.addButton);

            homehome = findViewById(R.id.homehome);
            pedidos = findViewById(R.id.pedidos);
            irfechassiembra = findViewById(R.id.irfechassiembra);
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar vistas", e);
            throw e;
        }
    }

    private void setupListeners() {
        backButton.setOnClickListener(v -> finish());
        addButton.setOnClickListener(v -> {
            Intent intent = new Intent(ResumenVentas.this, RegistroResumenVenta.class);
            startActivity(intent);
        });

        // This home listener is replaced by the one set in setupBottomNav, which runs later and
        // does not finish this activity.
        homehome.setOnClickListener(v -> {
            Intent intent = new Intent(ResumenVentas.this, MenuActivity.class);
            startActivity(intent);
            finish();
        });
    }

    private void setupNetworkCallback() {
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Network callbacks arrive off the main thread, so the repository call is posted
                // to the UI thread.
                runOnUiThread(() -> {
                    repository.verificarYSincronizar();
                });
            }
        };

        // A request built with only the builder's defaults matches ordinary internet-capable
        // networks.
        NetworkRequest networkRequest = new NetworkRequest.Builder().build();
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
    }

    private void observarDatos() {
        repository.getIsSincronizando().observe(this, isSincronizando -> {
            // The Firebase load waits for the first moment no sync is running and happens only
            // once, because isFirstLoad is cleared right after.
            if (!isSincronizando && isFirstLoad) {
                repository.cargarDatosDeFirebase();
                isFirstLoad = false;
            }
        });

        repository.getAllResumenes().observe(this, resumenes -> {
            // Every emission clears all cards and rebuilds them, so a null or empty list leaves
            // the container empty.
            resumenContainer.removeAllViews();
            if (resumenes != null && !resumenes.isEmpty()) {
                for (ResumenAnual resumen : resumenes) {
                    addResumenCard(resumen);
                }
            }
        });
    }

    private void addResumenCard(ResumenAnual resumen) {
        View cardView = LayoutInflater.from(this).inflate(R.layout.item_resumen_ventas, resumenContainer, false);

        TextView productoText = cardView.findViewById(R.id.productoText);
        TextView totalAnualText = cardView.findViewById(R.id.totalAnualText);
        TextView totalProducidoText = cardView.findViewById(R.id.totalProducidoText);
        TextView totalVendidoText = cardView.findViewById(R.id.totalVendidoText);
        ImageView editButton = cardView.findViewById(R.id.editButton);
        ImageView deleteButton = cardView.findViewById(R.id.deleteButton);
        View expandableContent = cardView.findViewById(R.id.expandableContent);

        productoText.setText(resumen.getNombreProducto());
        // Formatting uses the device's default locale, so 1234.5 becomes "Total: 1234.50" or
        // "Total: 1234,50" depending on its decimal separator.
        totalAnualText.setText(String.format("Total: %.2f", resumen.getTotalVendido()));
        totalProducidoText.setText(String.format("%.2f", resumen.getTotalProducido()));
        totalVendidoText.setText(String.format("%.2f", resumen.getTotalVendido()));

        Animation slideDown = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        Animation slideUp = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

        cardView.setOnClickListener(v -> {
            // Tapping card B while card A is open collapses A first; tapping the open card again
            // just collapses it and clears the reference.
            if (lastExpandedView != null && lastExpandedView != expandableContent) {
                lastExpandedView.startAnimation(slideUp);
                lastExpandedView.setVisibility(View.GONE);
            }
            if (expandableContent.getVisibility() == View.VISIBLE) {
                expandableContent.startAnimation(slideUp);
                expandableContent.setVisibility(View.GONE);
                lastExpandedView = null;
            } else {
                // The section is made visible before the slide-in starts so the animation has
                // something to draw.
                expandableContent.setVisibility(View.VISIBLE);
                expandableContent.startAnimation(slideDown);
                lastExpandedView = expandableContent;
            }
        });

        // Opens the registration screen with the summary's id and the edit flag, the same screen
        // the add button opens without extras.
        editButton.setOnClickListener(v -> {
            Intent intent = new Intent(ResumenVentas.this, RegistroResumenVenta.class);
            intent.putExtra("modo_edicion", true);
            intent.putExtra("resumen_id", resumen.getId());
            startActivity(intent);
        });

        deleteButton.setOnClickListener(v -> {
            // Deletion only runs from the dialog's positive button; Cancel dismisses with no
            // callback.
            new AlertDialog.Builder(this)
                    .setTitle("Eliminar Resumen")
                    .setMessage("¿Estás seguro de que deseas eliminar este resumen?")
                    .setPositiveButton("Eliminar", (dialog, which) -> {
                        repository.eliminarResumen(resumen);
                    })
                    .setNegativeButton("Cancelar", null)
                    .show();
        });

        resumenContainer.addView(cardView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Syncs on every return to the screen except while the first load is still pending.
        if (!isFirstLoad) {
            repository.verificarYSincronizar();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both fields are null if onCreate exited early, so the callback is only unregistered when
        // it was registered.
        if (connectivityManager != null && networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    // Conecta los íconos del menú inferior
    private void setupBottomNav() {
        ImageView homehome = findViewById(R.id.homehome);
        ImageView pedidos = findViewById(R.id.pedidos);
        ImageView irfechassiembra = findViewById(R.id.irfechassiembra);

        // These listeners start new screens without finishing this one, so it stays on the back
        // stack.
        homehome.setOnClickListener(v -> startActivity(new Intent(this, MenuActivity.class)));
        pedidos.setOnClickListener(v -> startActivity(new Intent(this, OrdenPedidos.class)));
        irfechassiembra.setOnClickListener(v -> startActivity(new Intent(this, FechasSiembra.class)));
    }
}
