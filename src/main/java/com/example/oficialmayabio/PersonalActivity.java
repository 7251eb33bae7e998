/*
 * Lists the signed-in user's staff records as expandable cards and routes the add, edit and delete
 * actions. onCreate checks for a signed-in user, sending the user to LoginActivity if there is
 * none, builds a PersonalRepository for the uid, and then wires the views, a network callback and
 * two LiveData observers. The repository drives the screen: getAllPersonal rebuilds the list on
 * each emission, getIsSincronizando triggers the first Firebase load, and verificarYSincronizar
 * runs when a network becomes available and on later resumes. The sync observer and onResume share
 * isFirstLoad, so the initial load goes only through the observer.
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

import com.example.oficialmayabio.models.Personal;
import com.example.oficialmayabio.repository.PersonalRepository;
import com.google.firebase.auth.FirebaseAuth;

public class PersonalActivity extends AppCompatActivity {
    private static final String TAG = "PersonalActivity";
    private LinearLayout personalContainer;
    private ImageView backButton;
    private ImageView addButton;
    /**
     * Holds the expandable section of the one open card, or null. Opening a new card uses it to
     * close the previous one.
     */
    private View lastExpandedView = null;
    private PersonalRepository repository;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private FirebaseAuth mAuth;
    /**
     * Stays true until the sync observer first sees a finished state and loads from Firebase.
     * onResume skips syncing while it is true.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_personal);

            // Inicializar FirebaseAuth
            mAuth = FirebaseAuth.getInstance();

            // Verificar autenticación
            if (mAuth.getCurrentUser() == null) {
                // Without a user there is no uid to key the repository by, so the user is sent to
                // LoginActivity first.
                Toast.makeText(this, "No hay sesión activa", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            // Inicializar repositorio con userId
            String userId = mAuth.getCurrentUser().getUid();
            // A repository failure finishes the activity here, because every later step uses
            // repository.
            try {
                repository = new PersonalRepository(getApplicationContext(), userId);
            } catch (Exception e) {
                Log.e(TAG, "Error al inicializar repository", e);
                Toast.makeText(this, "Error al inicializar la base de datos", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Views must come before the listeners and observers that use them. Any exception
            // thrown here, including the one from initViews, is caught below and finishes the
            // activity.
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
            personalContainer = findViewById(R.id.personalContainer);
            backButton = findViewById(R.id.backButton);
            addButton = findViewById(R.id.addPersonalButton);

            // Fails early on a missing view, so onCreate finishes the activity instead of a
            // listener or observer failing later.
            if (personalContainer == null || backButton == null || addButton == null) {
                throw new IllegalStateException("Error al inicializar las vistas");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar vistas", e);
            throw e;
        }
    }

    private void setupListeners() {
        backButton.setOnClickListener(v -> finish());
        addButton.setOnClickListener(v -> {
            startActivity(new Intent(this, RegistrarPersonalActivity.class));
        });
    }

    private void setupNetworkCallback() {
        try {
            connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            // onAvailable is called off the main thread, so the sync is posted to the UI thread.
            // It runs each time a network that matches the default request appears.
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
            repository.getIsSincronizando().observe(this, isSincronizando -> {
                try {
                    // While the repository reports true (a sync is running) the load waits. The
                    // first false then loads once, and later true/false changes do nothing.
                    if (!isSincronizando && isFirstLoad) {
                        repository.cargarDatosDeFirebase();
                        isFirstLoad = false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error al manejar estado de sincronización", e);
                }
            });

            // Each emission clears the container and inflates one card per record, so a null or
            // empty list leaves the screen blank.
            repository.getAllPersonal().observe(this, personalList -> {
                try {
                    personalContainer.removeAllViews();
                    if (personalList != null && !personalList.isEmpty()) {
                        for (Personal personal : personalList) {
                            addPersonalCard(personal);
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

    /**
     * The edit and delete buttons of each card capture that card's record.
     */
    private void addPersonalCard(Personal personal) {
        try {
            View cardView = LayoutInflater.from(this)
                .inflate(R.layout.item_personal, personalContainer, false);

            TextView nombreText = cardView.findViewById(R.id.nombreText);
            TextView funcionText = cardView.findViewById(R.id.funcionText);
            TextView tipoText = cardView.findViewById(R.id.tipoText);
            ImageView editButton = cardView.findViewById(R.id.editButton);
            ImageView deleteButton = cardView.findViewById(R.id.deleteButton);
            View expandableContent = cardView.findViewById(R.id.expandableContent);

            nombreText.setText(personal.getNombre());
            funcionText.setText(personal.getFuncion());
            tipoText.setText(personal.getTipo());

            Animation slideDown = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
            Animation slideUp = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

            // For example, with card A open, tapping B hides A and shows B. Tapping B again hides
            // it and clears lastExpandedView.
            cardView.setOnClickListener(v -> {
                try {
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

            editButton.setOnClickListener(v -> editarPersonal(personal));
            deleteButton.setOnClickListener(v -> confirmarEliminacion(personal));

            personalContainer.addView(cardView);
        } catch (Exception e) {
            Log.e(TAG, "Error al crear tarjeta de personal", e);
        }
    }

    /**
     * Opens the same screen used for adding, with modo_edicion set and the record's id and current
     * values passed as extras.
     */
    private void editarPersonal(Personal personal) {
        try {
            Intent intent = new Intent(this, RegistrarPersonalActivity.class);
            intent.putExtra("modo_edicion", true);
            intent.putExtra("personal_id", personal.getId());
            intent.putExtra("nombre", personal.getNombre());
            intent.putExtra("funcion", personal.getFuncion());
            intent.putExtra("tipo", personal.getTipo());
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error al iniciar edición", e);
            Toast.makeText(this, "Error al editar personal", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * eliminarPersonal only runs on the positive button. The negative button has no listener, so
     * it just closes the dialog.
     */
    private void confirmarEliminacion(Personal personal) {
        try {
            new AlertDialog.Builder(this)
                .setTitle("Eliminar Personal")
                .setMessage("¿Estás seguro de que deseas eliminar este registro?")
                .setPositiveButton("Eliminar", (dialog, which) -> eliminarPersonal(personal))
                .setNegativeButton("Cancelar", null)
                .show();
        } catch (Exception e) {
            Log.e(TAG, "Error al mostrar diálogo de confirmación", e);
        }
    }

    /**
     * No card is removed here; the list only changes when getAllPersonal emits again.
     */
    private void eliminarPersonal(Personal personal) {
        try {
            repository.eliminarPersonal(personal);
        } catch (Exception e) {
            Log.e(TAG, "Error al eliminar personal", e);
            Toast.makeText(this, "Error al eliminar personal", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * onResume also runs right after onCreate, while isFirstLoad is still true, so that first pass
     * skips the sync. Later resumes sync, such as returning from RegistrarPersonalActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!isFirstLoad) {
                repository.verificarYSincronizar();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error en onResume", e);
        }
    }

    /**
     * Unregisters the callback from setupNetworkCallback. The null checks cover a failed setup or
     * an onCreate that finished early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (connectivityManager != null && networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al desregistrar networkCallback", e);
        }
    }

    /**
     * Each bottom-navigation button starts a new activity without finishing this one.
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
