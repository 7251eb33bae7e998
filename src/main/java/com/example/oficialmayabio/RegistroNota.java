/*
 * Activity for creating or editing a note with a title, date and content. onCreate sends
 * signed-out users to login and creates a NotaRepository for the user's uid. It then binds the
 * views, loads the note when launched in edit mode, wires the buttons and observes the
 * repository's loading state. Saving validates the three fields, builds a Nota and passes it to
 * the repository. The loading observer closes the screen once loading ends while a save is
 * pending.
 */
package com.example.oficialmayabio;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.oficialmayabio.models.Nota;
import com.example.oficialmayabio.repository.NotaRepository;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RegistroNota extends AppCompatActivity {
    private EditText tituloEditText, fechaEditText, contenidoEditText;
    private ImageView backButton;
    private Button guardarButton;
    /**
     * Holds the edited note's id from the intent, or the time-based id minted at save time for a
     * new note.
     */
    private String notaId;
    private boolean modoEdicion = false;
    private NotaRepository repository;
    /**
     * Pending-save flag: set before calling the repository and cleared by the observer, which then
     * finishes the activity.
     */
    private boolean isGuardando = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro_nota);

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }


        repository = new NotaRepository(getApplicationContext(), mAuth.getCurrentUser().getUid());

        // Views must exist before checkEditMode fills them, and the listeners and observer rely on
        // the repository and save button set up above.
        initViews();
        checkEditMode();
        setupListeners();
        observarEstadoGuardado();
    }

    private void initViews() {
        tituloEditText = findViewById(R.id.tituloNota);
        fechaEditText = findViewById(R.id.fechaNota);
        contenidoEditText = findViewById(R.id.contenidoNota);
        backButton = findViewById(R.id.backButton);
        guardarButton = findViewById(R.id.guardarButton);

        fechaEditText.setOnClickListener(v -> mostrarDatePicker());
    }

    private void mostrarDatePicker() {
        // The picker starts on today's date; months arrive zero-based, matching Calendar, and the
        // result is written as dd/MM/yyyy.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                (view, year, month, day) -> {
                    calendar.set(year, month, day);
                    String fecha = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                            .format(calendar.getTime());
                    fechaEditText.setText(fecha);
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.show();
    }

    private void checkEditMode() {
        Intent intent = getIntent();
        // Edit mode requires nota_id plus modo_edicion set to true; otherwise the screen creates a
        // new note on save.
        if (intent.hasExtra("modo_edicion") && intent.hasExtra("nota_id")) {
            modoEdicion = intent.getBooleanExtra("modo_edicion", false);
            if (modoEdicion) {
                notaId = intent.getStringExtra("nota_id");
                cargarDatosNota(notaId);
            }
        }
    }

    private void cargarDatosNota(String notaId) {
        Nota nota = repository.getNotaById(notaId);
        // If no note matches, the form stays blank with create-mode labels, yet a save keeps the
        // intent's notaId.
        if (nota != null) {
            tituloEditText.setText(nota.getTitulo());
            fechaEditText.setText(nota.getFecha());
            contenidoEditText.setText(nota.getContenido());

            // The title view is looked up only here because nothing else on this screen changes
            // it.
            TextView titleText = findViewById(R.id.titleText);
            titleText.setText("Editar Nota");
            guardarButton.setText("Actualizar");
        }
    }

    private void setupListeners() {
        backButton.setOnClickListener(v -> finish());
        guardarButton.setOnClickListener(v -> guardarNota());
    }

    private void observarEstadoGuardado() {
        // A false loading value while isGuardando is set marks the end of this screen's save, so
        // the flag is cleared and the activity closes.
        repository.getIsLoading().observe(this, isLoading -> {
            guardarButton.setEnabled(!isLoading);
            if (!isLoading && isGuardando) {
                isGuardando = false;
                finish();
            }
        });
    }

    private void guardarNota() {
        // Repeat taps are ignored while a save is pending.
        if (isGuardando) return;

        String titulo = tituloEditText.getText().toString().trim();
        String fecha = fechaEditText.getText().toString().trim();
        String contenido = contenidoEditText.getText().toString().trim();

        // Fields are trimmed, so whitespace-only input counts as empty; validation stops at the
        // first empty field.
        if (titulo.isEmpty()) {
            tituloEditText.setError("Campo requerido");
            return;
        }
        if (fecha.isEmpty()) {
            fechaEditText.setError("Campo requerido");
            return;
        }
        if (contenido.isEmpty()) {
            contenidoEditText.setError("Campo requerido");
            return;
        }

        if (!modoEdicion) {
            // A new note gets the current epoch milliseconds as a decimal string id; edits keep
            // the id from the intent.
            notaId = String.valueOf(System.currentTimeMillis());
        }

        // The uid is read again from FirebaseAuth at save time rather than kept from onCreate.
        Nota nota = new Nota(
                notaId,
                titulo,
                fecha,
                contenido,
                FirebaseAuth.getInstance().getCurrentUser().getUid()
        );

        // The flag and disabled button are set before handing off, so a second save cannot start
        // until the observer reacts.
        isGuardando = true;
        guardarButton.setEnabled(false);
        repository.guardarNota(nota);
    }
}
