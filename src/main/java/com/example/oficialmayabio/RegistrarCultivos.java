/*
 * Collects the six fields of a crop record, checks them, and hands a Cultivo to a
 * CultivoRepository bound to the signed-in user's uid. onCreate works in a fixed order: session
 * check, repository creation, view lookup, edit-mode loading, click listeners, then an observer on
 * the repository's loading flag. The same screen creates or edits; an intent extra "cultivo_id"
 * switches it to edit mode and prefills the fields. A save sets isGuardando, and the loading
 * observer closes the screen once the repository reports that loading has ended.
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

import com.example.oficialmayabio.models.Cultivo;
import com.example.oficialmayabio.repository.CultivoRepository;
import com.google.firebase.auth.FirebaseAuth;

public class RegistrarCultivos extends AppCompatActivity {
    private EditText productoCultivoEditText;
    private EditText variedadEditText;
    private EditText hectareasAgroecologicoEditText;
    private EditText primerAnioEditText;
    private EditText segundoAnioEditText;
    private EditText tercerAnioEditText;
    private ImageView backButton;
    private Button guardarButton;
    private TextView titleText;
    private CultivoRepository repository;
    private FirebaseAuth mAuth;
    /**
     * Set only by checkEditMode; decides whether guardarCultivo keeps cultivoId or makes a new
     * one.
     */
    private boolean modoEdicion = false;
    private String cultivoId;
    /**
     * True from the moment a save is handed to the repository until the loading observer sees
     * loading end; it blocks repeat taps and tells the observer that finishing the screen is due.
     */
    private boolean isGuardando = false;
    private static final String TAG = "RegistrarCultivo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_registrar_cultivos);

            mAuth = FirebaseAuth.getInstance();
            // Without a user there is no uid to scope the repository to, so the screen goes to
            // LoginActivity and stops before any view is looked up, leaving repository null.
            if (mAuth.getCurrentUser() == null) {
                Toast.makeText(this, "No hay sesión activa", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }
            String userId = mAuth.getCurrentUser().getUid();

            try {
                repository = new CultivoRepository(getApplicationContext(), userId);
            } catch (Exception e) {
                Log.e(TAG, "Error al inicializar repository", e);
                Toast.makeText(this, "Error al inicializar la base de datos", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Views must exist before checkEditMode writes into them, and the repository must
            // exist before it is read, hence this order.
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
            productoCultivoEditText = findViewById(R.id.productoCultivo);
            variedadEditText = findViewById(R.id.variedad);
            hectareasAgroecologicoEditText = findViewById(R.id.hectareasAgroecologico);
            primerAnioEditText = findViewById(R.id.primerAnio);
            segundoAnioEditText = findViewById(R.id.segundoAnio);
            tercerAnioEditText = findViewById(R.id.tercerAnio);
            backButton = findViewById(R.id.backButton);
            guardarButton = findViewById(R.id.guardarButton);
            titleText = findViewById(R.id.titleText);

            // Verificar si las vistas se encontraron correctamente
            if (productoCultivoEditText == null || variedadEditText == null ||
                    hectareasAgroecologicoEditText == null) {
                throw new IllegalStateException("Error al inicializar las vistas");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar vistas", e);
            throw e;
        }
    }

    private void checkEditMode() {
        try {
            // The presence of the extra alone turns on edit mode; the title and button text change
            // even if no record is found, because cargarDatosCultivo catches its own errors.
            if (getIntent().hasExtra("cultivo_id")) {
                cultivoId = getIntent().getStringExtra("cultivo_id");
                modoEdicion = true;
                cargarDatosCultivo();
                titleText.setText("Editar Cultivo");
                guardarButton.setText("Actualizar");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al verificar modo edición", e);
            Toast.makeText(this, "Error al cargar datos para editar", Toast.LENGTH_SHORT).show();
        }
    }

    private void observarEstadoGuardado() {
        // Every value emitted sets the button's enabled state, but the screen finishes only when
        // loading is false while a save from this screen is pending, so a not-loading value
        // delivered at registration does not close it.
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

    private void cargarDatosCultivo() {
        try {
            // A null result leaves the fields empty while cultivoId still holds the id from the
            // intent.
            Cultivo cultivo = repository.getCultivoById(cultivoId);
            if (cultivo != null) {
                productoCultivoEditText.setText(cultivo.getProductoCultivo());
                variedadEditText.setText(cultivo.getVariedad());
                // String.valueOf shows 2.5 as "2.5", which Double.parseDouble reads back unchanged
                // on save.
                hectareasAgroecologicoEditText.setText(String.valueOf(cultivo.getHectareasAgroecologico()));
                primerAnioEditText.setText(String.valueOf(cultivo.getPrimerAnio()));
                segundoAnioEditText.setText(String.valueOf(cultivo.getSegundoAnio()));
                tercerAnioEditText.setText(String.valueOf(cultivo.getTercerAnio()));
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al cargar datos del cultivo", e);
            Toast.makeText(this, "Error al cargar datos", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupListeners() {
        backButton.setOnClickListener(v -> finish());
        guardarButton.setOnClickListener(v -> guardarCultivo());
    }

    private void guardarCultivo() {
        // Ignores taps while a previous save is still pending.
        if (isGuardando) return;

        try {
            String productoCultivo = productoCultivoEditText.getText().toString().trim();
            String variedad = variedadEditText.getText().toString().trim();
            String hectareasAgroStr = hectareasAgroecologicoEditText.getText().toString().trim();
            String primerAnioStr = primerAnioEditText.getText().toString().trim();
            String segundoAnioStr = segundoAnioEditText.getText().toString().trim();
            String tercerAnioStr = tercerAnioEditText.getText().toString().trim();

            // Checked after trim, so a field holding only spaces counts as empty.
            if (productoCultivo.isEmpty() || variedad.isEmpty() ||
                    hectareasAgroStr.isEmpty() || primerAnioStr.isEmpty() ||
                    segundoAnioStr.isEmpty() || tercerAnioStr.isEmpty()) {
                Toast.makeText(this, "Por favor completa todos los campos", Toast.LENGTH_SHORT).show();
                return;
            }

            // Non-numeric text such as "abc" throws NumberFormatException, caught below before
            // isGuardando is set, so the button stays usable.
            double hectareasAgro = Double.parseDouble(hectareasAgroStr);
            double primerAnio = Double.parseDouble(primerAnioStr);
            double segundoAnio = Double.parseDouble(segundoAnioStr);
            double tercerAnio = Double.parseDouble(tercerAnioStr);

            // Zero is accepted and only negatives are refused: "-1" stops here while "0" passes.
            if (hectareasAgro < 0 || primerAnio < 0 || segundoAnio < 0 || tercerAnio < 0) {
                Toast.makeText(this, "Los valores deben ser mayores o iguales a 0", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!modoEdicion) {
                // New records get the current epoch milliseconds as decimal text; in edit mode the
                // id from the intent is kept.
                cultivoId = String.valueOf(System.currentTimeMillis());
            }

            Cultivo cultivo = new Cultivo(cultivoId, productoCultivo, variedad,
                    hectareasAgro, primerAnio, segundoAnio, tercerAnio,
                    mAuth.getCurrentUser().getUid());

            // Set before the repository call so the loading observer knows the next end of loading
            // belongs to this save.
            isGuardando = true;
            guardarButton.setEnabled(false);

            repository.guardarCultivo(cultivo);

        } catch (NumberFormatException e) {
            Toast.makeText(this, "Por favor ingresa valores numéricos válidos", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Undoes the pending-save state so the user can try again.
            isGuardando = false;
            guardarButton.setEnabled(true);
            Log.e(TAG, "Error al guardar cultivo", e);
            Toast.makeText(this, "Error al guardar: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped because repository is null when onCreate returned early, which makes this
            // call throw.
            repository.getIsLoading().removeObservers(this);
        } catch (Exception e) {
            Log.e(TAG, "Error en onDestroy", e);
        }
    }
}
