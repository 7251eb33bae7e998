/*
 * Registers or edits a seed or seedling record: name, quantity, unit, acquisition date and origin,
 * saved through SemillaRepository under the signed-in user's UID. onCreate checks the Firebase
 * session, builds the repository and prepares the Calendar that backs the date picker. It then
 * wires the views, loads an existing record when a "semilla_id" extra is present, and attaches
 * listeners. The date field is filled from the picker through calendar. guardarSemilla validates
 * the form, builds a Semilla and, after asking the repository to save, closes the screen when the
 * repository's loading LiveData reports false.
 */
package com.example.oficialmayabio;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.oficialmayabio.models.Semilla;
import com.example.oficialmayabio.repository.SemillaRepository;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RegistrarSemillasActivity extends AppCompatActivity {
    private static final String TAG = "RegistrarSemilla";
    private EditText nombreEditText;
    private EditText cantidadEditText;
    private EditText fechaEditText;
    private RadioGroup unidadMedidaGroup;
    private RadioGroup origenGroup;
    private Button guardarButton;
    private ImageView backButton;
    private TextView titleText;

    private FirebaseAuth mAuth;

    private SemillaRepository repository;
    /**
     * Set from the "semilla_id" extra in edit mode. For new records it is replaced with a fresh ID
     * on each save.
     */
    private String semillaId;
    private boolean modoEdicion = false;

    /**
     * Holds the last picked date. It starts at the current moment, so the picker first opens on
     * today and each later opening starts on the previous choice.
     */
    private Calendar calendar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_registrar_semillas);

            // Inicializar Firebase Auth
            mAuth = FirebaseAuth.getInstance();
            // With no signed-in user there is no UID for the repository, so the screen sends the
            // user to login and stops here.
            if (mAuth.getCurrentUser() == null) {
                Toast.makeText(this, "No hay sesión activa", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            // Inicializar repository con el UID del usuario
            String userId = mAuth.getCurrentUser().getUid();
            try {
                repository = new SemillaRepository(getApplicationContext(), userId);
            } catch (Exception e) {
                Log.e(TAG, "Error al inicializar repository", e);
                Toast.makeText(this, "Error al inicializar la base de datos",
                        Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Must exist before setupListeners runs, since the picker both reads and writes it.
            calendar = Calendar.getInstance();

            initViews();
            // Runs after initViews because it fills the form fields and changes the title and
            // button text.
            checkEditMode();
            setupListeners();

        } catch (Exception e) {
            Log.e(TAG, "Error en onCreate", e);
            Toast.makeText(this, "Error al iniciar: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void initViews() {
        try {
            nombreEditText = findViewById(R.id.nombreSemilla);
            cantidadEditText = findViewById(R.id.cantidad);
            fechaEditText = findViewById(R.id.fechaAdquisicion);
            unidadMedidaGroup = findViewById(R.id.unidadMedidaGroup);
            origenGroup = findViewById(R.id.origenGroup);
            guardarButton = findViewById(R.id.guardarButton);
            backButton = findViewById(R.id.backButton);
            titleText = findViewById(R.id.titleText);

            // Only these three views are checked. A missing group or button fails later instead,
            // in setupListeners (caught by onCreate) or in guardarSemilla (caught there).
            if (nombreEditText == null || cantidadEditText == null ||
                    fechaEditText == null) {
                throw new IllegalStateException("Error al inicializar las vistas");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar vistas", e);
            // Rethrown so onCreate's catch logs it, shows a toast and finishes.
            throw e;
        }
    }

    private void setupListeners() {
        backButton.setOnClickListener(v -> finish());
        guardarButton.setOnClickListener(v -> guardarSemilla());

        // Añadir listener al campo de fecha
        fechaEditText.setOnClickListener(v -> showDatePickerDialog());
    }

    private void showDatePickerDialog() {
        try {
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    this,
                    (view, year, month, dayOfMonth) -> {
                        // Actualizar el calendario con la fecha seleccionada
                        calendar.set(Calendar.YEAR, year);
                        // DatePickerDialog and Calendar both count months from 0, so the value
                        // passes through unchanged. Picking March gives 2, which formats as 03.
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // Actualizar el EditText con la fecha formateada
                        actualizarFechaEnEditText();
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );

            datePickerDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "Error al mostrar calendario", e);
        }
    }

    private void actualizarFechaEnEditText() {
        String formatoFecha = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(formatoFecha, Locale.getDefault());
        // Formats calendar as day/month/year, so the 5th of March shows as 05/03 followed by the
        // year. guardarSemilla stores this text as it appears.
        fechaEditText.setText(sdf.format(calendar.getTime()));
    }

    private void checkEditMode() {
        try {
            // The presence of the extra alone switches on edit mode; no separate flag is read.
            if (getIntent().hasExtra("semilla_id")) {
                modoEdicion = true;
                semillaId = getIntent().getStringExtra("semilla_id");
                cargarDatosSemilla();
                titleText.setText("Editar Semilla/Plántula");
                guardarButton.setText("Actualizar");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al verificar modo edición", e);
        }
    }

    private void cargarDatosSemilla() {
        try {
            // If no record is returned, the form stays empty while the title and button still
            // switch to edit wording.
            Semilla semilla = repository.getSemillaById(semillaId);
            // When found, only the exact stored texts "kg" and "Producción Propia" select those
            // radios. Any other value, null included, checks the unidades and comprada radios
            // instead.
            if (semilla != null) {
                nombreEditText.setText(semilla.getNombre());
                // String.valueOf on the double always shows a decimal part, so a stored 5 appears
                // as 5.0.
                cantidadEditText.setText(String.valueOf(semilla.getCantidad()));
                fechaEditText.setText(semilla.getFechaAdquisicion());

                // Establecer unidad de medida
                if ("kg".equals(semilla.getUnidadMedida())) {
                    ((RadioButton) findViewById(R.id.kgRadio)).setChecked(true);
                } else {
                    ((RadioButton) findViewById(R.id.unidadesRadio)).setChecked(true);
                }

                // Establecer origen
                if ("Producción Propia".equals(semilla.getOrigen())) {
                    ((RadioButton) findViewById(R.id.propiaRadio)).setChecked(true);
                } else {
                    ((RadioButton) findViewById(R.id.compradaRadio)).setChecked(true);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al cargar datos de la semilla", e);
            Toast.makeText(this, "Error al cargar datos", Toast.LENGTH_SHORT).show();
        }
    }

    private void guardarSemilla() {
        try {
            String nombre = nombreEditText.getText().toString().trim();
            String cantidadStr = cantidadEditText.getText().toString().trim();
            String fecha = fechaEditText.getText().toString().trim();

            // Fields are trimmed first, so input made only of spaces counts as empty.
            if (nombre.isEmpty() || cantidadStr.isEmpty() || fecha.isEmpty()) {
                Toast.makeText(this, "Por favor completa todos los campos",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            int unidadId = unidadMedidaGroup.getCheckedRadioButtonId();
            int origenId = origenGroup.getCheckedRadioButtonId();

            // -1 is what getCheckedRadioButtonId returns when no radio in the group is checked.
            if (unidadId == -1 || origenId == -1) {
                Toast.makeText(this, "Por favor selecciona la unidad de medida y el origen",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Parses with a dot as the decimal separator whatever the locale. Text such as 2,5
            // throws NumberFormatException and reaches the quantity message below.
            double cantidad = Double.parseDouble(cantidadStr);
            // Unit and origin are stored as the radio labels, which cargarDatosSemilla later
            // compares against "kg" and "Producción Propia".
            String unidadMedida = ((RadioButton) findViewById(unidadId)).getText().toString();
            String origen = ((RadioButton) findViewById(origenId)).getText().toString();

            // Generar un nuevo ID si no estamos en modo edición
            if (!modoEdicion) {
                // The millisecond clock, written as a decimal string, becomes the ID of a new
                // record.
                semillaId = String.valueOf(System.currentTimeMillis());
            }

            // Besides the UID given to the repository, the record carries the current user's UID
            // as its last argument.
            Semilla semilla = new Semilla(
                    semillaId,
                    nombre,
                    cantidad,
                    unidadMedida,
                    fecha,
                    origen,
                    mAuth.getCurrentUser().getUid()
            );

            repository.guardarSemilla(semilla);

            // Each save attaches an observer that finishes the activity on the first false loading
            // value it receives. LiveData also delivers a value it already holds when observation
            // starts.
            repository.getIsLoading().observe(this, isLoading -> {
                if (!isLoading) {
                    finish();
                }
            });

        } catch (NumberFormatException e) {
            // Reached when the quantity text is not a parseable number.
            Toast.makeText(this, "Por favor ingresa una cantidad válida",
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Error al guardar", e);
            Toast.makeText(this, "Error: " + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
