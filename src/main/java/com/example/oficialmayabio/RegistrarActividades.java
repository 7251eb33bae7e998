/*
 * Screen that creates or edits one activity record for the signed-in Firebase user and passes it
 * to ActividadRepository to be saved. onCreate requires a current user and a working repository,
 * then binds the views, detects edit mode from the "actividad_id" extra, attaches listeners and
 * observes the repository's loading flag. A save sets isGuardando before calling the repository,
 * and the loading observer closes the screen once loading turns false while that flag is set. The
 * date field is filled from the loaded record or from a picker backed by the shared Calendar.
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

import com.example.oficialmayabio.models.Actividad;
import com.example.oficialmayabio.repository.ActividadRepository;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RegistrarActividades extends AppCompatActivity {
    private static final String TAG = "RegistrarActividad";
    private EditText nfechaactividad, nactividad, detallesactividad;
    private ImageView backButton;
    private Button guardarButton;
    private Calendar calendar;
    private ActividadRepository repository;
    private FirebaseAuth mAuth;
    /**
     * True once an id arrives in the intent; the existing id is then reused on save instead of a
     * new time-based id.
     */
    private boolean modoEdicion = false;
    /**
     * Blocks repeated saves and tells the loading observer that a later false loading value means
     * the save finished.
     */
    private boolean isGuardando = false;
    private String actividadId;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure during setup shows the message and finishes the screen, so a half-built
        // screen is not left open.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_registrar_actividades);

            mAuth = FirebaseAuth.getInstance();
            // Without a session the uid below cannot be read, so the user is sent to login and
            // this screen closes.
            if (mAuth.getCurrentUser() == null) {
                Toast.makeText(this, "No hay sesión activa", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            String userId = mAuth.getCurrentUser().getUid();
            try {
                repository = new ActividadRepository(getApplicationContext(), userId);
            } catch (Exception e) {
                Log.e(TAG, "Error al inicializar repository", e);
                Toast.makeText(this, "Error al inicializar la base de datos", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // The calendar starts at the current date, so the picker opens there until the user
            // picks a date.
            calendar = Calendar.getInstance();
            initViews();
            // Must run after initViews because it writes to titleText and guardarButton, and after
            // the repository exists because it loads the record.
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
            nfechaactividad = findViewById(R.id.nfechaactividad);
            nactividad = findViewById(R.id.nactividad);
            detallesactividad = findViewById(R.id.detallesactividad);
            backButton = findViewById(R.id.backButton);
            guardarButton = findViewById(R.id.guardarButton);
            titleText = findViewById(R.id.titleText);

            // Only the three input fields are checked; a missing title, back or save view fails
            // later in the setup steps instead.
            if (nfechaactividad == null || nactividad == null || detallesactividad == null) {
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
            // The presence of the extra alone switches to edit mode.
            if (intent.hasExtra("actividad_id")) {
                actividadId = intent.getStringExtra("actividad_id");
                modoEdicion = true;
                // If the repository returns null, the fields stay empty but the screen remains in
                // edit mode with the given id.
                cargarDatosActividad();

                titleText.setText("Editar Actividad");
                guardarButton.setText("Actualizar");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al verificar modo edición", e);
            Toast.makeText(this, "Error al cargar datos para editar",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void observarEstadoGuardado() {
        // The observer is tied to this activity's lifecycle, and the button is enabled only while
        // the repository is not loading.
        repository.getIsLoading().observe(this, isLoading -> {
            try {
                guardarButton.setEnabled(!isLoading);

                // A false value seen before any save only re-enables the button; the screen closes
                // only after guardarActividad has started a save.
                if (!isLoading && isGuardando) {
                    // Solo terminar la actividad si realmente terminó de guardar
                    isGuardando = false;
                    finish();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error en observer de estado", e);
            }
        });
    }

    private void cargarDatosActividad() {
        try {
            Actividad actividad = repository.getActividadById(actividadId);
            if (actividad != null) {
                nfechaactividad.setText(actividad.getFecha());
                nactividad.setText(actividad.getActividad());
                detallesactividad.setText(actividad.getDetalles());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al cargar datos de la actividad", e);
            Toast.makeText(this, "Error al cargar datos",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void setupListeners() {
        try {
            backButton.setOnClickListener(v -> finish());
            guardarButton.setOnClickListener(v -> guardarActividad());
            nfechaactividad.setOnClickListener(v -> showDatePickerDialog());
        } catch (Exception e) {
            Log.e(TAG, "Error al configurar listeners", e);
        }
    }

    private void showDatePickerDialog() {
        new DatePickerDialog(
                this,
                (view, year, month, dayOfMonth) -> {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    actualizarFechaEnEditText();
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        ).show();
    }

    /**
     * Day 5 with month index 2 formats as "05/03/" followed by the four-digit year; the picker's
     * Calendar fields are the only input.
     */
    private void actualizarFechaEnEditText() {
        String formato = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(formato, Locale.getDefault());
        nfechaactividad.setText(sdf.format(calendar.getTime()));
    }

    private void guardarActividad() {
        if (isGuardando) return; // Evitar múltiples clics

        try {
            String fecha = nfechaactividad.getText().toString().trim();
            String actividad = nactividad.getText().toString().trim();
            String detalles = detallesactividad.getText().toString().trim();

            // Details may be empty; only the date and the activity text are required.
            if (fecha.isEmpty() || actividad.isEmpty()) {
                Toast.makeText(this,
                        "Por favor completa los campos requeridos",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (!modoEdicion) {
                // New records get the current time in milliseconds as their id; in edit mode the
                // loaded id is kept so the same record is overwritten.
                actividadId = String.valueOf(System.currentTimeMillis());
            }

            Actividad nuevaActividad = new Actividad(
                    actividadId,
                    fecha,
                    actividad,
                    detalles,
                    mAuth.getCurrentUser().getUid()
            );

            // Bloquear el botón mientras se guarda
            isGuardando = true;
            // Disabled here as well as by the observer, so a second tap is ignored even before
            // loading is reported.
            guardarButton.setEnabled(false);

            // Guardar la actividad
            repository.guardarActividad(nuevaActividad);

        } catch (Exception e) {
            // The flag and button are reset so the user can retry after an exception from building
            // or saving the record.
            isGuardando = false;
            guardarButton.setEnabled(true);
            Log.e(TAG, "Error al guardar actividad", e);
            Toast.makeText(this, "Error al guardar: " + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The observer is removed explicitly, so a late loading update does not reach this
            // finished screen.
            repository.getIsLoading().removeObservers(this);
        } catch (Exception e) {
            Log.e(TAG, "Error en onDestroy", e);
        }
    }
}
