package com.example.oficialmayabio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    /**
     * Splash delay in milliseconds: 3000 ms, three seconds before navigating.
     */
    private static final int SPLASH_TIME = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);

            // Runs on the main looper, so navigation starts from the main thread. Any exception
            // there falls back to LoginActivity rather than leaving the splash on screen.
            handler.postDelayed(() -> {
                try {
                    navigateToNextScreen();
                } catch (Exception e) {
                    Log.e(TAG, "Error en la navegación: ", e);
                    // Fallback en caso de error
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }
            }, SPLASH_TIME);

        } catch (Exception e) {
            Log.e(TAG, "Error en onCreate: ", e);
            finish(); // Cerrar la actividad en caso de error fatal
        }
    }

    private void navigateToNextScreen() {
        try {
            SharedPreferences prefs = getSharedPreferences("MayaBioPrefs", Context.MODE_PRIVATE);
            // A missing "firstTime" key reads as true, so a fresh install goes to onboarding.
            // OnboardingActivity writes false under the same key in the same "MayaBioPrefs" file.
            boolean isFirstTime = prefs.getBoolean("firstTime", true);

            Intent intent;

            if (isFirstTime) {
                // Si es primera vez, enviar al Onboarding
                Log.d(TAG, "Primera vez - Iniciando Onboarding");
                intent = new Intent(this, OnboardingActivity.class);
            } else {
                // Si no es primera vez, enviar al Login
                Log.d(TAG, "No es primera vez - Iniciando Login");
                intent = new Intent(this, LoginActivity.class);
            }

            // Agregar flags para evitar volver a Main con el botón atrás
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(intent);
            finish();

        } catch (Exception e) {
            Log.e(TAG, "Error en navigateToNextScreen: ", e);
            // Mostrar error al usuario y redirigir
            Toast.makeText(this, "Error al iniciar la aplicación", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // A splash left before its delay opens no screen afterwards.
            handler.removeCallbacksAndMessages(null);
            super.onDestroy();
        } catch (Exception e) {
            Log.e(TAG, "Error en onDestroy: ", e);
        }
    }
}
