/*
 * Shows the signed-in user's profile, read once from the Firebase Realtime Database node
 * users/{uid}/profile, and lets the user edit it. onCreate must run initFirebase before the auth
 * check, the auth check sets userId, and both must come before loadUserData, which fills the text
 * views through displayUserData. Editing runs the other way: construirPerfilActual parses the
 * displayed text back into a UserProfile, EditProfileDialog edits it, and saveChanges overwrites
 * the node and reloads. The view texts are the state shared by display and edit, so every format
 * written in displayUserData must stay readable by procesarDireccion and the extraer methods.
 */
package com.example.oficialmayabio;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.oficialmayabio.models.UserProfile;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Locale;

public class PerfilActivity extends AppCompatActivity {
    private static final String TAG = "PerfilActivity";
    
    // Vistas
    private TextView productorText;
    private TextView encargadoText;
    private TextView emailText;
    private TextView direccionCompleta;
    private TextView cpText;
    private TextView superficieText;
    private TextView numParcelasText;
    private ImageView backButton;
    private ImageView editButton;
    
    // Firebase
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    private String userId;

    /**
     * Holds the four address fields split out of the displayed address line. The constructor turns
     * any null into an empty string, so the rebuilt UserProfile never gets a null address field.
     */
    private static class DireccionData {
        final String calle;
        final String numero;
        final String colonia;
        final String alcaldia;
        
        DireccionData(String calle, String numero, String colonia, String alcaldia) {
            this.calle = calle != null ? calle : "";
            this.numero = numero != null ? numero : "";
            this.colonia = colonia != null ? colonia : "";
            this.alcaldia = alcaldia != null ? alcaldia : "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil);

        // Any exception from setup lands here, including the RuntimeException that initViews
        // wraps, and is shown as a toast while the activity stays open.
        try {
            Log.d(TAG, "Iniciando PerfilActivity");
            initFirebase();
            
            // When there is no user, isUserAuthenticated has already called finish(). finish()
            // does not stop this method, so this check is what skips the views, the listeners and
            // the read.
            if (isUserAuthenticated()) {
                initViews();
                setupListeners();
                loadUserData();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error en onCreate", e);
            handleError("Error al iniciar la aplicación", e);
        }
    }

    /**
     * Stores the user's uid in userId, which every database path in this class uses. Returns false
     * after finishing the activity when nobody is signed in.
     */
    private boolean isUserAuthenticated() {
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser == null) {
            Log.e(TAG, "No hay usuario autenticado");
            Toast.makeText(this, "No hay sesión activa", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
        userId = currentUser.getUid();
        return true;
    }

    private void initFirebase() {
        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        Log.d(TAG, "Firebase inicializado correctamente");
    }

    /**
     * A layout id that is missing gives a null field, not an exception. setTextSafely and
     * getTextFromView skip such nulls, while setupListeners fails on a null button and reports it
     * through handleError.
     */
    private void initViews() {
        try {
            productorText = findViewById(R.id.productorText);
            encargadoText = findViewById(R.id.encargadoText);
            emailText = findViewById(R.id.emailText);
            direccionCompleta = findViewById(R.id.direccionCompleta);
            cpText = findViewById(R.id.cpText);
            superficieText = findViewById(R.id.superficieText);
            numParcelasText = findViewById(R.id.numParcelasText);
            backButton = findViewById(R.id.backButton);
            editButton = findViewById(R.id.editButton);
            
            Log.d(TAG, "Vistas inicializadas correctamente");
        } catch (Exception e) {
            throw new RuntimeException("Error al inicializar vistas", e);
        }
    }

    private void setupListeners() {
        try {
            backButton.setOnClickListener(v -> finish());
            editButton.setOnClickListener(v -> startEditing());
            Log.d(TAG, "Listeners configurados correctamente");
        } catch (Exception e) {
            Log.e(TAG, "Error al configurar listeners", e);
            handleError("Error al configurar la interfaz", e);
        }
    }

    /**
     * Reads the profile once, with no live updates, so the screen only changes when this method
     * runs again, as saveChanges makes it do after a write.
     */
    private void loadUserData() {
        showLoading(true);
        
        mDatabase.child("users")
            .child(userId)
            .child("profile")
            .addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    try {
                        showLoading(false);
                        
                        // A missing node and a node that maps to null get different messages: the
                        // first is reported directly, the second throws into the catch below and
                        // shows "Error al cargar el perfil".
                        if (dataSnapshot.exists()) {
                            UserProfile profile = dataSnapshot.getValue(UserProfile.class);
                            if (profile != null) {
                                displayUserData(profile);
                            } else {
                                throw new Exception("El perfil está vacío");
                            }
                        } else {
                            handleError("No se encontró información del perfil", null);
                        }
                    } catch (Exception e) {
                        handleError("Error al cargar el perfil", e);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    showLoading(false);
                    handleError("Error al acceder a la base de datos", 
                              databaseError.toException());
                }
            });
    }

