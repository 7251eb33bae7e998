/*
 * Collects one supply record (name, date, quantity and annual total) from a form and hands it to
 * InsumoRepository, either as a new record or as an update of one chosen by the starting Intent.
 * onCreate requires a signed-in Firebase user and builds the repository for that user's uid before
 * any view work. Saving validates the fields, builds an Insumo and calls guardarInsumo. The
 * activity then watches the repository's loading state and closes once loading ends after a save
 * has started. isGuardando is the shared flag that links the click handler to that observer.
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

import com.example.oficialmayabio.models.Insumo;
import com.example.oficialmayabio.repository.InsumoRepository;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RegistrarInsumos extends AppCompatActivity {
    private static final String TAG = "RegistrarInsumos";

    private EditText nombreInsumoEditText;
    private EditText fechaEditText;
    private EditText cantidadEditText;
    private EditText totalAnualEditText;
    private ImageView backButton;
    private Button guardarButton;
    private TextView titleText;

    private FirebaseAuth mAuth;
    private InsumoRepository repository;
    /**
     * Set only from the modo_edicion extra; when true, the save reuses insumoId instead of
     * creating a new one.
     */
    private boolean modoEdicion = false;
    private String insumoId;
    /**
     * True from the moment a save is handed to the repository until the loading observer sees it
     * end or the save call throws; it blocks repeated taps and tells the observer when to close.
     */
    private boolean isGuardando = false;

    /**
     * Any exception from the steps below, including a missing view rethrown by initViews, is
     * caught at the end, shown in a toast, and ends the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_registrar_insumos);

            mAuth = FirebaseAuth.getInstance();
            // With no user there is no uid to read below, so the screen sends the user to
            // LoginActivity and closes itself.
            if (mAuth.getCurrentUser() == null) {
                Toast.makeText(this, "No hay sesión activa", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            String userId = mAuth.getCurrentUser().getUid();
            try {
                // If construction fails the activity ends at once; onDestroy then finds repository
                // null and only logs the resulting exception.
                repository = new InsumoRepository(getApplicationContext(), userId);
            } catch (Exception e) {
                Log.e(TAG, "Error al inicializar repository", e);
                Toast.makeText(this, "Error al inicializar la base de datos", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Views must exist before checkEditMode fills them, and the repository must exist
            // before the observer is attached.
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
            nombreInsumoEditText = findViewById(R.id.nombreproductobioinsumo);
            fechaEditText = findViewById(R.id.fechaelaboracioncompra);
            cantidadEditText = findViewById(R.id.cantidadelaborada);
            totalAnualEditText = findViewById(R.id.Totalanual);
            backButton = findViewById(R.id.backButton);
            guardarButton = findViewById(R.id.guardarButton);
            titleText = findViewById(R.id.titleText);

            fechaEditText.setOnClickListener(v -> mostrarDatePicker());

            if (nombreInsumoEditText == null || fechaEditText == null ||
                    cantidadEditText == null || totalAnualEditText == null ||
                    backButton == null || guardarButton == null || titleText == null) {
                throw new IllegalStateException("Error al inicializar las vistas");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar vistas", e);
            throw e;
        }
    }

    /**
     * Opens on today's date and writes the choice as dd/MM/yyyy, so day 5 of the first month
     * becomes 05/01 followed by the four-digit year; the picker counts months from zero like
     * Calendar, so the value passes straight to calendar.set.
     */
    private void mostrarDatePicker() {
        try {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    (view, selectedYear, selectedMonth, selectedDay) -> {
                        calendar.set(selectedYear, selectedMonth, selectedDay);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        String fechaFormateada = dateFormat.format(calendar.getTime());
                        fechaEditText.setText(fechaFormateada);
                    }, year, month, day);

            datePickerDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "Error al mostrar selector de fecha", e);
        }
    }

    private void checkEditMode() {
        try {
            Intent intent = getIntent();
            // Both extras must be present; with modo_edicion false, or with either extra absent,
            // the form stays in create mode.
            if (intent.hasExtra("modo_edicion") && intent.hasExtra("insumo_id")) {
                modoEdicion = intent.getBooleanExtra("modo_edicion", false);
                if (modoEdicion) {
                    insumoId = intent.getStringExtra("insumo_id");
                    cargarDatosInsumo(insumoId);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al verificar modo edición", e);
            Toast.makeText(this, "Error al cargar datos para editar", Toast.LENGTH_SHORT).show();
        }
    }

    private void cargarDatosInsumo(String insumoId) {
        try {
            // The lookup returns synchronously. A null result leaves the form empty and keeps the
            // create title and button text, while modoEdicion stays true.
            Insumo insumo = repository.getInsumoById(insumoId);
            if (insumo != null) {
                nombreInsumoEditText.setText(insumo.getNombreInsumo());
                fechaEditText.setText(insumo.getFecha());
                // Locale.US keeps a dot as the decimal mark, so a stored 3.5 shows as 3.50 and
                // parses back unchanged on save.
                cantidadEditText.setText(String.format(Locale.US, "%.2f", insumo.getCantidad()));
                totalAnualEditText.setText(String.format(Locale.US, "%.2f", insumo.getTotalAnual()));

                titleText.setText("Editar Insumo");
                guardarButton.setText("Actualizar");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al cargar datos del insumo", e);
            Toast.makeText(this, "Error al cargar datos", Toast.LENGTH_SHORT).show();
        }
    }

    private void observarEstadoGuardado() {
        // The button mirrors the loading state. The activity closes only when loading reads false
        // while isGuardando is set, so a false seen before any save leaves it open, and closing
        // does not depend on whether the save succeeded. A null value fails on unboxing and is
        // only logged.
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

        guardarButton.setOnClickListener(v -> guardarInsumo());
    }

    private void guardarInsumo() {
        if (isGuardando) return;

        try {
            // Values are trimmed, so a field holding only spaces counts as empty. Fields are
            // checked in form order, and only the first empty one is flagged per tap.
            String nombreInsumo = nombreInsumoEditText.getText().toString().trim();
            String fecha = fechaEditText.getText().toString().trim();
            String cantidadStr = cantidadEditText.getText().toString().trim();
            String totalAnualStr = totalAnualEditText.getText().toString().trim();

            // Validaciones
            if (nombreInsumo.isEmpty()) {
                nombreInsumoEditText.setError("Campo requerido");
                return;
            }
            if (fecha.isEmpty()) {
                fechaEditText.setError("Campo requerido");
                return;
            }
            if (cantidadStr.isEmpty()) {
                cantidadEditText.setError("Campo requerido");
                return;
            }
            if (totalAnualStr.isEmpty()) {
                totalAnualEditText.setError("Campo requerido");
                return;
            }

            double cantidad, totalAnual;
            try {
                // parseDouble expects a dot, so 1,5 fails and shows the numeric-format toast.
                cantidad = Double.parseDouble(cantidadStr);
                totalAnual = Double.parseDouble(totalAnualStr);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Por favor, ingrese valores numéricos válidos", Toast.LENGTH_SHORT).show();
                return;
            }

            // Zero is rejected as well as negatives, so 0 or -2 in either field stops the save.
            if (cantidad <= 0 || totalAnual <= 0) {
                Toast.makeText(this, "Los valores deben ser mayores a 0", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!modoEdicion) {
                // A new record's id is the current time in milliseconds as a decimal string; in
                // edit mode the id from the Intent is kept, so the repository receives the same
                // key.
                insumoId = String.valueOf(System.currentTimeMillis());
            }

            Insumo insumo = new Insumo(
                    insumoId,
                    nombreInsumo,
                    fecha,
                    cantidad,
                    totalAnual,
                    mAuth.getCurrentUser().getUid()
            );

            // The flag is set before the repository call so the observer can tell this save's end
            // from earlier loading changes.
            isGuardando = true;
            guardarButton.setEnabled(false);
            repository.guardarInsumo(insumo);

        } catch (Exception e) {
            isGuardando = false;
            guardarButton.setEnabled(true);
            Log.e(TAG, "Error al guardar insumo", e);
            Toast.makeText(this, "Error al guardar: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            repository.getIsLoading().removeObservers(this);
        } catch (Exception e) {
            Log.e(TAG, "Error en onDestroy", e);
        }
    }
}
