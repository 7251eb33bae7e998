/*
 * Lists the signed-in user's crops as expandable cards showing variety, agroecological hectares
 * and three yearly figures, with add, edit and delete actions. After the session check, onCreate
 * builds a CultivoRepository for the user's uid. It then finds views, attaches listeners,
 * registers a connectivity callback, subscribes to the repository's LiveData and sets the bottom
 * navigation. The sync-state LiveData starts a single Firebase load, and each emission of the crop
 * list replaces all cards. Further syncs run when a network appears and on resume after that first
 * load.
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

import com.example.oficialmayabio.models.Cultivo;
import com.example.oficialmayabio.repository.CultivoRepository;
import com.google.firebase.auth.FirebaseAuth;

public class Cultivos extends AppCompatActivity {
    private static final String TAG = "CultivosActivity";
    private LinearLayout cultivosContainer;
    private ImageView backButton, addButton, homehome, pedidos, irfechassiembra;
    /**
     * Expandable section of the card that is currently open, or null; all card listeners share it
     * so that only one card is expanded at a time.
     */
    private View lastExpandedView = null;
    private CultivoRepository repository;
    private ConnectivityManager connectivityManager;
    /**
     * Held so onDestroy can unregister exactly this callback.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * True until the first Firebase load is requested; onResume and the sync-state observer both
     * read it.
     */
    private boolean isFirstLoad = true;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_cultivos);

            // Inicializar Firebase Auth
            mAuth = FirebaseAuth.getInstance();

            // Verificar si hay un usuario logueado
            if (mAuth.getCurrentUser() == null) {
                // Leaves for the login screen, and the return skips the repository and view setup,
                // which need a uid.
                Toast.makeText(this, "No hay sesión activa", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            // Obtener el ID del usuario actual
            String userId = mAuth.getCurrentUser().getUid();

            // Inicializar el repository con el ID del usuario
            try {
                // Every later step reads from the repository, so a failure here closes the screen
                // with its own message.
                repository = new CultivoRepository(getApplicationContext(), userId);
            } catch (Exception e) {
                Log.e(TAG, "Error al inicializar repository", e);
                Toast.makeText(this, "Error al inicializar la base de datos", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Views must exist before listeners and the list observer use them. setupBottomNav
            // runs last, so its listeners are the ones that stay. initViews rethrows, which sends
            // a missing view to the outer catch and finishes the activity.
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
            cultivosContainer = findViewById(R.id.cultivosContainer);
            backButton = findViewById(R.id.backButton);
            addButton = findViewById(R.id.addButton);
            homehome = findViewById(R.id.homehome);
            pedidos = findViewById(R.id.pedidos);
            irfechassiembra = findViewById(R.id.irfechassiembra);

            // Only the container and the back and add buttons are required; the rethrow below
            // stops onCreate from going on without them.
            if (cultivosContainer == null || backButton == null || addButton == null) {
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

            // The screen stays open, so returning from the form triggers onResume and a sync.
            addButton.setOnClickListener(v -> {
                Intent intent = new Intent(this, RegistrarCultivos.class);
                startActivity(intent);
            });

            // setupBottomNav later sets a listener on this same view that does not finish, and it
            // replaces this one.
            homehome.setOnClickListener(v -> {
                Intent intent = new Intent(this, MenuActivity.class);
                startActivity(intent);
                finish();
            });

            // setupBottomNav also replaces this handler, and the irfechassiembra one below, with
            // navigation listeners.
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
            // ConnectivityManager calls onAvailable off the UI thread, possibly right after
            // registration if a matching network already exists, so the sync call is posted back
            // with runOnUiThread.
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
            // Observar el estado de sincronización
            repository.getIsSincronizando().observe(this, isSincronizando -> {
                try {
                    if (!isSincronizando && isFirstLoad) {
                        // Si no está sincronizando y es la primera carga, cargar datos de Firebase
                        repository.cargarDatosDeFirebase();
                        // Cleared right after the request, so later false sync states do not start
                        // another Firebase load.
                        isFirstLoad = false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error al manejar estado de sincronización", e);
                }
            });

            // Observar cambios en los cultivos
            repository.getAllCultivos().observe(this, cultivos -> {
                try {
                    // All cards are dropped before the new list is drawn, so a null or empty list
                    // leaves an empty container.
                    cultivosContainer.removeAllViews();
                    if (cultivos != null && !cultivos.isEmpty()) {
                        for (Cultivo cultivo : cultivos) {
                            addCultivoCard(cultivo);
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

    private void addCultivoCard(Cultivo cultivo) {
        try {
            // Inflated with attachToRoot false so the container's layout params apply. The card is
            // added only after every field and listener is set, so an exception leaves no
            // half-built card.
            View cardView = LayoutInflater.from(this).inflate(R.layout.item_cultivos, cultivosContainer, false);

            TextView cultivoText = cardView.findViewById(R.id.cultivoText);
            TextView variedadText = cardView.findViewById(R.id.variedadText);
            TextView agroecologicoText = cardView.findViewById(R.id.agroecologicoText);
            TextView primerAnioText = cardView.findViewById(R.id.primerAnioText);
            TextView segundoAnioText = cardView.findViewById(R.id.segundoAnioText);
            TextView tercerAnioText = cardView.findViewById(R.id.tercerAnioText);

            ImageView editButton = cardView.findViewById(R.id.editButton);
            ImageView deleteButton = cardView.findViewById(R.id.deleteButton);
            View expandableContent = cardView.findViewById(R.id.expandableContent);

            cultivoText.setText(cultivo.getProductoCultivo());
            variedadText.setText(cultivo.getVariedad());
            // Formats with two decimals in the default locale, e.g. 3 shows as "3.00 hectáreas";
            // the yearly values below use the same pattern without a unit.
            agroecologicoText.setText(String.format("%.2f hectáreas", cultivo.getHectareasAgroecologico()));
            primerAnioText.setText(String.format("%.2f", cultivo.getPrimerAnio()));
            segundoAnioText.setText(String.format("%.2f", cultivo.getSegundoAnio()));
            tercerAnioText.setText(String.format("%.2f", cultivo.getTercerAnio()));

            Animation slideDown = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
            Animation slideUp = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

            cardView.setOnClickListener(v -> {
                try {
                    // One open card at a time. Example: with card A open, tapping B hides A, shows
                    // B and stores B's section. Tapping B again hides it and resets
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
                        // Visibility is set before the slide-in so the animation has a visible
                        // view to draw.
                        expandableContent.setVisibility(View.VISIBLE);
                        expandableContent.startAnimation(slideDown);
                        lastExpandedView = expandableContent;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error al expandir/colapsar tarjeta", e);
                }
            });

            editButton.setOnClickListener(v -> editarCultivo(cultivo));
            deleteButton.setOnClickListener(v -> confirmarEliminacion(cultivo));

            cultivosContainer.addView(cardView);
        } catch (Exception e) {
            Log.e(TAG, "Error al crear tarjeta de cultivo", e);
        }
    }

    private void editarCultivo(Cultivo cultivo) {
        try {
            // Opens the same registration screen used for adding, but with the edit flag and this
            // crop's id as extras.
            Intent intent = new Intent(this, RegistrarCultivos.class);
            intent.putExtra("cultivo_id", cultivo.getId());
            intent.putExtra("modo_edicion", true);
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Error al iniciar edición", e);
            Toast.makeText(this, "Error al editar cultivo", Toast.LENGTH_SHORT).show();
        }
    }

    private void confirmarEliminacion(Cultivo cultivo) {
        try {
            // Deletion happens only through the positive button; a null negative listener simply
            // dismisses the dialog.
            new AlertDialog.Builder(this)
                    .setTitle("Eliminar Cultivo")
                    .setMessage("¿Estás seguro de que deseas eliminar este cultivo?")
                    .setPositiveButton("Eliminar", (dialog, which) -> eliminarCultivo(cultivo))
                    .setNegativeButton("Cancelar", null)
                    .show();
        } catch (Exception e) {
            Log.e(TAG, "Error al mostrar diálogo de confirmación", e);
        }
    }

    private void eliminarCultivo(Cultivo cultivo) {
        try {
            // The card is not removed here; the list changes only when getAllCultivos emits again.
            repository.eliminarCultivo(cultivo);
        } catch (Exception e) {
            Log.e(TAG, "Error al eliminar cultivo", e);
            Toast.makeText(this, "Error al eliminar cultivo", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // No sync while isFirstLoad is true, so the first load stays with the sync-state
            // observer.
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
            // Both may be null when onCreate returned early, such as when no user is signed in, so
            // they are checked before unregistering.
            if (connectivityManager != null && networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al desregistrar networkCallback", e);
        }
    }

    private void setupBottomNav() {
        // Runs after setupListeners and replaces the listeners set there on these three views. It
        // has no try block, so a missing view throws into onCreate's catch, which finishes the
        // activity.
        findViewById(R.id.homehome).setOnClickListener(
                v -> startActivity(new Intent(this, MenuActivity.class)));
        findViewById(R.id.pedidos).setOnClickListener(
                v -> startActivity(new Intent(this, OrdenPedidos.class)));
        findViewById(R.id.irfechassiembra).setOnClickListener(
                v -> startActivity(new Intent(this, FechasSiembra.class)));
    }
}
