/*
 * Records one warehouse inventory movement (product, quantity in, quantity out, remaining balance,
 * date and responsible person) and saves it through InventarioRepository, either as a new entry or
 * as an update of one named by the starting Intent. The remaining balance is derived as in minus
 * out; it is recomputed whenever either quantity field loses focus and once more at the start of a
 * save. A save requires every field, non-negative quantities and an outflow no larger than the
 * inflow, then builds an Inventario and hands it over. The activity watches the repository's
 * loading state and closes when loading ends after a save began, with isGuardando linking the
 * click handler to that observer.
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

import com.example.oficialmayabio.models.Inventario;
import com.example.oficialmayabio.repository.InventarioRepository;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RegistrarInventarioAlmacen extends AppCompatActivity {
    private static final String TAG = "RegistrarInventario";

    private EditText productoEditText;
    private EditText cantidadEntraEditText;
    private EditText cantidadSaleEditText;
    private EditText quedaInventarioEditText;
    private EditText fechaEditText;
    private EditText responsableEditText;
    private ImageView backButton;
    private Button guardarButton;
    private TextView titleText;

    private FirebaseAuth mAuth;
    private InventarioRepository repository;
    /**
     * Set only from the modo_edicion extra; when true, the save keeps inventarioId rather than
     * creating one.
     */
    private boolean modoEdicion = false;
    private String inventarioId;
    /**
     * Set when a save is handed to the repository and cleared by the observer or by a thrown save;
     * it blocks repeated taps and tells the observer when to close.
     */
    private boolean isGuardando = false;

    /**
     * Any exception below, including one rethrown by initViews for a missing view, is logged,
     * shown in a toast, and ends the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_registrar_inventario_almacen);

            mAuth = FirebaseAuth.getInstance();
            // Without a signed-in user there is no uid to scope the repository, so the screen
            // opens LoginActivity and closes.
            if (mAuth.getCurrentUser() == null) {
                Toast.makeText(this, "No hay sesión activa", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            String userId = mAuth.getCurrentUser().getUid();
            try {
                // If construction fails the activity closes here; onDestroy then only logs the
                // exception from the null repository.
                repository = new InventarioRepository(getApplicationContext(), userId);
            } catch (Exception e) {
                Log.e(TAG, "Error al inicializar repository", e);
                Toast.makeText(this, "Error al inicializar la base de datos", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Views come first so checkEditMode can fill them, and the observer needs the
            // repository built above.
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
            productoEditText = findViewById(R.id.producto);
            cantidadEntraEditText = findViewById(R.id.cantidadEntra);
            cantidadSaleEditText = findViewById(R.id.cantidadSale);
            quedaInventarioEditText = findViewById(R.id.quedaInventario);
            fechaEditText = findViewById(R.id.fecha);
            responsableEditText = findViewById(R.id.responsable);
            backButton = findViewById(R.id.backButton);
            guardarButton = findViewById(R.id.guardarButton);
            titleText = findViewById(R.id.titleText);


            fechaEditText.setOnClickListener(v -> mostrarDatePicker());

            // Recomputing on focus loss keeps the balance in step as the user moves between
            // fields; typing alone does not update it.
            cantidadEntraEditText.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) calcularQuedaInventario();
            });
            cantidadSaleEditText.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) calcularQuedaInventario();
            });

            // The listeners above already dereference three of these fields, so a missing one of
            // those throws before this check; either way the exception reaches onCreate and closes
            // the screen.
            if (productoEditText == null || cantidadEntraEditText == null ||
                    cantidadSaleEditText == null || quedaInventarioEditText == null ||
                    fechaEditText == null || responsableEditText == null ||
                    backButton == null || guardarButton == null || titleText == null) {
                throw new IllegalStateException("Error al inicializar las vistas");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar vistas", e);
            throw e;
        }
    }

    /**
     * Writes in minus out into the balance field; that field is the only output, and the save
     * parses the balance back from it.
     */
    private void calcularQuedaInventario() {
        try {
            String entradaStr = cantidadEntraEditText.getText().toString().trim();
            String salidaStr = cantidadSaleEditText.getText().toString().trim();

            // The field is updated only when both quantities are filled. A non-numeric entry is
            // logged and leaves the previous value. Entering 10 and 3.5 shows 6.50, with the dot that
            // the save parses, and a negative result is shown as is.
            if (!entradaStr.isEmpty() && !salidaStr.isEmpty()) {
                double entrada = Double.parseDouble(entradaStr);
                double salida = Double.parseDouble(salidaStr);
                double queda = entrada - salida;
                quedaInventarioEditText.setText(String.format(Locale.US, "%.2f", queda));
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "Error al calcular inventario", e);
        }
    }

    /**
     * Opens on today's date and writes the choice as dd/MM/yyyy; the picker and Calendar both
     * count months from zero, so the month value passes through unchanged.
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
            // Edit mode needs both extras; otherwise, or with modo_edicion false, the form starts
            // empty in create mode.
            if (intent.hasExtra("modo_edicion") && intent.hasExtra("inventario_id")) {
                modoEdicion = intent.getBooleanExtra("modo_edicion", false);
                if (modoEdicion) {
                    inventarioId = intent.getStringExtra("inventario_id");
                    cargarDatosInventario(inventarioId);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al verificar modo edición", e);
            Toast.makeText(this, "Error al cargar datos para editar", Toast.LENGTH_SHORT).show();
        }
    }

    private void cargarDatosInventario(String inventarioId) {
        try {
            // A null result leaves the form empty with the create title while modoEdicion stays
            // true, so a later save still uses that id.
            Inventario inventario = repository.getInventarioById(inventarioId);
            if (inventario != null) {
                productoEditText.setText(inventario.getProducto());
                // Locale.US formatting keeps a dot so the values parse back on save; 12 shows as
                // 12.00.
                cantidadEntraEditText.setText(String.format(Locale.US, "%.2f", inventario.getCantidadEntra()));
                cantidadSaleEditText.setText(String.format(Locale.US, "%.2f", inventario.getCantidadSale()));
                quedaInventarioEditText.setText(String.format(Locale.US, "%.2f", inventario.getQuedaInventario()));
                fechaEditText.setText(inventario.getFecha());
                responsableEditText.setText(inventario.getResponsable());

                titleText.setText("Editar Registro");
                guardarButton.setText("Actualizar");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al cargar datos del inventario", e);
            Toast.makeText(this, "Error al cargar datos", Toast.LENGTH_SHORT).show();
        }
    }

    private void observarEstadoGuardado() {
        // The button mirrors the loading state. Closing happens only when loading reads false
        // while isGuardando is set, so a false seen before any save leaves the screen open, and
        // closing does not depend on whether the save succeeded. A null value fails on unboxing
        // and is only logged.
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

        guardarButton.setOnClickListener(v -> guardarInventario());
    }

    private void guardarInventario() {
        if (isGuardando) return;

        try {
            // A quantity that still has focus has not updated the balance yet.
            calcularQuedaInventario();
            // Trimmed values make space-only fields count as empty. Fields are checked in form
            // order, and only the first empty one is flagged per tap.
            String producto = productoEditText.getText().toString().trim();
            String cantidadEntraStr = cantidadEntraEditText.getText().toString().trim();
            String cantidadSaleStr = cantidadSaleEditText.getText().toString().trim();
            String quedaInventarioStr = quedaInventarioEditText.getText().toString().trim();
            String fecha = fechaEditText.getText().toString().trim();
            String responsable = responsableEditText.getText().toString().trim();

            if (producto.isEmpty()) {
                productoEditText.setError("Campo requerido");
                return;
            }
            if (cantidadEntraStr.isEmpty()) {
                cantidadEntraEditText.setError("Campo requerido");
                return;
            }
            if (cantidadSaleStr.isEmpty()) {
                cantidadSaleEditText.setError("Campo requerido");
                return;
            }
            if (quedaInventarioStr.isEmpty()) {
                quedaInventarioEditText.setError("Campo requerido");
                return;
            }
            if (fecha.isEmpty()) {
                fechaEditText.setError("Campo requerido");
                return;
            }
            if (responsable.isEmpty()) {
                responsableEditText.setError("Campo requerido");
                return;
            }

            // quedaInventario is read from its field, recomputed above from both quantities.
            double cantidadEntra, cantidadSale, quedaInventario;
            try {
                // parseDouble needs a dot decimal, so 2,5 in any of the three fields shows the
                // numeric-format toast.
                cantidadEntra = Double.parseDouble(cantidadEntraStr);
                cantidadSale = Double.parseDouble(cantidadSaleStr);
                quedaInventario = Double.parseDouble(quedaInventarioStr);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Por favor, ingrese valores numéricos válidos", Toast.LENGTH_SHORT).show();
                return;
            }

            // Zero is allowed here, unlike a negative, so 0 in and 0 out saves with a balance of
            // 0.00.
            if (cantidadEntra < 0 || cantidadSale < 0) {
                Toast.makeText(this, "Las cantidades no pueden ser negativas", Toast.LENGTH_SHORT).show();
                return;
            }

            // With both checks passed the recomputed balance cannot be negative: 10 in and 12 out
            // stops here, while 10 in and 10 out saves with 0.00.
            if (cantidadSale > cantidadEntra) {
                Toast.makeText(this, "La cantidad que sale no puede ser mayor a la que entra", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!modoEdicion) {
                // New entries get the current time in milliseconds as a decimal string for an id;
                // edits keep the id from the Intent.
                inventarioId = String.valueOf(System.currentTimeMillis());
            }

            Inventario inventario = new Inventario(
                    inventarioId,
                    producto,
                    cantidadEntra,
                    cantidadSale,
                    quedaInventario,
                    fecha,
                    responsable,
                    mAuth.getCurrentUser().getUid()
            );

            // The flag is set before the call so the observer can tell this save's end from
            // earlier loading changes.
            isGuardando = true;
            guardarButton.setEnabled(false);
            repository.guardarInventario(inventario);

        } catch (Exception e) {
            // Restores the tappable state so the user can retry after an exception thrown before
            // or during guardarInventario.
            isGuardando = false;
            guardarButton.setEnabled(true);
            Log.e(TAG, "Error al guardar inventario", e);
            Toast.makeText(this, "Error al guardar: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Detaches the loading observer registered in observarEstadoGuardado; if the
            // repository was never built, the exception is only logged.
            repository.getIsLoading().removeObservers(this);
        } catch (Exception e) {
            Log.e(TAG, "Error en onDestroy", e);
        }
    }
}
