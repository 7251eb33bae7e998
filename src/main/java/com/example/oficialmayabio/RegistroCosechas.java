/*
 * Activity screen for entering or editing a harvest record with parcel, product, quantity, date
 * and person responsible. onCreate needs a signed-in Firebase user and builds a CosechaRepository
 * for that user's uid. It then binds the views, loads an existing record when the launching intent
 * asks for edit mode, wires the buttons and starts watching the repository's loading state. Saving
 * validates the form, builds a Cosecha and hands it to the repository. After a save has started,
 * the activity closes itself when the observer sees loading end; setup failures log, show a toast
 * and finish the activity.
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

import com.example.oficialmayabio.models.Cosecha;
import com.example.oficialmayabio.repository.CosechaRepository;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RegistroCosechas extends AppCompatActivity {
    private static final String TAG = "RegistrarCosecha";
    private EditText nombreParcelaEditText, nombreProductoEditText, cantidadCosechadaEditText;
    private EditText fechaCosechaEditText, responsableCosechaEditText;
    private ImageView backButton;
    private Button guardarButton;
    private TextView titleText;
    private FirebaseAuth mAuth;
    /**
     * True only when the launching intent carried both a cosecha_id and modo_edicion set to true;
     * it decides whether a save reuses cosechaId or mints a new id.
     */
    private boolean modoEdicion = false;
    /**
     * Holds the id of the record being edited, or, for a new record, the time-based id generated
     * at the moment of saving.
     */
    private String cosechaId;
    private CosechaRepository repository;
    /**
     * Set just before the record goes to the repository and cleared when the observer sees loading
     * end or the save throws; it blocks repeat taps and tells the observer that the end of loading
     * should close the screen.
     */
    private boolean isGuardando = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_registro_cosechas);

            mAuth = FirebaseAuth.getInstance();
            // Without a signed-in user there is no uid to scope the repository, so the screen
            // redirects to login and returns before any view or repository setup.
            if (mAuth.getCurrentUser() == null) {
                Toast.makeText(this, "No hay sesión activa", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            String userId = mAuth.getCurrentUser().getUid();
            try {
                // Repository failures are caught here on their own, so the user gets a
                // database-specific message instead of the generic one from the outer catch.
                repository = new CosechaRepository(getApplicationContext(), userId);
            } catch (Exception e) {
                Log.e(TAG, "Error al inicializar repository", e);
                Toast.makeText(this, "Error al inicializar la base de datos", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Order matters: checkEditMode writes into the views, so initViews must run first, and
            // the listeners and observer need both the repository and the save button in place.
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
            nombreParcelaEditText = findViewById(R.id.nombreParcela);
            nombreProductoEditText = findViewById(R.id.nombreProducto);
            cantidadCosechadaEditText = findViewById(R.id.cantidadCosechada);
            fechaCosechaEditText = findViewById(R.id.fechaCosecha);
            responsableCosechaEditText = findViewById(R.id.responsableCosecha);
            backButton = findViewById(R.id.backButton);
            guardarButton = findViewById(R.id.guardarButton);
            titleText = findViewById(R.id.titleText);

            // Configurar el DatePicker
            fechaCosechaEditText.setOnClickListener(v -> mostrarDatePicker());

            // Verificar que todas las vistas se inicializaron correctamente
            if (nombreParcelaEditText == null || nombreProductoEditText == null ||
                    cantidadCosechadaEditText == null || fechaCosechaEditText == null ||
                    responsableCosechaEditText == null || backButton == null ||
                    guardarButton == null || titleText == null) {
                // A missing view ends in an exception that the catch below logs and rethrows, so
                // onCreate's outer catch shows the error and finishes the activity.
                throw new IllegalStateException("Error al inicializar las vistas");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar vistas", e);
            throw e;
        }
    }

    private void mostrarDatePicker() {
        try {
            // The picker opens on today's date, and the same Calendar is then moved to the chosen
            // date before formatting.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    this,
                    (view, selectedYear, selectedMonth, selectedDay) -> {
                        calendar.set(selectedYear, selectedMonth, selectedDay);
                        // DatePickerDialog and Calendar both count months from zero, so picking
                        // day 5 of March arrives as month 2 and formats as "05/03/" followed by
                        // the four-digit year.
                        String fechaFormateada = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                                .format(calendar.getTime());
                        fechaCosechaEditText.setText(fechaFormateada);
                    },
                    year, month, day
            );
            datePickerDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "Error al mostrar selector de fecha", e);
        }
    }

    private void checkEditMode() {
        try {
            Intent intent = getIntent();
            // Edit mode needs both extras; with only one of them, or with modo_edicion false, the
            // screen stays in create mode and a new id is generated on save.
            if (intent.hasExtra("modo_edicion") && intent.hasExtra("cosecha_id")) {
                modoEdicion = intent.getBooleanExtra("modo_edicion", false);
                if (modoEdicion) {
                    cosechaId = intent.getStringExtra("cosecha_id");
                    cargarDatosCosecha(cosechaId);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al verificar modo edición", e);
            Toast.makeText(this, "Error al cargar datos para editar", Toast.LENGTH_SHORT).show();
        }
    }
    private void cargarDatosCosecha(String cosechaId) {
        try {
            Cosecha cosecha = repository.getCosechaById(cosechaId);
            // When no record matches, the fields stay empty and the title and button keep their
            // create-mode text, but modoEdicion and cosechaId stay set, so a save still uses the
            // intent's id.
            if (cosecha != null) {
                nombreParcelaEditText.setText(cosecha.getNombreParcela());
                nombreProductoEditText.setText(cosecha.getNombreProducto());
                // Shown with two decimals, e.g. 12.5 appears as 12.50 in any locale.
                cantidadCosechadaEditText.setText(String.format(Locale.US, "%.2f", cosecha.getCantidadCosechada()));
                fechaCosechaEditText.setText(cosecha.getFecha());
                responsableCosechaEditText.setText(cosecha.getResponsableCosecha());

                // Actualizar UI para modo edición
                titleText.setText("Editar Cosecha");
                guardarButton.setText("Actualizar");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al cargar datos de la cosecha", e);
            Toast.makeText(this, "Error al cargar datos", Toast.LENGTH_SHORT).show();
        }
    }
    private void observarEstadoGuardado() {
        // Runs with this activity as lifecycle owner: the button follows the loading flag, and a
        // false value while isGuardando is set counts as the end of this screen's save, so the
        // flag is cleared and the activity closes.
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
        guardarButton.setOnClickListener(v -> guardarCosecha());
    }

    private void guardarCosecha() {
        // Ignores taps while a save is pending, on top of the button being disabled further down.
        if (isGuardando) return;

        try {
            // Every field is trimmed, so whitespace-only input counts as empty; the checks stop at
            // the first empty field and mark only that one with an error.
            String nombreParcela = nombreParcelaEditText.getText().toString().trim();
            String nombreProducto = nombreProductoEditText.getText().toString().trim();
            String cantidadStr = cantidadCosechadaEditText.getText().toString().trim();
            String fecha = fechaCosechaEditText.getText().toString().trim();
            String responsable = responsableCosechaEditText.getText().toString().trim();

            // Validaciones
            if (nombreParcela.isEmpty()) {
                nombreParcelaEditText.setError("Campo requerido");
                return;
            }
            if (nombreProducto.isEmpty()) {
                nombreProductoEditText.setError("Campo requerido");
                return;
            }
            if (cantidadStr.isEmpty()) {
                cantidadCosechadaEditText.setError("Campo requerido");
                return;
            }
            if (fecha.isEmpty()) {
                fechaCosechaEditText.setError("Campo requerido");
                return;
            }
            if (responsable.isEmpty()) {
                responsableCosechaEditText.setError("Campo requerido");
                return;
            }

            double cantidad;
            try {
                // Parsing is locale independent: "12.5" is accepted, while "12,5" throws and shows
                // the invalid-quantity toast.
                cantidad = Double.parseDouble(cantidadStr);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Por favor, ingrese una cantidad válida", Toast.LENGTH_SHORT).show();
                return;
            }

            // Zero and negative amounts such as "0" or "-3" are rejected after they parse.
            if (cantidad <= 0) {
                Toast.makeText(this, "La cantidad debe ser mayor a 0", Toast.LENGTH_SHORT).show();
                return;
            }

            // Si es una nueva cosecha, generar ID
            if (!modoEdicion) {
                // A new record gets the current epoch time in milliseconds, as a decimal string,
                // for its id; edits keep the id received from the intent.
                cosechaId = String.valueOf(System.currentTimeMillis());
            }

            // Crear el objeto Cosecha
            Cosecha nuevaCosecha = new Cosecha(
                    cosechaId,              // id
                    nombreParcela,          // nombreParcela
                    nombreProducto,         // nombreProducto
                    cantidad,               // cantidadCosechada
                    fecha,                  // fecha
                    responsable,            // responsableCosecha
                    mAuth.getCurrentUser().getUid()  // userId
            );

            // The flag and the disabled button are set before the repository call so a second tap
            // cannot start another save; the observer later re-enables the button and finishes.
            isGuardando = true;
            guardarButton.setEnabled(false);
            repository.guardarCosecha(nuevaCosecha);

        } catch (Exception e) {
            // Clears the pending state so the user can retry after the error toast.
            isGuardando = false;
            guardarButton.setEnabled(true);
            Log.e(TAG, "Error al guardar cosecha", e);
            Toast.makeText(this, "Error al guardar: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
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
