/*
 * Collects a producer's profile, validates it and saves it to the Firebase Realtime Database under
 * the current user. The save button calls saveProfileData, which runs validateFields for empty
 * checks and then parses the area and plot count. It builds a UserProfile and writes it to
 * users/<uid>/profile. Only after that write succeeds does it set users/<uid>/datosCompletos to
 * true and move on to MenuActivity; a failed write keeps the user on this form with the error
 * shown.
 */
package com.example.oficialmayabio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.oficialmayabio.models.UserProfile;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class CompletarDatosActivity extends AppCompatActivity {
    private static final String TAG = "CompletarDatos";
    private FirebaseAuth mAuth;
    /**
     * A root reference; the child paths under it are built on each save.
     */
    private DatabaseReference mDatabase;

    // Campos de texto
    private EditText productorEditText;
    private EditText encargadoEditText;
    private EditText emailEditText;
    private EditText calleEditText;
    private EditText numeroEditText;
    private EditText coloniaEditText;
    private EditText alcaldiaEditText;
    private EditText cpEditText;
    private EditText superficieEditText;
    private EditText parcelasEditText;

    // Layouts (TextInputLayout)
    private TextInputLayout productorLayout;
    private TextInputLayout encargadoLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout calleLayout;
    private TextInputLayout numeroLayout;
    private TextInputLayout coloniaLayout;
    private TextInputLayout alcaldiaLayout;
    private TextInputLayout cpLayout;
    private TextInputLayout superficieLayout;
    private TextInputLayout parcelasLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completar_datos);

        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // Verificar si hay un usuario autenticado
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // With no signed-in user there is no uid to save under, so the screen sends the user to
        // login before the save button is wired.
        if (currentUser == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        initializeViews();

        Button guardarButton = findViewById(R.id.guardarButton);
        guardarButton.setOnClickListener(v -> saveProfileData());
    }

    private void initializeViews() {
        // Inicializar TextInputLayouts
        productorLayout = findViewById(R.id.productorLayout);
        encargadoLayout = findViewById(R.id.encargadoLayout);
        // The email pair uses the correo ids from the layout.
        emailLayout = findViewById(R.id.correoLayout);
        calleLayout = findViewById(R.id.calleLayout);
        numeroLayout = findViewById(R.id.numeroLayout);
        coloniaLayout = findViewById(R.id.coloniaLayout);
        alcaldiaLayout = findViewById(R.id.alcaldiaLayout);
        cpLayout = findViewById(R.id.cpLayout);
        superficieLayout = findViewById(R.id.superficieLayout);
        parcelasLayout = findViewById(R.id.parcelasLayout);

        // Inicializar campos de texto
        productorEditText = findViewById(R.id.productor_nombre);
        encargadoEditText = findViewById(R.id.encargado_nombre);
        emailEditText = findViewById(R.id.correo);
        calleEditText = findViewById(R.id.calle);
        numeroEditText = findViewById(R.id.numero);
        coloniaEditText = findViewById(R.id.colonia);
        alcaldiaEditText = findViewById(R.id.alcaldia);
        cpEditText = findViewById(R.id.cp);
        superficieEditText = findViewById(R.id.superficie);
        parcelasEditText = findViewById(R.id.num_parcelas);
    }

    /**
     * Checks every required field without stopping at the first failure, so all errors show at
     * once. Each field that passes has its error cleared, which removes messages left from an
     * earlier attempt. Email is not checked. Example: with productor and cp empty, those two
     * layouts show errors and the result is false.
     */
    private boolean validateFields() {
        boolean isValid = true;

        // Validar campos de texto básicos
        if (productorEditText.getText().toString().trim().isEmpty()) {
            productorLayout.setError("Campo requerido");
            isValid = false;
        } else {
            productorLayout.setError(null);
        }

        if (encargadoEditText.getText().toString().trim().isEmpty()) {
            encargadoLayout.setError("Campo requerido");
            isValid = false;
        } else {
            encargadoLayout.setError(null);
        }

        // Validar dirección
        if (calleEditText.getText().toString().trim().isEmpty()) {
            calleLayout.setError("Campo requerido");
            isValid = false;
        } else {
            calleLayout.setError(null);
        }

        if (numeroEditText.getText().toString().trim().isEmpty()) {
            numeroLayout.setError("Campo requerido");
            isValid = false;
        } else {
            numeroLayout.setError(null);
        }

        if (coloniaEditText.getText().toString().trim().isEmpty()) {
            coloniaLayout.setError("Campo requerido");
            isValid = false;
        } else {
            coloniaLayout.setError(null);
        }

        if (alcaldiaEditText.getText().toString().trim().isEmpty()) {
            alcaldiaLayout.setError("Campo requerido");
            isValid = false;
        } else {
            alcaldiaLayout.setError(null);
        }

        if (cpEditText.getText().toString().trim().isEmpty()) {
            cpLayout.setError("Campo requerido");
            isValid = false;
        } else {
            cpLayout.setError(null);
        }

        // Validar campos numéricos
        if (superficieEditText.getText().toString().trim().isEmpty()) {
            superficieLayout.setError("Campo requerido");
            isValid = false;
        } else {
            superficieLayout.setError(null);
        }

        if (parcelasEditText.getText().toString().trim().isEmpty()) {
            parcelasLayout.setError("Campo requerido");
            isValid = false;
        } else {
            parcelasLayout.setError(null);
        }

        return isValid;
    }

    /**
     * Validation, parsing and the session check all return early with a message, so the write only
     * starts when every step passes.
     */
    private void saveProfileData() {
        // Validar campos
        if (!validateFields()) {
            Toast.makeText(this, "Por favor, completa los campos requeridos",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            String productorName = productorEditText.getText().toString().trim();
            String encargadoName = encargadoEditText.getText().toString().trim();
            String email = emailEditText.getText().toString().trim();
            String calle = calleEditText.getText().toString().trim();
            String numero = numeroEditText.getText().toString().trim();
            String colonia = coloniaEditText.getText().toString().trim();
            String alcaldia = alcaldiaEditText.getText().toString().trim();
            String cp = cpEditText.getText().toString().trim();

            // Convertir valores numéricos
            String superficieStr = superficieEditText.getText().toString().trim();
            String parcelasStr = parcelasEditText.getText().toString().trim();

            // Example: superficie "2.5" with parcelas "3" passes. Parcelas "3.0" throws
            // NumberFormatException, because parseInt accepts only whole numbers, and "0" in
            // either field is rejected by the positivity check.
            double superficie;
            int parcelas;
            try {
                superficie = Double.parseDouble(superficieStr);
                parcelas = Integer.parseInt(parcelasStr);

                // Validar valores positivos
                if (superficie <= 0 || parcelas <= 0) {
                    Toast.makeText(this, "Los valores numéricos deben ser mayores a 0",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Por favor, ingresa valores numéricos válidos",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // The user is read again at save time, since the session may have ended after
            // onCreate.
            FirebaseUser currentUser = mAuth.getCurrentUser();
            if (currentUser == null) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            String userId = currentUser.getUid();
            final String userIdRef = userId;

            // Argument order must match the UserProfile constructor; the uid is stored inside the
            // profile as well as in its path.
            UserProfile userProfile = new UserProfile(
                    userId,
                    productorName,
                    encargadoName,
                    email,
                    calle,
                    numero,
                    colonia,
                    alcaldia,
                    cp,
                    superficie,
                    parcelas
            );

            // Shown before the write starts and dismissed in both the success listener and the
            // failure listener.
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage("Guardando datos...");
            progress.show();

            mDatabase.child("users").child(userIdRef)
                    .child("profile")
                    .setValue(userProfile)
                    .addOnSuccessListener(aVoid -> {
                        progress.dismiss();
                        // This flag is written only after the profile write succeeds, and its own
                        // result is not awaited before moving on to the menu.
                        mDatabase.child("users").child(userIdRef)
                                .child("datosCompletos")
                                .setValue(true);

                        Toast.makeText(this, "Datos guardados correctamente",
                                Toast.LENGTH_SHORT).show();
                        // finish removes this form from the back stack, so pressing back from the
                        // menu does not return here.
                        startActivity(new Intent(this, MenuActivity.class));
                        finish();
                    })
                    .addOnFailureListener(e -> {
                        progress.dismiss();
                        Toast.makeText(this, "Error al guardar datos: " + e.getMessage(),
                                Toast.LENGTH_LONG).show();
                    });
        } catch (Exception e) {
            Log.e(TAG, "Error general", e);
            Toast.makeText(this, "Error inesperado: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }
}
