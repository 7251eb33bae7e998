/*
 * Activity for creating or editing a yearly summary of one product's total produced and total
 * sold. After confirming a signed-in user, onCreate creates a ResumenAnualRepository for that uid
 * and binds the views. It switches to edit mode when the intent's modo_edicion flag is true, then
 * wires the buttons and observes the repository's loading state. validarDatos checks the three
 * fields before guardarResumen parses them again, builds a ResumenAnual and hands it to the
 * repository. The activity finishes when the observer sees loading end while a save is pending;
 * setup failures are logged, shown as a toast and also finish it.
 */
package com.example.oficialmayabio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.oficialmayabio.models.ResumenAnual;
import com.example.oficialmayabio.repository.ResumenAnualRepository;
import com.google.firebase.auth.FirebaseAuth;

public class RegistroResumenVenta extends AppCompatActivity {
    private static final String TAG = "RegistroResumenVenta";
    private EditText nombreProducto, totalProducido, totalVendido;
    private ImageView backButton;
    private Button guardarButton;
    private TextView titleText;
    private FirebaseAuth mAuth;
    /**
     * Taken directly from the modo_edicion extra; when true, the resumen_id extra supplies
     * resumenId.
     */
    private boolean modoEdicion = false;
    /**
     * Holds the edited summary's id, or a time-based id generated at save time for a new entry.
     */
    private String resumenId;
    private ResumenAnualRepository repository;
    /**
     * Set before the repository call and cleared by the observer or by a failed save; it stops
     * double submits and tells the observer to close the screen.
     */
    private boolean isGuardando = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_registro_resumen_venta);

            mAuth = FirebaseAuth.getInstance();
            if (mAuth.getCurrentUser() == null) {
                Toast.makeText(this, "No hay sesión activa", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            String userId = mAuth.getCurrentUser().getUid();
            repository = new ResumenAnualRepository(getApplicationContext(), userId);

            initViews();
            checkEditMode();
            setupListeners();
            observarEstadoGuardado();

        } catch (Exception e) {
            Log.e(TAG, "Error en onCreate", e);
            Toast.makeText(this, "Error al iniciar: " + e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void initViews() {
        try {
            nombreProducto = findViewById(R.id.nombreProducto);
            totalProducido = findViewById(R.id.totalProducido);
            totalVendido = findViewById(R.id.totalVendido);
            backButton = findViewById(R.id.backButton);
            guardarButton = findViewById(R.id.guardarButton);
            titleText = findViewById(R.id.titleText);
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar vistas", e);
            throw e;
        }
    }

    private void checkEditMode() {
        try {
            Intent intent = getIntent();
            // Only the modo_edicion extra is checked here; resumen_id is read as-is without its
            // own presence test.
            modoEdicion = intent.getBooleanExtra("modo_edicion", false);

            if (modoEdicion) {
                resumenId = intent.getStringExtra("resumen_id");
                cargarDatosResumen();
                // Title and button switch to edit labels even when cargarDatosResumen finds no
                // matching summary.
                titleText.setText("Editar Resumen Anual");
                guardarButton.setText("Actualizar");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al verificar modo edición", e);
            Toast.makeText(this, "Error al cargar datos para editar", Toast.LENGTH_SHORT).show();
        }
    }

    private void cargarDatosResumen() {
        try {
            ResumenAnual resumen = repository.getResumenById(resumenId);
            if (resumen != null) {
                nombreProducto.setText(resumen.getNombreProducto());
                // Totals are shown with the default double text, e.g. 150 appears as 150.0.
                totalProducido.setText(String.valueOf(resumen.getTotalProducido()));
                totalVendido.setText(String.valueOf(resumen.getTotalVendido()));
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al cargar datos del resumen", e);
            Toast.makeText(this, "Error al cargar datos", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupListeners() {
        backButton.setOnClickListener(v -> finish());
        guardarButton.setOnClickListener(v -> guardarResumen());
    }

    private void observarEstadoGuardado() {
        repository.getIsLoading().observe(this, isLoading -> {
            try {
                guardarButton.setEnabled(!isLoading);
                if (!isLoading && isGuardando) {
                    isGuardando = false;
                    finish();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error en observer de estado", e);
            }
        });
    }

    /**
     * Returns false after a toast for the first failing rule: empty name, empty totals, unparsable
     * numbers, a negative total, or sold above produced. For example, produced 100 with sold 120
     * fails, 100 with 100 passes, and zero for both passes.
     */
    private boolean validarDatos() {
        String nombre = nombreProducto.getText().toString().trim();
        String producido = totalProducido.getText().toString().trim();
        String vendido = totalVendido.getText().toString().trim();

        if (nombre.isEmpty()) {
            mostrarError("Por favor ingresa el nombre del producto");
            return false;
        }

        if (producido.isEmpty()) {
            mostrarError("Por favor ingresa el total producido");
            return false;
        }

        if (vendido.isEmpty()) {
            mostrarError("Por favor ingresa el total vendido");
            return false;
        }

        try {
            // Both values are parsed before any range check, so text like "abc" in either field
            // goes straight to the numeric-values message.
            double totalP = Double.parseDouble(producido);
            double totalV = Double.parseDouble(vendido);

            if (totalP < 0 || totalV < 0) {
                mostrarError("Los valores no pueden ser negativos");
                return false;
            }

            if (totalV > totalP) {
                mostrarError("El total vendido no puede ser mayor al total producido");
                return false;
            }

            return true;
        } catch (NumberFormatException e) {
            mostrarError("Por favor ingresa valores numéricos válidos");
            return false;
        }
    }

    private void guardarResumen() {
        // Repeat taps are ignored while a save is pending.
        if (isGuardando) return;

        try {
            if (!validarDatos()) {
                return;
            }

            String nombre = nombreProducto.getText().toString().trim();
            // Parsing succeeds here because validarDatos has just accepted the same trimmed text.
            double producido = Double.parseDouble(totalProducido.getText().toString().trim());
            double vendido = Double.parseDouble(totalVendido.getText().toString().trim());

            if (!modoEdicion) {
                // A new summary gets the current epoch milliseconds as a decimal string id; edits
                // keep the intent's id.
                resumenId = String.valueOf(System.currentTimeMillis());
            }

            ResumenAnual resumen = new ResumenAnual(
                    resumenId,
                    nombre,
                    producido,
                    vendido,
                    mAuth.getCurrentUser().getUid()
            );

            // The flag and disabled button are set before handing off, so a second tap cannot
            // start another save.
            isGuardando = true;
            guardarButton.setEnabled(false);
            repository.guardarResumen(resumen);

        } catch (Exception e) {
            // Clears the pending state so the user can correct the input and retry.
            isGuardando = false;
            guardarButton.setEnabled(true);
            Log.e(TAG, "Error al guardar resumen", e);
            mostrarError("Error al guardar: " + e.getMessage());
        }
    }

    private void mostrarError(String mensaje) {
        Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // If onCreate returned before repository was assigned, this call throws and the catch
            // only logs it.
            repository.getIsLoading().removeObservers(this);
        } catch (Exception e) {
            Log.e(TAG, "Error en onDestroy", e);
        }
    }
}
