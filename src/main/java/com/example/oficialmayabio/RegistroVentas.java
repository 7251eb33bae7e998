/*
 * Lets a signed-in user record a new sale, or edit an existing one, through a form of lot number,
 * product, quantity, client name and a date chosen from a picker. onCreate builds the
 * VentaRepository for the current Firebase user and then runs the view setup, edit-mode loading,
 * click listeners and the observer of the repository's loading flag, in that order. The save
 * button validates the form, builds a Venta and hands it to the repository. The activity closes
 * only when the loading flag turns false while isGuardando marks a save in progress.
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

import com.example.oficialmayabio.models.Venta;
import com.example.oficialmayabio.repository.VentaRepository;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RegistroVentas extends AppCompatActivity {
    private static final String TAG = "RegistrarVenta";

    private EditText numeroLoteEditText;
    private EditText productoEditText;
    private EditText cantidadVendidaEditText;
    private EditText nombreClienteEditText;
    private EditText fechaEditText;
    private ImageView backButton;
    private Button guardarButton;
    private TextView titleText;

    private FirebaseAuth mAuth;
    private VentaRepository repository;
    /**
     * Both come from the launching Intent; in edit mode ventaId keeps the existing sale's id so
     * saving reuses it, while in create mode it is generated at save time.
     */
    private boolean modoEdicion = false;
    private String ventaId;
    /**
     * Set just before the repository is asked to save; it stops double taps from saving twice and
     * tells the loading observer that a false flag means this save ended.
     */
    private boolean isGuardando = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_registro_ventas);

            mAuth = FirebaseAuth.getInstance();
            // Without a signed-in user there is no uid to scope the repository or the Venta, so
            // the activity hands over to login and stops before any view is set up.
            if (mAuth.getCurrentUser() == null) {
                Toast.makeText(this, "No hay sesión activa", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            String userId = mAuth.getCurrentUser().getUid();
            // A repository failure ends the activity here, because every later step (loading,
            // observing, saving) dereferences it.
            try {
                repository = new VentaRepository(getApplicationContext(), userId);
            } catch (Exception e) {
                Log.e(TAG, "Error al inicializar repository", e);
                Toast.makeText(this, "Error al inicializar la base de datos", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Views must exist before checkEditMode fills them and before listeners and the
            // observer touch the button.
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
            numeroLoteEditText = findViewById(R.id.numeroLote);
            productoEditText = findViewById(R.id.producto);
            cantidadVendidaEditText = findViewById(R.id.cantidadVendida);
            nombreClienteEditText = findViewById(R.id.nombreCliente);
            fechaEditText = findViewById(R.id.fecha);
            backButton = findViewById(R.id.backButton);
            guardarButton = findViewById(R.id.guardarButton);
            titleText = findViewById(R.id.titleText);
            fechaEditText.setOnClickListener(v -> mostrarDatePicker());

            if (numeroLoteEditText == null || productoEditText == null || cantidadVendidaEditText == null ||
                    nombreClienteEditText == null || fechaEditText == null || backButton == null ||
                    guardarButton == null || titleText == null) {
                throw new IllegalStateException("Error al inicializar las vistas");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar vistas", e);
            throw e;
        }
    }

    private void mostrarDatePicker() {
        try {
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    (view, selectedYear, selectedMonth, selectedDay) -> {
                        // The picker reports a zero-based month, as Calendar does, so day 5 with
                        // month index 2 formats as "05/03/" followed by the four-digit year.
                        calendar.set(selectedYear, selectedMonth, selectedDay);
                        String fechaFormateada = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                                .format(calendar.getTime());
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
            // Edit mode needs both extras present and the flag true; a missing id leaves the form
            // in create mode.
            if (intent.hasExtra("modo_edicion") && intent.hasExtra("venta_id")) {
                modoEdicion = intent.getBooleanExtra("modo_edicion", false);
                if (modoEdicion) {
                    ventaId = intent.getStringExtra("venta_id");
                    cargarDatosVenta(ventaId);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al verificar modo edición", e);
            Toast.makeText(this, "Error al cargar datos para editar", Toast.LENGTH_SHORT).show();
        }
    }

    private void cargarDatosVenta(String ventaId) {
        try {
            Venta venta = repository.getVentaById(ventaId);
            // If no sale is found the form stays blank with the create title, yet modoEdicion and
            // ventaId remain set, so a later save still uses the passed id.
            if (venta != null) {
                numeroLoteEditText.setText(venta.getNumeroLote());
                productoEditText.setText(venta.getProducto());
                // Shown with two decimals and a dot, e.g. 3.5 becomes "3.50".
                cantidadVendidaEditText.setText(String.format(Locale.US, "%.2f", venta.getCantidadVendida()));
                nombreClienteEditText.setText(venta.getNombreCliente());
                fechaEditText.setText(venta.getFecha());

                titleText.setText("Editar Venta");
                guardarButton.setText("Actualizar");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al cargar datos de la venta", e);
            Toast.makeText(this, "Error al cargar datos", Toast.LENGTH_SHORT).show();
        }
    }

    private void observarEstadoGuardado() {
        // Mirrors the repository's loading state onto the save button, so it stays disabled for as
        // long as the repository reports work.
        repository.getIsLoading().observe(this, isLoading -> {
            try {
                guardarButton.setEnabled(!isLoading);
                // A false value only closes the screen when it follows a save started here; a
                // false value at startup or from other loads leaves it open.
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
        guardarButton.setOnClickListener(v -> guardarVenta());
    }

    private void guardarVenta() {
        // Ignores taps while a save is pending, since the button may be re-enabled before the
        // observer has seen the save finish.
        if (isGuardando) return;

        try {
            String numeroLote = numeroLoteEditText.getText().toString().trim();
            String producto = productoEditText.getText().toString().trim();
            String cantidadStr = cantidadVendidaEditText.getText().toString().trim();
            String nombreCliente = nombreClienteEditText.getText().toString().trim();
            String fecha = fechaEditText.getText().toString().trim();

            // Fields are checked top to bottom and only the first empty one gets an error, so the
            // user fixes them one at a time.
            if (numeroLote.isEmpty()) {
                numeroLoteEditText.setError("Campo requerido");
                return;
            }
            if (producto.isEmpty()) {
                productoEditText.setError("Campo requerido");
                return;
            }
            if (cantidadStr.isEmpty()) {
                cantidadVendidaEditText.setError("Campo requerido");
                return;
            }
            if (nombreCliente.isEmpty()) {
                nombreClienteEditText.setError("Campo requerido");
                return;
            }
            if (fecha.isEmpty()) {
                fechaEditText.setError("Campo requerido");
                return;
            }

            double cantidad;
            try {
                // Parsing uses a dot as decimal separator: "2.5" gives 2.5, while "2,5" or "abc"
                // throws and shows the invalid-quantity toast.
                cantidad = Double.parseDouble(cantidadStr);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Por favor, ingrese una cantidad válida", Toast.LENGTH_SHORT).show();
                return;
            }

            // Zero and negative amounts are rejected, so "0" or "-1" parse but never reach the
            // repository.
            if (cantidad <= 0) {
                Toast.makeText(this, "La cantidad debe ser mayor a 0", Toast.LENGTH_SHORT).show();
                return;
            }

            // New sales get the current time in milliseconds as their id, written as decimal
            // digits.
            if (!modoEdicion) {
                ventaId = String.valueOf(System.currentTimeMillis());
            }

            Venta venta = new Venta(
                    ventaId,
                    numeroLote,
                    producto,
                    cantidad,
                    nombreCliente,
                    fecha,
                    mAuth.getCurrentUser().getUid()
            );

            // The flag is raised before the call so that a loading update delivered during
            // guardarVenta already counts as this save.
            isGuardando = true;
            guardarButton.setEnabled(false);
            repository.guardarVenta(venta);
        } catch (Exception e) {
            // Clears the pending state so the user can retry after an exception from building or
            // saving the sale.
            isGuardando = false;
            guardarButton.setEnabled(true);
            Log.e(TAG, "Error al guardar venta", e);
            Toast.makeText(this, "Error al guardar: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Detaches the loading observer bound to this activity when it is destroyed.
            repository.getIsLoading().removeObservers(this);
        } catch (Exception e) {
            Log.e(TAG, "Error en onDestroy", e);
        }
    }
}
