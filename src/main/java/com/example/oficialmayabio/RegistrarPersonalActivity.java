/*
 * Collects a staff member's name, role and type and hands a Personal record to PersonalRepository,
 * either as a new entry or as an update of one passed in through the launching Intent. onCreate
 * requires a signed-in Firebase user, builds the repository for that user's UID, then wires the
 * views, fills in edit data, attaches click handlers and starts observing the repository's loading
 * LiveData. A save click sets isGuardando, and the observer closes the screen once loading turns
 * false. Saving and closing are tied together through that flag and the single observer.
 */
package com.example.oficialmayabio;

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

import com.example.oficialmayabio.models.Personal;
import com.example.oficialmayabio.repository.PersonalRepository;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RegistrarPersonalActivity extends AppCompatActivity {

    private static final String TAG = "RegistrarPersonal";
    private EditText nombreEditText;
    private EditText funcionEditText;
    private RadioGroup tipoPersonalGroup;
    private ImageView backButton;
    private Button guardarButton;
    private TextView titleText;

    private FirebaseAuth mAuth;

    private PersonalRepository repository;
    /**
     * Set only from the "modo_edicion" extra. When false, guardarPersonal mints a fresh ID instead
     * of reusing personalId.
     */
    private boolean modoEdicion = false;
    /**
     * True from the moment a save is sent until the loading observer sees it finish. It blocks
     * repeated clicks and tells the observer that a false loading value means this save is done,
     * not the initial state.
     */
    private boolean isGuardando = false;



    /**
     * Comes from the "personal_id" extra in edit mode; otherwise it is overwritten on each save
     * attempt.
     */
    private String personalId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_registrar_personal);

            // Inicializar Firebase Auth
            mAuth = FirebaseAuth.getInstance();
            // Without a user there is no UID to scope the repository, so the screen redirects to
            // login and stops before any view work.
            if (mAuth.getCurrentUser() == null) {
                Toast.makeText(this, "No hay sesión activa", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            // Inicializar repository con el UID del usuario
            String userId = mAuth.getCurrentUser().getUid();
            try {
                repository = new PersonalRepository(getApplicationContext(), userId);
            } catch (Exception e) {
                Log.e(TAG, "Error al inicializar repository", e);
                Toast.makeText(this, "Error al inicializar la base de datos",
                        Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Order matters: edit data is written into the views that initViews finds, and the
            // observer toggles guardarButton, so both need the views first.
            initViews();
            checkEditMode();
            setupListeners();
            observarEstadoGuardado();

        } catch (Exception e) {
            Log.e(TAG, "Error en onCreate", e);
            Toast.makeText(this, "Error al iniciar: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void initViews() {
        try {
            nombreEditText = findViewById(R.id.nombrePersonal);
            funcionEditText = findViewById(R.id.funcion);
            tipoPersonalGroup = findViewById(R.id.tipoPersonalGroup);
            backButton = findViewById(R.id.backButton);
            guardarButton = findViewById(R.id.guardarButton);
            titleText = findViewById(R.id.titleText);

            // Verificar que las vistas se inicializaron correctamente
            if (nombreEditText == null || funcionEditText == null || tipoPersonalGroup == null) {
                throw new IllegalStateException("Error al inicializar las vistas");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar vistas", e);
            // Rethrown so onCreate's outer catch shows the error and finishes instead of running
            // on with null views.
            throw e;
        }
    }

    private void checkEditMode() {
        try {
            Intent intent = getIntent();
            // Edit mode needs the extra to be present and true. A missing extra or a false value
            // leaves the screen as a new registration.
            if (intent.hasExtra("modo_edicion")) {
                modoEdicion = intent.getBooleanExtra("modo_edicion", false);
                if (modoEdicion) {
                    personalId = intent.getStringExtra("personal_id");
                    cargarDatosEdicion(intent);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al verificar modo edición", e);
            // No es crítico, continuamos como nuevo registro
            Toast.makeText(this, "Error al cargar datos para editar", Toast.LENGTH_SHORT).show();
        }
    }

    private void observarEstadoGuardado() {
        repository.getIsLoading().observe(this, isLoading -> {
            try {
                guardarButton.setEnabled(!isLoading);
                // LiveData may deliver its current false value as soon as observation starts.
                // Because isGuardando is still false then, that delivery does not close the
                // screen.
                if (!isLoading && isGuardando) {
                    isGuardando = false;
                    finish();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error en observer de estado", e);
            }
        });
    }

    private void cargarDatosEdicion(Intent intent) {
        try {
            nombreEditText.setText(intent.getStringExtra("nombre"));
            funcionEditText.setText(intent.getStringExtra("funcion"));

            String tipo = intent.getStringExtra("tipo");
            // Only these two exact texts select a radio. Any other type, or null, leaves the group
            // unchecked, so the user must choose one before saving.
            if ("Temporal".equals(tipo)) {
                ((RadioButton) findViewById(R.id.temporalRadio)).setChecked(true);
            } else if ("Permanente".equals(tipo)) {
                ((RadioButton) findViewById(R.id.permanenteRadio)).setChecked(true);
            }

            titleText.setText("Editar Personal");
            guardarButton.setText("Actualizar");
        } catch (Exception e) {
            Log.e(TAG, "Error al cargar datos de edición", e);
            Toast.makeText(this, "Error al cargar datos", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupListeners() {
        backButton.setOnClickListener(v -> finish());
        guardarButton.setOnClickListener(v -> guardarPersonal());
    }

    private void guardarPersonal() {
        // Ignores clicks while a save is in flight.
        if (isGuardando) return;

        try {
            String nombre = nombreEditText.getText().toString().trim();
            String funcion = funcionEditText.getText().toString().trim();

            if (nombre.isEmpty() || funcion.isEmpty()) {
                Toast.makeText(this, "Por favor completa todos los campos",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            int selectedId = tipoPersonalGroup.getCheckedRadioButtonId();
            // getCheckedRadioButtonId returns -1 when no button in the group is checked.
            if (selectedId == -1) {
                Toast.makeText(this, "Selecciona el tipo de personal",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            RadioButton radioButton = findViewById(selectedId);
            // The stored type is the radio button's visible label, so it must match the
            // "Temporal"/"Permanente" texts that cargarDatosEdicion compares when editing.
            String tipo = radioButton.getText().toString();

            // Generar un string como ID si no estamos en modo edición
            if (!modoEdicion) {
                // The millisecond clock, written as a decimal string, becomes the new record's ID.
                personalId = String.valueOf(System.currentTimeMillis());
            }

            // The record always carries today's date in day/month/year form, updates included.
            String fecha = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                    .format(new Date());

            Personal personal = new Personal(
                    personalId,
                    nombre,
                    funcion,
                    tipo,
                    fecha
            );

            // The flag and the button are set before the repository call, so the observer already
            // sees isGuardando when loading ends.
            isGuardando = true;
            guardarButton.setEnabled(false);
            repository.guardarPersonal(personal);

        } catch (Exception e) {
            // Clears the flag and re-enables the button so the user can retry after an exception
            // raised here.
            isGuardando = false;
            guardarButton.setEnabled(true);
            Log.e(TAG, "Error al guardar personal", e);
            Toast.makeText(this, "Error al guardar: " + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // repository is null when onCreate returned early, so this call throws, and the
            // exception is only logged.
            repository.getIsLoading().removeObservers(this);
        } catch (Exception e) {
            Log.e(TAG, "Error en onDestroy", e);
        }
    }
}
