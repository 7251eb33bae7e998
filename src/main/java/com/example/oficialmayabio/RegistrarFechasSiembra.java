/*
 * Registers a sowing (crop name, sowing date and seed quantity) and saves it as a Siembra through
 * a SiembraRepository scoped to the signed-in user's uid. onCreate checks the session, builds the
 * repository and a shared Calendar, then sets up views, edit data, listeners and the loading
 * observer, in that order. An intent extra "siembra_id" switches to edit mode and prefills the
 * fields from the repository. The shared Calendar feeds both the date picker and the date text,
 * and a save closes the screen once the loading flag drops after isGuardando was set.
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

import com.example.oficialmayabio.models.Siembra;
import com.example.oficialmayabio.repository.SiembraRepository;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RegistrarFechasSiembra extends AppCompatActivity {
    private EditText registrarcultivoEditText;
    private EditText registrafechasiembraEditText;
    private EditText registarcantidadsemillaEditText;
    private ImageView backButton;
    private Button guardarButton;
    private TextView titleText;
    /**
     * Kept for the life of the activity and starting at the current date, so the picker reopens on
     * the last date chosen; a loaded record's date is not copied into it.
     */
    private Calendar calendar;
    private SiembraRepository repository;
    private FirebaseAuth mAuth;
    private String siembraId;
    private boolean modoEdicion = false;
    /**
     * True from handing a Siembra to the repository until the loading observer sees loading end.
     */
    private boolean isGuardando = false;
    private static final String TAG = "RegistrarSiembra";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_registrar_fechas_siembra);

            mAuth = FirebaseAuth.getInstance();
            // Without a user the screen goes to LoginActivity and returns before the repository is
            // built, leaving it null.
            if (mAuth.getCurrentUser() == null) {
                Toast.makeText(this, "No hay sesión activa", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }
            String userId = mAuth.getCurrentUser().getUid();

            try {
                repository = new SiembraRepository(getApplicationContext(), userId);
            } catch (Exception e) {
                Log.e(TAG, "Error al inicializar repository", e);
                Toast.makeText(this, "Error al inicializar la base de datos", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Created before setupListeners, so the date field's click handler always finds a
            // Calendar.
            calendar = Calendar.getInstance();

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
            registrarcultivoEditText = findViewById(R.id.registarcultivo);
            registrafechasiembraEditText = findViewById(R.id.registrafechasiembra);
            registarcantidadsemillaEditText = findViewById(R.id.registarcantidadsemilla);
            backButton = findViewById(R.id.backButton);
            guardarButton = findViewById(R.id.guardarButton);
            titleText = findViewById(R.id.titleText);

            // Verificar si las vistas se encontraron correctamente
            if (registrarcultivoEditText == null || registrafechasiembraEditText == null ||
                    registarcantidadsemillaEditText == null) {
                throw new IllegalStateException("Error al inicializar las vistas");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar vistas", e);
            throw e;
        }
    }

    private void checkEditMode() {
        try {
            Intent intent = getIntent();
            // The extra alone enables edit mode; the title and button change even if no record is
            // found, because cargarDatosSiembra catches its own errors.
            if (intent.hasExtra("siembra_id")) {
                siembraId = intent.getStringExtra("siembra_id");
                modoEdicion = true;
                cargarDatosSiembra();
                titleText.setText("Editar Siembra");
                guardarButton.setText("Actualizar");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al verificar modo edición", e);
            Toast.makeText(this, "Error al cargar datos para editar", Toast.LENGTH_SHORT).show();
        }
    }

    private void observarEstadoGuardado() {
        repository.getIsLoading().observe(this, isLoading -> {
            try {
                guardarButton.setEnabled(!isLoading);
                // Finishes only when loading is false during a pending save, so the value
                // delivered at registration does not close the screen.
                if (!isLoading && isGuardando) {
                    isGuardando = false;
                    finish();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error en observer de estado", e);
            }
        });
    }

    private void cargarDatosSiembra() {
        try {
            Siembra siembra = repository.getSiembraById(siembraId);

            if (siembra != null) {
                registrarcultivoEditText.setText(siembra.getCultivo());
                registrafechasiembraEditText.setText(siembra.getFechaSiembra());
                registarcantidadsemillaEditText.setText(String.valueOf(siembra.getCantidadSemilla()));
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al cargar datos de la siembra", e);
            Toast.makeText(this, "Error al cargar datos", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupListeners() {
        try {
            backButton.setOnClickListener(v -> finish());
            guardarButton.setOnClickListener(v -> guardarSiembra());
            // The date field opens a picker on click, and the chosen date replaces whatever text
            // it held.
            registrafechasiembraEditText.setOnClickListener(v -> showDatePickerDialog());
        } catch (Exception e) {
            Log.e(TAG, "Error al configurar listeners", e);
        }
    }

    private void showDatePickerDialog() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            // The chosen values are written into the shared Calendar before formatting, so the
            // next opening starts from them; months are zero-based in both APIs.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            actualizarFechaEnEditText();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void actualizarFechaEnEditText() {
        String formato = "dd/MM/yyyy";
        // Zero-padded day and month, so day 5 of month index 2 begins "05/03/" before the year.
        SimpleDateFormat sdf = new SimpleDateFormat(formato, Locale.getDefault());
        registrafechasiembraEditText.setText(sdf.format(calendar.getTime()));
    }

    private void guardarSiembra() {
        if (isGuardando) return;

        try {
            String cultivo = registrarcultivoEditText.getText().toString().trim();
            String fecha = registrafechasiembraEditText.getText().toString().trim();
            String cantidadStr = registarcantidadsemillaEditText.getText().toString().trim();

            // Input is trimmed first, so a field holding only spaces counts as empty.
            if (cultivo.isEmpty() || fecha.isEmpty() || cantidadStr.isEmpty()) {
                Toast.makeText(this, "Por favor completa todos los campos", Toast.LENGTH_SHORT).show();
                return;
            }

            // Non-numeric text throws NumberFormatException, caught below before any save state
            // changes; zero and negatives are refused next, so "0" stops the save.
            double cantidad = Double.parseDouble(cantidadStr);
            if (cantidad <= 0) {
                Toast.makeText(this, "La cantidad debe ser mayor a 0", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!modoEdicion) {
                // New sowings get the current epoch milliseconds as their id; edit mode reuses the
                // id from the intent.
                siembraId = String.valueOf(System.currentTimeMillis());
            }

            Siembra siembra = new Siembra(siembraId, cultivo, fecha, cantidad,
                    mAuth.getCurrentUser().getUid());

            // Set before the repository call so the loading observer can tie the end of loading to
            // this save.
            isGuardando = true;
            guardarButton.setEnabled(false);

            repository.guardarSiembra(siembra);

        } catch (NumberFormatException e) {
            Toast.makeText(this, "Por favor ingresa una cantidad válida", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Clears the pending state and re-enables the button so the user can retry.
            isGuardando = false;
            guardarButton.setEnabled(true);
            Log.e(TAG, "Error al guardar siembra", e);
            Toast.makeText(this, "Error al guardar: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped because repository is null when onCreate returned early.
            repository.getIsLoading().removeObservers(this);
        } catch (Exception e) {
            Log.e(TAG, "Error en onDestroy", e);
        }
    }
}