    /**
     * Writes each field in the text format that construirPerfilActual parses back. For example, a
     * superficie of 3.14159 is shown as "3.14 hectáreas", so editing and saving stores 3.14.
     */
    private void displayUserData(UserProfile profile) {
        try {
            // Mostrar datos básicos
            setTextSafely(productorText, profile.getProductorName());
            setTextSafely(encargadoText, profile.getEncargadoName());
            setTextSafely(emailText, profile.getEmail());
            
            // Mostrar dirección formateada
            String direccion = formatearDireccion(profile);
            setTextSafely(direccionCompleta, direccion);
            
            // A null postal code still shows the "C.P. " prefix with nothing after it, and
            // construirPerfilActual strips that back to an empty string.
            setTextSafely(cpText, "C.P. "
                    + (profile.getCodigoPostal() != null ? profile.getCodigoPostal() : ""));
            // Always a dot, which extraerSuperficie parses back. The " hectáreas" suffix is
            // removed again by extraerSuperficie.
            setTextSafely(superficieText, 
                        String.format(Locale.US, "%.2f hectáreas", profile.getSuperficieTotal()));
            setTextSafely(numParcelasText, 
                        String.valueOf(profile.getNumeroParcelas()));
            
            Log.d(TAG, "Datos mostrados correctamente");
        } catch (Exception e) {
            handleError("Error al mostrar los datos", e);
        }
    }

    /**
     * If rebuilding the profile fails, construirPerfilActual only logs it and returns null, so the
     * tap has no visible effect.
     */
    private void startEditing() {
        try {
            UserProfile currentProfile = construirPerfilActual();
            if (currentProfile != null) {
                mostrarDialogoEdicion(currentProfile);
            }
        } catch (Exception e) {
            handleError("Error al preparar la edición", e);
        }
    }

    /**
     * Builds the profile from what the screen shows, not from the database, so each value is only
     * as exact as its display. The postal code "C.P. 06000" becomes "06000", and the second
     * replace also handles a prefix without the final dot. A failed parse falls back to empty
     * strings or zero instead of stopping the build.
     */
    private UserProfile construirPerfilActual() {
        try {
            // Obtener y procesar la dirección
            String direccionTexto = getTextFromView(direccionCompleta);
            DireccionData direccionData = procesarDireccion(direccionTexto);
            
            // Obtener código postal sin "C.P. "
            String cpTexto = getTextFromView(cpText).replace("C.P.", "").replace("C.P", "").trim();
            
            // Obtener superficie sin "hectáreas"
            double superficie = extraerSuperficie(getTextFromView(superficieText));
            
            // Obtener número de parcelas
            int numParcelas = extraerNumeroParcelas(getTextFromView(numParcelasText));
            
            return new UserProfile(
                userId,
                getTextFromView(productorText),
                getTextFromView(encargadoText),
                getTextFromView(emailText),
                direccionData.calle,
                direccionData.numero,
                direccionData.colonia,
                direccionData.alcaldia,
                cpTexto,
                superficie,
                numParcelas
            );
        } catch (Exception e) {
            Log.e(TAG, "Error al construir perfil actual", e);
            return null;
        }
    }

    /**
     * The dialog passes the edited profile to saveChanges through its save listener.
     */
    private void mostrarDialogoEdicion(UserProfile profile) {
        EditProfileDialog dialog = new EditProfileDialog(this, profile);
        dialog.setOnSaveListener(this::saveChanges);
        dialog.show();
        Log.d(TAG, "Diálogo de edición mostrado");
    }

