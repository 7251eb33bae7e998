/*
 * Signs a user in with Firebase Authentication from a phone number and a password. If a session
 * already exists, it goes straight to MenuActivity. Otherwise the login button trims both inputs
 * and checks them with validateInputs, then passes them to loginUser, which shows a progress
 * dialog while the asynchronous sign-in runs. On success it opens the menu and closes this screen;
 * on failure it shows a toast.
 */
package com.example.oficialmayabio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

public class LoginActivity extends AppCompatActivity {
    private EditText phoneInput, passwordInput;
    private Button loginButton;
    private FirebaseAuth mAuth;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inicializar Firebase y SharedPreferences
        mAuth = FirebaseAuth.getInstance();
        prefs = getSharedPreferences("MayaBioPrefs", MODE_PRIVATE);

        // Verificar si ya hay un usuario autenticado
        if (mAuth.getCurrentUser() != null) {
            startActivity(new Intent(LoginActivity.this, MenuActivity.class));
            finish();
            // Returning before setContentView means no views are inflated and the view fields stay
            // null, so any code that touches them must stay below this check.
            return;
        }

        setContentView(R.layout.activity_login);

        phoneInput = findViewById(R.id.phoneInput);
        passwordInput = findViewById(R.id.passwordInput);
        loginButton = findViewById(R.id.loginButton);
        TextView registerLink = findViewById(R.id.registerLink);

        loginButton.setOnClickListener(v -> {
            String phone = phoneInput.getText().toString().trim();
            // The password is trimmed too, so leading or trailing spaces typed in a password are
            // dropped before sign-in.
            String password = passwordInput.getText().toString().trim();

            if (validateInputs(phone, password)) {
                loginUser(phone, password);
            }
        });

        registerLink.setOnClickListener(v -> {
            startActivity(new Intent(LoginActivity.this, Registro.class));
        });
    }

    /**
     * Checks the phone first and stops at the first empty field, so with both fields empty only
     * the phone field shows an error.
     */
    private boolean validateInputs(String phone, String password) {
        if (phone.isEmpty()) {
            phoneInput.setError("Ingresa un número de teléfono");
            return false;
        }
        if (password.isEmpty()) {
            passwordInput.setError("Ingresa tu contraseña");
            return false;
        }
        return true;
    }

    private void loginUser(String phone, String password) {
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Iniciando sesión...");
        progress.show();

        // El teléfono se usa como parte de un correo sintético para Firebase Auth
        mAuth.signInWithEmailAndPassword(phone + "@usuarios-app.example", password)
                .addOnCompleteListener(task -> {
                    // Any unsuccessful task, whatever its cause, gets the same invalid-credentials
                    // toast.
                    if (task.isSuccessful()) {
                        startActivity(new Intent(LoginActivity.this, MenuActivity.class));
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this,
                                "Error: Credenciales inválidas",
                                Toast.LENGTH_SHORT).show();
                    }
                    // The dialog is dismissed after either branch, including after finish() on
                    // success.
                    progress.dismiss();
                });
    }
}
