/*
 * Signs up a new user with a phone number and password. The phone becomes the local part of a
 * synthetic email for Firebase Auth email/password sign-up. On success, a profile node keyed by
 * the new UID is written to Realtime Database, and the user moves on to CompletarDatosActivity.
 * The click handler validates both fields first and only then starts the asynchronous
 * registration, whose completion listener dismisses the progress dialog on both outcomes.
 */
package com.example.oficialmayabio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class Registro extends AppCompatActivity {

    private TextInputLayout phoneLayout;
    private TextInputLayout passwordLayout;
    private EditText phoneInput;
    private EditText passwordInput;
    private Button registerButton;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro);

        // Inicializar Firebase Auth y Database
        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();

        initializeViews();

        registerButton.setOnClickListener(v -> {
            String phone = phoneInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();

            // Registration runs only when both checks pass.
            if (validateInputs(phone, password)) {
                registerUser(phone, password);
            }
        });
    }

    private void initializeViews() {
        phoneLayout = findViewById(R.id.phoneLayout);
        passwordLayout = findViewById(R.id.passwordLayout);
        phoneInput = findViewById(R.id.phoneInput);
        passwordInput = findViewById(R.id.passwordInput);
        registerButton = findViewById(R.id.registerButton);
    }

    private boolean validateInputs(String phone, String password) {
        // Both fields are checked without stopping early, so both error messages can show at once.
        boolean isValid = true;

        if (phone.isEmpty()) {
            phoneLayout.setError("Ingresa un número de teléfono");
            isValid = false;
        } else {
            phoneLayout.setError(null);
        }

        // Length is counted after trimming, so a password typed as "12345 " with a trailing space
        // counts 5 characters and fails.
        if (password.isEmpty() || password.length() < 6) {
            passwordLayout.setError("La contraseña debe tener al menos 6 caracteres");
            isValid = false;
        } else {
            passwordLayout.setError(null);
        }

        return isValid;
    }

    private void registerUser(String phone, String password) {
        // Mostrar progreso
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Registrando usuario...");
        progress.show();

        // El teléfono se usa como parte de un correo sintético para Firebase Auth
        mAuth.createUserWithEmailAndPassword(phone + "@usuarios-app.example", password)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // After a successful createUserWithEmailAndPassword the new account is the
                        // current user, so its UID keys the database entry.
                        String userId = mAuth.getCurrentUser().getUid();

                        // Crear usuario en Realtime Database
                        User user = new User(phone);
                        mDatabase.child("users").child(userId).setValue(user);
                        // Writes datosCompletos as false under the same user node. The next screen
                        // opens without waiting for either write to complete.
                        mDatabase.child("users").child(userId).child("datosCompletos").setValue(false);

                        progress.dismiss();

                        startActivity(new Intent(this, CompletarDatosActivity.class));
                        finish();
                    } else {
                        // The dialog is dismissed on failure as well, so the form becomes usable
                        // again for another attempt.
                        progress.dismiss();
                        Toast.makeText(this, "Error al registrar: " + task.getException().getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // Clase para el modelo de usuario
    private static class User {
        /**
         * Public fields and the no-argument constructor let Firebase map this class to and from
         * the database node.
         */
        public String phone;
        public boolean datosCompletos;

        public User(String phone) {
            this.phone = phone;
            this.datosCompletos = false;
        }

        public User() {
        } // Constructor vacío requerido para Firebase
    }
}
