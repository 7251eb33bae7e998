/*
 * Lets a signed-in user create or edit an order. onCreate checks the Firebase session, builds a
 * per-user PedidoRepository, binds the form, fills it when the intent asks for edit mode, and then
 * starts observing the repository's loading flag. Tapping save validates the fields, builds a
 * Pedido and hands it to the repository. The Pedido gets a time-based id for a new order or the
 * incoming id when editing. The screen closes itself only when the loading flag turns false while
 * the isGuardando flag set by that save is still on.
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

import com.example.oficialmayabio.models.Pedido;
import com.example.oficialmayabio.repository.PedidoRepository;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RegistrarOrdenPedidos extends AppCompatActivity {
    private static final String TAG = "RegistrarPedido";

    private EditText productoEditText;
    private EditText nombreClienteEditText;
    private EditText cantidadPedidoEditText;
    private EditText fechaEditText;
    private Button guardarButton;
    private ImageView backButton;
    private TextView titleText;
    private PedidoRepository repository;
    private FirebaseAuth mAuth;

    private boolean modoEdicion = false;
    private String pedidoId;
    /**
     * True from the moment a save is handed to the repository until the loading observer sees it
     * end; it blocks repeated taps and tells the observer that a false loading value means this
     * save finished.
     */
    private boolean isGuardando = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_registrar_orden_pedidos);

            // Inicializar Firebase Auth primero
            mAuth = FirebaseAuth.getInstance();

            // Verificar autenticación
            if (mAuth.getCurrentUser() == null) {
                // Without a user there is no uid for the repository or the Pedido, so the screen
                // hands over to login and stops before any view is bound.
                Toast.makeText(this, "No hay sesión activa", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }

            // Inicializar repository con userId
            String userId = mAuth.getCurrentUser().getUid();
            try {
                repository = new PedidoRepository(getApplicationContext(), userId);
            } catch (Exception e) {
                Log.e(TAG, "Error al inicializar repository", e);
                Toast.makeText(this, "Error al inicializar la base de datos",
                        Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Inicializar vistas y configurar
            initViews();
            // Order matters: views must exist before checkEditMode fills them, and the repository
            // must exist before observarEstadoGuardado subscribes to it.
            checkEditMode();
            setupListeners();
            observarEstadoGuardado();

        } catch (Exception e) {
            // Also catches what initViews rethrows, so a failed view lookup closes the screen
            // instead of leaving a half-bound form.
            Log.e(TAG, "Error en onCreate", e);
            Toast.makeText(this, "Error al iniciar: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void initViews() {
        try {
            productoEditText = findViewById(R.id.producto);
            nombreClienteEditText = findViewById(R.id.nombreCliente);
            cantidadPedidoEditText = findViewById(R.id.cantidadPedido);
            fechaEditText = findViewById(R.id.fecha);
            backButton = findViewById(R.id.backButton);
            guardarButton = findViewById(R.id.guardarButton);
            titleText = findViewById(R.id.titleText);

            // Configurar el date picker para el campo de fecha
            fechaEditText.setOnClickListener(v -> mostrarDatePicker());

            // Verificar que todas las vistas se inicializaron correctamente
            if (productoEditText == null || nombreClienteEditText == null ||
                    cantidadPedidoEditText == null || fechaEditText == null ||
                    backButton == null || guardarButton == null || titleText == null) {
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
                        // The picker's month is zero-based like Calendar's, so it passes straight
                        // through; day 5 of the third month is written as 05/03 followed by the
                        // four-digit year.
                        calendar.set(selectedYear, selectedMonth, selectedDay);
                        String fechaFormateada = new SimpleDateFormat("dd/MM/yyyy",
                                Locale.getDefault()).format(calendar.getTime());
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
            // Both extras must be present; with only modo_edicion the screen stays in create mode
            // and a later save gets a fresh id.
            if (intent.hasExtra("modo_edicion") && intent.hasExtra("pedido_id")) {
                modoEdicion = intent.getBooleanExtra("modo_edicion", false);
                if (modoEdicion) {
                    pedidoId = intent.getStringExtra("pedido_id");
                    cargarDatosPedido(pedidoId);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al verificar modo edición", e);
            Toast.makeText(this, "Error al cargar datos para editar",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The edit title and button text are set only when the repository returns an order; for an
     * unknown id the form stays empty with create labels even though modoEdicion is already true.
     */
    private void cargarDatosPedido(String pedidoId) {
        try {
            Pedido pedido = repository.getPedidoById(pedidoId);
            if (pedido != null) {
                productoEditText.setText(pedido.getProducto());
                nombreClienteEditText.setText(pedido.getNombreCliente());
                // Locale.US forces a dot as decimal separator, so 12.5 shows as 12.50 and parses
                // back with Double.parseDouble on the next save whatever the device locale.
                cantidadPedidoEditText.setText(String.format(Locale.US,
                        "%.2f", pedido.getCantidadPedido()));
                fechaEditText.setText(pedido.getFecha());

                titleText.setText("Editar Pedido");
                guardarButton.setText("Actualizar");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error al cargar datos del pedido", e);
            Toast.makeText(this, "Error al cargar datos", Toast.LENGTH_SHORT).show();
        }
    }

    private void observarEstadoGuardado() {
        // Observed with the activity as lifecycle owner; the save button simply mirrors the
        // loading flag.
        repository.getIsLoading().observe(this, isLoading -> {
            try {
                guardarButton.setEnabled(!isLoading);

                // A false value with no pending save is ignored, so only the end of this screen's
                // own save closes it.
                if (!isLoading && isGuardando) {
                    isGuardando = false;
                    finish(); // Cerrar la actividad cuando se complete el guardado
                }
            } catch (Exception e) {
                Log.e(TAG, "Error en observer de estado", e);
            }
        });
    }

    private void setupListeners() {
        backButton.setOnClickListener(v -> finish());
        guardarButton.setOnClickListener(v -> guardarPedido());
    }

    private void guardarPedido() {
        if (isGuardando) return;

        try {
            // Obtener valores de los campos
            String producto = productoEditText.getText().toString().trim();
            String nombreCliente = nombreClienteEditText.getText().toString().trim();
            String cantidadStr = cantidadPedidoEditText.getText().toString().trim();
            String fecha = fechaEditText.getText().toString().trim();

            // Validar campos
            if (producto.isEmpty()) {
                // Fields are checked in form order and only the first empty one gets an error per
                // tap.
                productoEditText.setError("Campo requerido");
                return;
            }
            if (nombreCliente.isEmpty()) {
                nombreClienteEditText.setError("Campo requerido");
                return;
            }
            if (cantidadStr.isEmpty()) {
                cantidadPedidoEditText.setError("Campo requerido");
                return;
            }
            if (fecha.isEmpty()) {
                fechaEditText.setError("Campo requerido");
                return;
            }

            double cantidad;
            try {
                // Accepts a dot decimal such as 3.5; text like 3,5 throws and is reported as an
                // invalid quantity.
                cantidad = Double.parseDouble(cantidadStr);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "Por favor, ingrese una cantidad válida",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (cantidad <= 0) {
                Toast.makeText(this, "La cantidad debe ser mayor a 0",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Generar ID si es un nuevo pedido
            if (!modoEdicion) {
                // Millisecond timestamp as id for a new order; in edit mode the id from the intent
                // is kept, so the repository receives the existing order's id.
                pedidoId = String.valueOf(System.currentTimeMillis());
            }

            // Crear objeto Pedido
            Pedido pedido = new Pedido(
                    pedidoId,
                    producto,
                    nombreCliente,
                    cantidad,
                    fecha,
                    mAuth.getCurrentUser().getUid()
            );

            // Guardar mediante el repositorio
            isGuardando = true;
            guardarButton.setEnabled(false);
            repository.guardarPedido(pedido);

        } catch (Exception e) {
            // Resetting both lets the user retry; otherwise the guard at the top would block every
            // later tap.
            isGuardando = false;
            guardarButton.setEnabled(true);
            Log.e(TAG, "Error al guardar pedido", e);
            Toast.makeText(this, "Error al guardar: " + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // In a try because onCreate can return before repository is assigned, and this call
            // would then throw.
            repository.getIsLoading().removeObservers(this);
        } catch (Exception e) {
            Log.e(TAG, "Error en onDestroy", e);
        }
    }
}