    /**
     * Reverses formatearDireccion: "Reforma 222, Juárez, Cuauhtémoc" gives calle "Reforma", numero
     * "222", colonia "Juárez" and alcaldia "Cuauhtémoc". Text with fewer than three
     * comma-separated parts gives four empty fields, and any parts after the third are ignored.
     */
    private DireccionData procesarDireccion(String direccionCompleta) {
        try {
            if (direccionCompleta == null || direccionCompleta.trim().isEmpty()) {
                return new DireccionData("", "", "", "");
            }

            // Dividir la dirección en partes principales usando la coma; an empty alcaldía is kept
            // as an empty last part.
            String[] partes = direccionCompleta.split(",", -1);
            
            if (partes.length < 3) {
                return new DireccionData("", "", "", "");
            }

            // Procesar la primera parte (calle y número)
            // The number is the last word when it holds a digit, e.g. "5 de Mayo 12B".
            String[] calleNumeroPartes = partes[0].trim().split("\\s+(?=\\S*\\d\\S*$)");
            // The lookahead only matches whitespace followed by one final token that holds a
            // digit, so the split happens at most once. A street with no such token keeps all its
            // text as calle, and numero stays empty.
            String calle = calleNumeroPartes.length > 0 ? calleNumeroPartes[0].trim() : "";
            String numero = calleNumeroPartes.length > 1 ? calleNumeroPartes[1].trim() : "";

            // Obtener colonia y alcaldía de las siguientes partes
            String colonia = partes[1].trim();
            String alcaldia = partes[2].trim();

            return new DireccionData(calle, numero, colonia, alcaldia);
        } catch (Exception e) {
            Log.e(TAG, "Error procesando dirección", e);
            return new DireccionData("", "", "", "");
        }
    }

    /**
     * Joins the fields as "calle numero, colonia, alcaldia". String.valueOf turns a null field
     * into the text "null", which is then removed, and a double space is collapsed. For example, a
     * null numero gives "Reforma , Juárez, Cuauhtémoc", and procesarDireccion still reads that
     * back with an empty numero. The two commas are always present.
     */
    private String formatearDireccion(UserProfile profile) {
        return String.format("%s %s, %s, %s",
            String.valueOf(profile.getCalle()).trim(),
            String.valueOf(profile.getNumero()).trim(),
            String.valueOf(profile.getColonia()).trim(),
            String.valueOf(profile.getAlcaldia()).trim())
            .replace("null", "")
            .replace("  ", " ")
            .trim();
    }

    /**
     * setValue replaces the whole profile node with the edited object. On success the profile is
     * read again, so the screen shows what was stored.
     */
    private void saveChanges(UserProfile newProfile) {
        showLoading(true);
        
        mDatabase.child("users")
                .child(userId)
                .child("profile")
                .setValue(newProfile)
                .addOnSuccessListener(aVoid -> {
                    showLoading(false);
                    Toast.makeText(this, "Datos actualizados correctamente", 
                                 Toast.LENGTH_SHORT).show();
                    loadUserData(); // Recargar datos
                })
                .addOnFailureListener(e -> {
                    showLoading(false);
                    handleError("Error al guardar los cambios", e);
                });
    }

    // Métodos de utilidad
    private void showLoading(boolean show) {
        // Sin indicador de carga
    }

    /**
     * Logs with the throwable, which is null in the missing-profile case, and shows the message as
     * a long toast.
     */
    private void handleError(String message, Throwable error) {
        Log.e(TAG, message, error);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private String getTextFromView(TextView view) {
        return view != null ? view.getText().toString().trim() : "";
    }

    private void setTextSafely(TextView view, String text) {
        if (view != null) {
            view.setText(text != null ? text : "");
        }
    }

    /**
     * "12.50 hectáreas" parses to 12.5. Any text that still fails to parse gives 0.0.
     */
    private double extraerSuperficie(String texto) {
        try {
            return Double.parseDouble(texto.replace("hectáreas", "")
                                         .replace("hectárea", "")
                                         .trim());
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Empty or non-numeric text gives 0, so a blank field is saved as zero parcels.
     */
    private int extraerNumeroParcelas(String texto) {
        try {
            return Integer.parseInt(texto.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
