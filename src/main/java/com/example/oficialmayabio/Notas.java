/*
 * Shows the signed-in user's notes as expandable cards and keeps them in step with a
 * NotaRepository. onCreate sends the user to login if no Firebase user is present. Otherwise it
 * builds a repository for that user's uid, wires the views and buttons, and registers a network
 * callback that re-syncs when a network becomes available. It then observes two repository
 * streams: the sync flag triggers a single Firebase load the first time it reads false, and the
 * note list rebuilds every card on each change. Later resumes re-sync, and destroy unregisters the
 * network callback.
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.oficialmayabio.models.Nota;
import com.example.oficialmayabio.repository.NotaRepository;
import com.google.firebase.auth.FirebaseAuth;

public class Notas extends AppCompatActivity {
    private static final String TAG = "NotasActivity";
    private LinearLayout notasContainer;
    private ImageView backButton, addButton, homehome, pedidos, irfechassiembra;
    /**
     * Holds the expandable section of the one card currently open, or null when all are closed, so
     * that opening a card can collapse the previous one.
     */
    private View lastExpandedView = null;
    private NotaRepository repository;
    /**
     * Stays true until the sync flag first reports false; it gates the one-time Firebase load and
     * the sync in onResume.
     */
    private boolean isFirstLoad = true;
    private FirebaseAuth mAuth;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_notas);

            // Inicializar Firebase Auth
            mAuth = FirebaseAuth.getInstance();
            // This check must come before getUid below, which would otherwise be called on a null
            // user.
            if (mAuth.getCurrentUser() == null) {
                startActivity(new Intent(Notas.this, LoginActivity.class));
                finish();
                return;
            }

            // Obtener el userId del usuario actual
            String userId = mAuth.getCurrentUser().getUid();

            // Inicializar el repositorio con el contexto de la aplicación y userId
            repository = new NotaRepository(getApplicationContext(), userId);

            // The order matters: views must exist before listeners are set, and the repository
            // must exist before the network callback and observers use it.
            initViews();
            setupListeners();
            setupNetworkCallback();
            observarDatos();
            setupBottomNav();
        } catch (Exception e) {
            // Any exception during setup is logged and the screen closes instead of staying
            // half-built.
            Log.e(TAG, "Error en onCreate", e);
            finish();
        }
    }

    private void initViews() {
        notasContainer = findViewById(R.id.notasContainer);
        backButton = findViewById(R.id.backButton);
        addButton = findViewById(R.id.addButton);

        // Inicializar botones del menú inferior
        homehome = findViewById(R.id.homehome);
        pedidos = findViewById(R.id.pedidos);
        irfechassiembra = findViewById(R.id.irfechassiembra);
    }

    private void setupListeners() {
        backButton.setOnClickListener(v -> finish());
        addButton.setOnClickListener(v -> {
            Intent intent = new Intent(Notas.this, RegistroNota.class);
            startActivity(intent);
        });

        // setupBottomNav later sets a new listener on this same view, and a view keeps only its
        // last click listener, so this one is replaced.
        homehome.setOnClickListener(v -> {
            startActivity(new Intent(Notas.this, MenuActivity.class));
            finish();
        });
    }

    private void setupNetworkCallback() {
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // ConnectivityManager does not deliver this callback on the main thread, hence the hop to
        // the UI thread before syncing.
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                runOnUiThread(() -> {
                    repository.verificarYSincronizar();
                });
            }
        };

        // A builder with nothing added keeps its default capabilities; each matching network that
        // becomes available triggers a sync, including one already connected when the callback is
        // registered.
        NetworkRequest networkRequest = new NetworkRequest.Builder().build();
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
    }

    private void observarDatos() {
        // Observar el estado de sincronización
        repository.getIsSincronizando().observe(this, isSincronizando -> {
            // Example: if the flag emits true and then false, the load runs once and isFirstLoad
            // becomes false, so later emissions are ignored. If the first emission is already
            // false, the load runs at once.
            if (!isSincronizando && isFirstLoad) {
                // Si la sincronización terminó, forzar una carga desde Firebase
                repository.cargarDatosDeFirebase();
                isFirstLoad = false;
            }
        });

        // Observar los datos locales
        repository.getAllNotas().observe(this, notas -> {
            // Every change clears the container and re-inflates one card per note; a null or empty
            // list leaves it blank.
            notasContainer.removeAllViews();
            if (notas != null && !notas.isEmpty()) {
                for (Nota nota : notas) {
                    addNotaCard(nota);
                }
            }
        });
    }

    private void addNotaCard(Nota nota) {
        // The parent is passed only for layout parameters; attachToRoot is false because the card
        // is added explicitly at the end.
        View cardView = LayoutInflater.from(this).inflate(R.layout.item_nota, notasContainer, false);

        TextView tituloText = cardView.findViewById(R.id.tituloText);
        TextView fechaText = cardView.findViewById(R.id.fechaText);
        TextView contenidoText = cardView.findViewById(R.id.contenidoText);
        ImageView editButton = cardView.findViewById(R.id.editButton);
        ImageView deleteButton = cardView.findViewById(R.id.deleteButton);
        View expandableContent = cardView.findViewById(R.id.expandableContent);

        tituloText.setText(nota.getTitulo());
        fechaText.setText(nota.getFecha());
        contenidoText.setText(nota.getContenido());

        // Each card loads its own pair of animations, which are reused for both opening and
        // closing on that card.
        Animation slideDown = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        Animation slideUp = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

        // Example: with card A open, tapping B collapses A, opens B and records B; tapping B again
        // collapses it and clears the record.
        cardView.setOnClickListener(v -> {
            if (lastExpandedView != null && lastExpandedView != expandableContent) {
                lastExpandedView.startAnimation(slideUp);
                lastExpandedView.setVisibility(View.GONE);
            }

            if (expandableContent.getVisibility() == View.VISIBLE) {
                expandableContent.startAnimation(slideUp);
                expandableContent.setVisibility(View.GONE);
                lastExpandedView = null;
            } else {
                // The view is made visible before the slide-in starts so that the animation can be
                // seen; on collapse, the animation starts first and the view is hidden right
                // after.
                expandableContent.setVisibility(View.VISIBLE);
                expandableContent.startAnimation(slideDown);
                lastExpandedView = expandableContent;
            }
        });

        // Opens RegistroNota with the edit flag and this note's id as extras.
        editButton.setOnClickListener(v -> {
            Intent intent = new Intent(Notas.this, RegistroNota.class);
            intent.putExtra("modo_edicion", true);
            intent.putExtra("nota_id", nota.getId());
            startActivity(intent);
        });

        // Deletion needs confirmation, and only the positive button calls the repository; the card
        // is not removed from the container here.
        deleteButton.setOnClickListener(v -> {
            new AlertDialog.Builder(this)
                    .setTitle("Eliminar Nota")
                    .setMessage("¿Estás seguro de que deseas eliminar esta nota?")
                    .setPositiveButton("Eliminar", (dialog, which) -> {
                        repository.eliminarNota(nota);
                    })
                    .setNegativeButton("Cancelar", null)
                    .show();
        });

        notasContainer.addView(cardView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, but isFirstLoad is still true then, so syncing
        // starts only on later returns, such as coming back from RegistroNota.
        if (!isFirstLoad) {
            repository.verificarYSincronizar();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate may have returned before registering, so both references are checked before
        // unregistering.
        if (connectivityManager != null && networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    /**
     * Runs last in onCreate, so these listeners replace any set earlier on the same views.
     */
    private void setupBottomNav() {
        findViewById(R.id.homehome).setOnClickListener(v -> {
            startActivity(new Intent(Notas.this, MenuActivity.class));
        });
        findViewById(R.id.pedidos).setOnClickListener(v -> {
            startActivity(new Intent(Notas.this, OrdenPedidos.class));
        });
        findViewById(R.id.irfechassiembra).setOnClickListener(v -> {
            startActivity(new Intent(Notas.this, FechasSiembra.class));
        });
    }
}
