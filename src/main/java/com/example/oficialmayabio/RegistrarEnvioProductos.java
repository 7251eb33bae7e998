/*
 * Records a product shipment (product, recipient, quantity and date) and saves it through an
 * EnvioRepository scoped to the signed-in user's uid. onCreate checks the session and builds the
 * repository, then looks up views, loads edit data, wires listeners and observes the repository's
 * loading flag, in that order. Edit mode needs both the "modo_edicion" and "envio_id" intent
 * extras, with the flag true. Clicking the date field opens a date picker, and a save finishes the
 * screen once the loading flag returns to false after isGuardando was set.
 */
package com.example.oficialmayabio;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.oficialmayabio.models.Envio;
import com.example.oficialmayabio.repository.EnvioRepository;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RegistrarEnvioProductos extends AppCompatActivity {
    private EnvioRepository repository;
    private EditText productoCosechadoEditText;
    private EditText destinatarioEditText;
    private EditText cantidadEnvioEditText;
    private EditText fechaEnvioEditText;
    private ImageView backButton;
    private Button guardarButton;
    private TextView titleText;
    private FirebaseAuth mAuth;
    private static final String TAG = "RegistrarEnvio";
    private boolean modoEdicion = false;
    private String envioId;
    /**
     * Guards against double submission and marks that the next end of loading should close the
     * screen.
     */
    private boolean isGuardando = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_registrar_envio_productos);

            mAuth = FirebaseAuth.getInstance();

            // No user means no uid for the repository, so the screen redirects to LoginActivity
            // and returns with repository still null.
            if (mAuth.getCurrentUser() == null) {
                Toast.makeText(this, "No hay sesión activa", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            String userId = mAuth.getCurrentUser().getUid();

            try {
                repository = new EnvioRepository(getApplicationContext(), userId);
            } catch (Exception e) {
                Log.e(TAG, "Error al inicializar repository", e);
                Toast.makeText(this, "Error al inicializar la base de datos", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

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
            productoCosechadoEditText = findViewById(R.id.productoCosechado);
            destinatarioEditText = findViewById(R.id.destinatario);
            cantidadEnvioEditText = findViewById(R.id.cantidadEnvio);
            fechaEnvioEditText = findViewById(R.id.fechaEnvio);
            backButton = findViewById(R.id.backButton);
            guardarButton = findViewById(R.id.guardarButton);
            titleText = findViewById(R.id.titleText);

            // Attached before the null check below; a missing date view would throw
            // NullPointerException here first, which the catch logs and rethrows all the same.
            fechaEnvioEditText.setOnClickListener(v -> mostrarDatePicker());

            // Verificar si las vistas se encontraron correctamente
            if (productoCosechadoEditText == null || destinatarioEditText == null ||
                    cantidadEnvioEditText == null || fechaEnvioEditText == null ||
                    backButton == null || guardarButton == null || titleText == null) {
                throw new IllegalStateException("Error al inicializar las vistas");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar vistas", e);
            throw e;
        }
    }

    private void mostrarDatePicker() {
        try {
            // A fresh Calendar on every click, so the dialog always opens on today's date rather
            // than on a previously picked one.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    (view, selectedYear, selectedMonth, selectedDay) -> {
                        // The dialog's months are zero-based like Calendar's, so they pass
                        // straight in; month index 2 prints as "03" in the dd/MM/yyyy text.
                        calendar.set(selectedYear, selectedMonth, selectedDay);
                        String fechaFormateada = new SimpleDateFormat("dd/MM/yyyy",
                                Locale.getDefault()).format(calendar.getTime());
                        fechaEnvioEditText.setText(fechaFormateada);
                    }, year, month, day);
            datePickerDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "Error al mostrar selector de fecha", e);
        }
    }

    private void checkEditMode() {
        try {
            Intent intent = getIntent();
            // Both extras must be present and the flag true; an id alone, or a flag of false,
            // leaves the screen in create mode.
            if (intent.hasExtra("modo_edicion") && intent.hasExtra("envio_id")) {
                modoEdicion = intent.getBooleanExtra("modo_edicion", false);
                if (modoEdicion) {
                    envioId = intent.getStringExtra("envio_id");
                    cargarDatosEnvio(envioId);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al verificar modo edición", e);
            Toast.makeText(this, "Error al cargar datos para editar", Toast.LENGTH_SHORT).show();
        }
    }

    private void cargarDatosEnvio(String envioId) {
        try {
            Envio envio = repository.getEnvioById(envioId);
            if (envio != null) {
                productoCosechadoEditText.setText(envio.getProductoCosechado());
                destinatarioEditText.setText(envio.getDestinatario());
                // Locale.US forces a dot as the decimal separator, so 3.456 shows as "3.46" and
                // Double.parseDouble can read it back on save whatever the device locale; a save
                // without edits stores the two-decimal value.
                cantidadEnvioEditText.setText(String.format(Locale.US, "%.2f", envio.getCantidad()));
                fechaEnvioEditText.setText(envio.getFecha());

                // Unlike in the other screens, the title and button change only when a record was
                // found; with none, edit mode stays on while the screen still reads as a new
                // shipment.
                titleText.setText("Editar Envío");
                guardarButton.setText("Actualizar");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al cargar datos del envío", e);
            Toast.makeText(this, "Error al cargar datos", Toast.LENGTH_SHORT).show();
        }
    }

    private void observarEstadoGuardado() {
        // Ties the button's enabled state to loading, and finishes the screen only for a
        // not-loading value that arrives while a save from this screen is pending.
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

    private void setupListeners() {
        backButton.setOnClickListener(v -> finish());
        guardarButton.setOnClickListener(v -> guardarEnvio());
    }

    private void guardarEnvio() {
        if (isGuardando) return;

        try {
            String producto = productoCosechadoEditText.getText().toString().trim();
            String destinatario = destinatarioEditText.getText().toString().trim();
            String cantidadStr = cantidadEnvioEditText.getText().toString().trim();
            String fecha = fechaEnvioEditText.getText().toString().trim();

            // Checked one at a time in screen order, and only the first empty field gets an error
            // mark: with product and recipient both empty, only the product field is marked.
            if (producto.isEmpty()) {
                productoCosechadoEditText.setError("Campo requerido");
                return;
            }
            if (destinatario.isEmpty()) {
                destinatarioEditText.setError("Campo requerido");
                return;
            }
            if (cantidadStr.isEmpty()) {
                cantidadEnvioEditText.setError("Campo requerido");
                return;
            }
            if (fecha.isEmpty()) {
                fechaEnvioEditText.setError("Campo requerido");
                return;
            }

            double cantidad;
            // Parsed in its own try so text such as "1,5" gets a specific message and returns
            // before any save state changes.
            try {
                cantidad = Double.parseDouble(cantidadStr);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Por favor, ingrese una cantidad válida", Toast.LENGTH_SHORT).show();
                return;
            }

            // Zero is refused here as well as negatives, so "0" and "-2" both stop the save.
            if (cantidad <= 0) {
                Toast.makeText(this, "La cantidad debe ser mayor a 0", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!modoEdicion) {
                // New shipments get the current epoch milliseconds as their id; in edit mode the
                // id from the intent is reused.
                envioId = String.valueOf(System.currentTimeMillis());
            }

            Envio envio = new Envio(envioId, producto, destinatario, cantidad, fecha,
                    mAuth.getCurrentUser().getUid());

            // Set before calling the repository so the loading observer can match the end of
            // loading to this save.
            isGuardando = true;
            guardarButton.setEnabled(false);

            repository.guardarEnvio(envio);

        } catch (Exception e) {
            // Clears the pending flag and restores the button so a failed hand-off can be retried.
            isGuardando = false;
            guardarButton.setEnabled(true);
            Log.e(TAG, "Error al guardar envío", e);
            Toast.makeText(this, "Error al guardar: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // repository is null if onCreate returned early, so the call is wrapped.
            repository.getIsLoading().removeObservers(this);
        } catch (Exception e) {
            Log.e(TAG, "Error en onDestroy", e);
        }
    }
}
