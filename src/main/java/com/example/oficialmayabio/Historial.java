/*
 * Builds PDF reports from the signed-in user's Firebase Realtime Database records and writes them
 * to the public Downloads folder. onCreate sends users who are not signed in to login, wires the
 * views and starts a one-shot read of the profile, which both report buttons need before they do
 * anything. A single report writes logo, profile and title, then fills one table from one database
 * read and closes the file inside that read's callback. The complete report keeps the open
 * Document, file name and a section index in fields, and chains one read per entry of
 * tiposReporte, each callback appending a section and starting the next. Dates chosen in the two
 * pickers filter the rows of every table.
 */
package com.example.oficialmayabio;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.oficialmayabio.models.UserProfile;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Each report section runs the same steps: the spinner label becomes a database path, and the same
 * label picks the header set and the row layout, so one label must match in all three places.
 */
public class Historial extends AppCompatActivity {
    private static final String TAG = "HistorialReportes";

    private Spinner spinnerReportes;
    private Button btnGenerarReporte, btnReporteCompleto;
    private ImageView homehome;
    private FirebaseAuth mAuth;
    private DatabaseReference dbRef;
    private String userId;
    private UserProfile userProfile;
    private Document document;
    private String fileName;
    /**
     * Timestamp for report file names; it uses dashes and underscores because a slash would split
     * the name into directories.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss", Locale.getDefault());
    /**
     * Position in tiposReporte of the next section the complete report will fetch; reset to 0 at
     * the start of each complete report.
     */
    private int currentReportIndex = 0;
    /**
     * Bound to the main looper so the final success message of the complete report is queued on
     * the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Spinner labels, also used as section titles, as switch keys for headers and rows, and, after
     * getDbPathForType, as database child names; the complete report walks all 14 in this order.
     */
    private final String[] tiposReporte = {
            "Personal", "Semillas", "Cultivos", "Siembras", "Actividades",
            "Insumos", "Cosechas", "Envíos", "Inventario", "Pedidos",
            "Ventas", "Resumen Anual", "Notas", "Parcelas"
    };

    private TextInputEditText fechaInicio, fechaFin;
    /**
     * Both stay null until picked; filtering and the period lines only apply once both are set.
     */
    private Date startDate, endDate;
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    /**
     * Same pattern as the display format, used to parse the date strings stored in records; a
     * parsed value falls at midnight of that day.
     */
    private SimpleDateFormat dbDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial);

        mAuth = FirebaseAuth.getInstance();
        // Without a signed-in user there is no uid to build database paths, so the activity leaves
        // before any view or read is set up.
        if (mAuth.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // Every read below is scoped under users/<uid>.
        userId = mAuth.getCurrentUser().getUid();
        dbRef = FirebaseDatabase.getInstance().getReference();

        initViews();
        setupSpinner();
        setupDatePickers();
        // Asynchronous: userProfile stays null until this read returns, and the report buttons
        // refuse to run until then.
        loadUserProfile();
        setupListeners();
    }

    private void initViews() {
        spinnerReportes = findViewById(R.id.spinnerReportes);
        btnGenerarReporte = findViewById(R.id.btnGenerarReporte);
        btnReporteCompleto = findViewById(R.id.btnReporteCompleto);
        homehome = findViewById(R.id.homehome);
        fechaInicio = findViewById(R.id.fechaInicio);
        fechaFin = findViewById(R.id.fechaFin);

        findViewById(R.id.backButton).setOnClickListener(v -> finish());
    }

    private void setupSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, tiposReporte);
        spinnerReportes.setAdapter(adapter);
    }

    private void setupDatePickers() {
        // One Calendar is shared by both listeners and both dialogs, so each dialog opens at
        // whichever date was picked last.
        final Calendar calendar = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener dateListenerInicio = (view, year, month, day) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            // Start of day, so the range begins at the picked date and records dated on it are
            // included.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            fechaInicio.setText(displayDateFormat.format(calendar.getTime()));
            startDate = calendar.getTime();
        };

        DatePickerDialog.OnDateSetListener dateListenerFin = (view, year, month, day) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            // Set to the last second of the day so a record dated on the end day, parsed as
            // midnight, is still not after endDate.
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            fechaFin.setText(displayDateFormat.format(calendar.getTime()));
            endDate = calendar.getTime();
        };

        fechaInicio.setOnClickListener(v -> new DatePickerDialog(this, dateListenerInicio,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show());

        fechaFin.setOnClickListener(v -> new DatePickerDialog(this, dateListenerFin,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show());
    }

    private void setupListeners() {
        btnGenerarReporte.setOnClickListener(v -> {
            // The selected label is passed as is; it must be one of tiposReporte for the header
            // and row switches to match.
            String selectedReport = spinnerReportes.getSelectedItem().toString();
            generarReporteIndividual(selectedReport);
        });

        btnReporteCompleto.setOnClickListener(v -> generarReporteCompleto());

        homehome.setOnClickListener(v -> {
            startActivity(new Intent(this, MenuActivity.class));
            finish();
        });
    }

    private void loadUserProfile() {
        dbRef.child("users").child(userId).child("profile")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Maps the profile node onto UserProfile; if the node is absent the value
                        // is null and the buttons keep showing the missing-data toast.
                        userProfile = snapshot.getValue(UserProfile.class);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Log.e(TAG, "Error loading user profile", error.toException());
                        showError();
                    }
                });
    }

    private void generarReporteIndividual(String tipoReporte) {
        // The profile table is written first in every report, so nothing is created until the
        // profile has loaded.
        if (userProfile == null) {
            Toast.makeText(this, "Error: Datos de usuario no disponibles",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // A local name and a local Document are used here, leaving the fields that the complete
        // report's chain relies on untouched.
        String fileName = "Reporte_" + tipoReporte + "_" +
                dateFormat.format(new Date()) + ".pdf";
        File pdfFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), fileName);

        try {
            Document document = new Document(PageSize.A4);
            // Creating the output stream in Downloads can throw, for example when storage is not
            // writable; the outer catch then logs and shows the error toast.
            PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            document.open();

            // Agregar logo
            addLogo(document);

            // Agregar tabla de perfil
            addProfileTable(document);

            // Agregar título
            addTitle(document, "Reporte de " + tipoReporte);

            // Obtener datos según el tipo de reporte
            String dbPath = getDbPathForType(tipoReporte);
            // The document stays open after this method returns; it is only finished and closed
            // when this read's callback has added the data table.
            dbRef.child("users").child(userId).child(dbPath)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            try {
                                // Agregar tabla con datos
                                addDataTable(document, snapshot, tipoReporte);
                                // Closing writes the PDF to disk, so the success message and
                                // folder chooser come only after it.
                                document.close();
                                showSuccess(fileName);
                            } catch (Exception e) {
                                Log.e(TAG, "Error generating report", e);
                                showError();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            Log.e(TAG, "Database error", error.toException());
                            showError();
                        }
                    });

        } catch (Exception e) {
            Log.e(TAG, "Error creating PDF", e);
            showError();
        }
    }

    private void generarReporteCompleto() {
        if (userProfile == null) {
            Toast.makeText(this, "Error: Datos de usuario no disponibles",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Stored in a field because the last step of the chain, in another callback, needs it for
        // the success message.
        fileName = "Reporte_Completo_" +
                dateFormat.format(new Date()) + ".pdf";
        File pdfFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), fileName);

        // Must be reset before the chain starts, otherwise a second complete report would begin
        // past the end and close an empty document at once.
        currentReportIndex = 0;

        try {
            document = new Document(PageSize.A4);
            PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            document.open();

            addLogo(document);
            addProfileTable(document);

            // Mostrar periodo seleccionado en la portada
            if (startDate != null && endDate != null) {
                Paragraph periodoInfo = new Paragraph(
                        "Periodo del Reporte: " +
                                displayDateFormat.format(startDate) + " al " +
                                displayDateFormat.format(endDate),
                        FontFactory.getFont(FontFactory.HELVETICA_BOLD, 14));
                periodoInfo.setAlignment(Element.ALIGN_CENTER);
                document.add(periodoInfo);
                document.add(new Paragraph("\n"));
            }

            // Starts the read chain; the document is closed by the chain's last step, not here.
            procesarSiguienteTabla();
        } catch (Exception e) {
            Log.e(TAG, "Error creating PDF", e);
            showError();
        }
    }

    /**
     * Reads run one at a time: each callback appends its section, increments the index and calls
     * this method again, so sections land in tiposReporte order and only one callback writes to
     * the document at a time. With 14 types that is 14 sequential reads, then the close.
     */
    private void procesarSiguienteTabla() {
        // Once every type has been processed, closing the document finishes the file before the
        // success message is posted.
        if (currentReportIndex >= tiposReporte.length) {
            document.close();
            mainHandler.post(() -> showSuccess(fileName));
            return;
        }

        final String tipo = tiposReporte[currentReportIndex];
        String dbPath = getDbPathForType(tipo);

        dbRef.child("users").child(userId).child(dbPath)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        try {
                            addTitle(document, "Reporte de " + tipo);
                            // Pasar el snapshot directamente
                            addDataTable(document, snapshot, tipo);
                            document.add(new Paragraph("\n"));
                            // Increment before recursing so the next call fetches the following
                            // type rather than the same one again.
                            currentReportIndex++;
                            procesarSiguienteTabla();
                        } catch (Exception e) {
                            // On a failure the chain stops here and no later sections are
                            // requested.
                            Log.e(TAG, "Error en reporte: " + tipo, e);
                            showError();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Log.e(TAG, "Error en base de datos", error.toException());
                        // A cancelled read also ends the chain, with only the error toast shown.
                        showError();
                    }
                });
    }

    /**
     * Keeps a record unless a full range is set and its date ("fecha", or a seed's
     * "fechaAdquisicion" or a sowing's "fechaSiembra") falls outside it. Records with no date, or
     * with one that fails to parse, are always kept.
     */
    private boolean isRecordInDateRange(DataSnapshot record) {
        // Both ends must be set; with only one picked every record passes.
        if (startDate == null || endDate == null) return true;

        try {
            Map<String, Object> data = (Map<String, Object>) record.getValue();
            // Picks the first key present in the order fecha, fechaAdquisicion, fechaSiembra; a
            // null map falls through to fecha and then to the keep branch below, and a record with
            // none of the keys is kept too.
            String clave = data == null || data.containsKey("fecha") ? "fecha"
                    : data.containsKey("fechaAdquisicion") ? "fechaAdquisicion" : "fechaSiembra";
            if (data != null && data.containsKey(clave)) {
                String fechaStr = String.valueOf(data.get(clave));
                // Parses strings like the display format; a record stored as day 5 of a month with
                // a range of day 1 to day 31 parses to day 5 at midnight, which is neither before
                // the start at midnight nor after the end at 23:59:59, so it is kept.
                Date recordDate = dbDateFormat.parse(fechaStr);

                return recordDate != null &&
                        !recordDate.before(startDate) && // No antes del inicio
                        !recordDate.after(endDate);      // No después del fin
            }
            return true; // Si no hay fecha, incluir el registro
        } catch (ParseException e) {
            Log.e(TAG, "Error parsing date", e);
            return true; // En caso de error, incluir el registro
        }
    }


    private byte[] getBitmapBytes(int resourceId) throws Exception {
        // Decodes the drawable resource to a Bitmap so it can be re-encoded into bytes that iText
        // can read.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    private void addLogo(Document document) throws Exception {
        Image logo = Image.getInstance(getBitmapBytes(R.drawable.mayabio));
        // Scales the logo down to fit a 100 by 100 point box, keeping its aspect ratio.
        logo.scaleToFit(100, 100);
        logo.setAlignment(Element.ALIGN_CENTER);
        document.add(logo);
        document.add(new Paragraph("\n"));
    }

    private void addProfileTable(Document document) throws Exception {
        // Two columns: a grey bold label cell and its value, one profile field per row, seven rows
        // in all.
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);

        addProfileRow(table, "Productor", userProfile.getProductorName());
        addProfileRow(table, "Encargado", userProfile.getEncargadoName());
        addProfileRow(table, "Email", userProfile.getEmail());
        // String.format turns a null part into the text "null" inside the combined value, while a
        // null whole value is blanked by addProfileRow.
        addProfileRow(table, "Dirección", String.format("%s %s, %s",
                userProfile.getCalle(), userProfile.getNumero(), userProfile.getColonia()));
        addProfileRow(table, "Ubicación",
                String.format("%s, CP %s", userProfile.getAlcaldia(), userProfile.getCodigoPostal()));
        addProfileRow(table, "Superficie Total",
                userProfile.getSuperficieTotal() + " hectáreas");
        addProfileRow(table, "Número de Parcelas",
                String.valueOf(userProfile.getNumeroParcelas()));

        document.add(table);
        document.add(new Paragraph("\n"));
    }

    private void addProfileRow(PdfPTable table, String label, String value) {
        PdfPCell cellLabel = new PdfPCell(new Phrase(label,
                FontFactory.getFont(FontFactory.HELVETICA_BOLD)));
        cellLabel.setBackgroundColor(BaseColor.LIGHT_GRAY);
        table.addCell(cellLabel);
        // A null value becomes an empty cell so every row still has two cells and the table stays
        // aligned.
        table.addCell(value != null ? value : "");
    }

    private void addTitle(Document document, String title) throws Exception {
        Paragraph p = new Paragraph(title, FontFactory.getFont(FontFactory.HELVETICA_BOLD, 16));
        p.setAlignment(Element.ALIGN_CENTER);
        document.add(p);
        document.add(new Paragraph("\n"));
    }

    /**
     * Writes a period line when a range is set, then a table with a grey header row and one row
     * per record that passes the date filter; when nothing is shown it adds one blank row and a
     * message below the table.
     */
    private void addDataTable(Document document, DataSnapshot snapshot, String type) throws Exception {
        // Agregar información del periodo si hay fechas seleccionadas
        if (startDate != null && endDate != null) {
            Paragraph periodoInfo = new Paragraph(
                    "Periodo: " + displayDateFormat.format(startDate) + " - " +
                            displayDateFormat.format(endDate),
                    FontFactory.getFont(FontFactory.HELVETICA, 12));
            periodoInfo.setAlignment(Element.ALIGN_CENTER);
            document.add(periodoInfo);
            document.add(new Paragraph("\n"));
        }

        PdfPTable table = createTableForType(type);
        addTableHeaders(table, type);

        boolean hasData = false;
        // Without any children, for example a path that was never written, the else branch below
        // renders an empty table with the generic message.
        if (snapshot.exists() && snapshot.hasChildren()) {
            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                if (isRecordInDateRange(dataSnapshot)) {
                    addTableRow(table, dataSnapshot, type);
                    // Set for every record that passes the filter, even one whose value is null
                    // and adds no cells in addTableRow.
                    hasData = true;
                }
            }

            // Records exist but none fall inside the range; without a range every record passes,
            // so that case always reaches the plain add below.
            if (!hasData && startDate != null && endDate != null) {
                // Añadir una fila vacía
                int columns = getColumnsForType(type);
                // Exactly one blank cell per column, so the filler forms one complete row under
                // the headers.
                for (int i = 0; i < columns; i++) {
                    table.addCell(new PdfPCell(new Phrase("")));
                }
                document.add(table);
                Font emptyFont = FontFactory.getFont(FontFactory.HELVETICA, 11, Font.ITALIC);
                Paragraph emptyMsg = new Paragraph("Sin registros para mostrar en el periodo seleccionado.", emptyFont);
                document.add(emptyMsg);
            } else {
                document.add(table);
            }
        } else {
            // Añadir una fila vacía
            int columns = getColumnsForType(type);
            for (int i = 0; i < columns; i++) {
                table.addCell(new PdfPCell(new Phrase("")));
            }
            document.add(table);
            Font emptyFont = FontFactory.getFont(FontFactory.HELVETICA, 11, Font.ITALIC);
            Paragraph emptyMsg = new Paragraph("Sin registros para mostrar.", emptyFont);
            document.add(emptyMsg);
        }
    }

    private PdfPTable createTableForType(String type) throws Exception {
        // Column count comes from the header array, so header cells and table width always agree.
        int columns = getColumnsForType(type);
        PdfPTable table = new PdfPTable(columns);
        table.setWidthPercentage(100);
        return table;
    }

    private void addTableHeaders(PdfPTable table, String type) {
        String[] headers = getHeadersForType(type);
        for (String header : headers) {
            PdfPCell cell = new PdfPCell(new Phrase(header,
                    FontFactory.getFont(FontFactory.HELVETICA_BOLD)));
            cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
            table.addCell(cell);
        }
    }

    /**
     * Adds one cell per header for the given type; each case must add as many cells as
     * getHeadersForType returns, in the same order, or the values slide into the wrong columns and
     * rows. A missing key shows as the text "null", since String.valueOf(null) returns it.
     */
    private void addTableRow(PdfPTable table, DataSnapshot snapshot, String type) {
        Map<String, Object> data = (Map<String, Object>) snapshot.getValue();
        // A record whose value is null adds no cells at all, so the row is skipped rather than
        // left partial.
        if (data == null) {
            Log.d(TAG, "Data is null for type: " + type);
            return;
        }

        switch (type) {
            case "Personal":
                table.addCell(String.valueOf(data.get("nombre")));
                table.addCell(String.valueOf(data.get("funcion")));
                table.addCell(String.valueOf(data.get("tipo")));
                table.addCell(String.valueOf(data.get("fecha")));
                break;

            case "Semillas":
                table.addCell(String.valueOf(data.get("nombre")));
                table.addCell(String.valueOf(data.get("cantidad")));
                table.addCell(String.valueOf(data.get("unidadMedida")));
                table.addCell(String.valueOf(data.get("fechaAdquisicion")));
                table.addCell(String.valueOf(data.get("origen")));
                break;

            case "Cultivos":
                table.addCell(String.valueOf(data.get("productoCultivo")));
                table.addCell(String.valueOf(data.get("variedad")));
                table.addCell(String.valueOf(data.get("hectareasAgroecologico")));
                table.addCell(String.valueOf(data.get("primerAnio")));  // Primer Año
                table.addCell(String.valueOf(data.get("segundoAnio"))); // Segundo Año
                table.addCell(String.valueOf(data.get("tercerAnio"))); // Tercer Año
                break;

            case "Siembras":
                table.addCell(String.valueOf(data.get("cultivo")));
                table.addCell(String.valueOf(data.get("fechaSiembra")));
                table.addCell(String.valueOf(data.get("cantidadSemilla")));
                break;

            case "Actividades":
                table.addCell(String.valueOf(data.get("fecha"))); // Fecha
                table.addCell(String.valueOf(data.get("actividad"))); // Actividad
                table.addCell(String.valueOf(data.get("detalles"))); // Detalles
                break;

            case "Insumos":
                table.addCell(String.valueOf(data.get("nombreInsumo"))); // Nombre
                table.addCell(String.valueOf(data.get("fecha"))); // Fecha
                table.addCell(String.valueOf(data.get("cantidad"))); // Cantidad
                table.addCell(String.valueOf(data.get("totalAnual"))); // Total Anual
                break;

            case "Cosechas":
                table.addCell(String.valueOf(data.get("nombreParcela"))); // Parcela
                table.addCell(String.valueOf(data.get("nombreProducto"))); // Producto
                table.addCell(String.valueOf(data.get("cantidadCosechada"))); // Cantidad
                table.addCell(String.valueOf(data.get("fecha"))); // Fecha
                table.addCell(String.valueOf(data.get("responsableCosecha"))); // Responsable
                break;

            // Both spellings share one layout, matching the paired case in getHeadersForType.
            case "Envios":
            case "Envíos":
                table.addCell(String.valueOf(data.get("productoCosechado"))); // Producto
                table.addCell(String.valueOf(data.get("destinatario"))); // Destinatario
                table.addCell(String.valueOf(data.get("cantidad"))); // Cantidad
                table.addCell(String.valueOf(data.get("fecha"))); // Fecha
                break;

            case "Inventario":
                table.addCell(String.valueOf(data.get("producto"))); // Producto
                table.addCell(String.valueOf(data.get("cantidadEntra"))); // Entrada (Kg)
                table.addCell(String.valueOf(data.get("cantidadSale"))); // Salida (Kg)
                table.addCell(String.valueOf(data.get("quedaInventario"))); // Existencia
                table.addCell(String.valueOf(data.get("fecha"))); // Fecha
                table.addCell(String.valueOf(data.get("responsable"))); // Responsable
                break;

            case "Pedidos":
                table.addCell(String.valueOf(data.get("producto"))); // Producto
                table.addCell(String.valueOf(data.get("nombreCliente"))); // Cliente
                table.addCell(String.valueOf(data.get("cantidadPedido"))); // Cantidad
                table.addCell(String.valueOf(data.get("fecha"))); // Fecha
                break;

            case "Ventas":
                table.addCell(String.valueOf(data.get("numeroLote"))); // Lote
                table.addCell(String.valueOf(data.get("producto"))); // Producto
                table.addCell(String.valueOf(data.get("cantidadVendida"))); // Cantidad Vendida
                table.addCell(String.valueOf(data.get("nombreCliente"))); // Cliente
                table.addCell(String.valueOf(data.get("fecha"))); // Fecha
                break;

            case "ResumenAnual":
            case "Resumen Anual":
                table.addCell(String.valueOf(data.get("nombreProducto"))); // Producto
                table.addCell(String.valueOf(data.get("totalProducido"))); // Total Producido (Kg)
                table.addCell(String.valueOf(data.get("totalVendido"))); // Total Vendido (Kg)
                break;

            case "Notas":
                table.addCell(String.valueOf(data.get("titulo"))); // Título
                table.addCell(String.valueOf(data.get("fecha"))); // Fecha
                table.addCell(String.valueOf(data.get("contenido"))); // Contenido
                break;

            case "Parcelas":
                table.addCell(String.valueOf(data.get("nombre"))); // Nombre
                table.addCell(String.valueOf(data.get("hectareas"))); // Hectáreas
                break;

            // An unknown type adds no cells, while getHeadersForType still gives it three
            // placeholder columns.
            default:
                break;
        }
    }

    private int getColumnsForType(String type) {
        // Always the length of the header array, so the blank filler rows in addDataTable match
        // the header row.
        return getHeadersForType(type).length;
    }

    private String[] getHeadersForType(String type) {
        switch (type) {
            case "Personal":
                return new String[]{"Nombre", "Función", "Tipo", "Fecha"};
            case "Semillas":
                return new String[]{"Nombre", "Cantidad (Kg)", "Unidad", "Fecha", "Origen"};
            case "Cultivos":
                return new String[]{"Producto", "Variedad", "Hectáreas", "1er Año", "2do Año", "3er Año"};
            case "Siembras":
                return new String[]{"Cultivo", "Fecha", "Cantidad Semilla"};
            case "Actividades":
                return new String[]{"Fecha", "Actividad", "Detalles"};
            case "Insumos":
                return new String[]{"Nombre", "Fecha", "Cantidad (Kg)", "Total Anual"};
            case "Cosechas":
                return new String[]{"Parcela", "Producto", "Cantidad (Kg)", "Fecha", "Responsable"};
            case "Envios":
            case "Envíos":
                return new String[]{"Producto", "Destinatario", "Cantidad (Kg)", "Fecha"};
            case "Inventario":
                return new String[]{"Producto", "Entrada (Kg)", "Salida (Kg)", "Existencia", "Fecha",
                        "Responsable"};
            case "Pedidos":
                return new String[]{"Producto", "Cliente", "Cantidad", "Fecha"};
            case "Ventas":
                return new String[]{"Lote", "Producto", "Cantidad (Kg)", "Cliente", "Fecha"};
            case "ResumenAnual":
            case "Resumen Anual":
                return new String[]{"Producto", "Total Producido (Kg)", "Total Vendido (Kg)"};
            case "Notas":
                return new String[]{"Título", "Fecha", "Contenido"};
            case "Parcelas":
                return new String[]{"Nombre", "Hectáreas"};
            default:
                // Unknown types still get a three-column table, so creating it and adding headers
                // does not fail.
                return new String[]{"Campo1", "Campo2", "Campo3"}; // Al menos devuelve algo por defecto
        }
    }

    /**
     * For example, "Resumen Anual" becomes "resumen_anual" and "Envíos" becomes "envios", the path
     * EnvioRepository writes. toLowerCase() uses the default locale.
     */
    private String getDbPathForType(String type) {
        return type.toLowerCase().replace(" ", "_").replace("í", "i");
    }

    private void abrirCarpetaReportes() {
        // Abre el directorio de descargas
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        Uri uri = Uri.parse(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getPath());
        intent.setDataAndType(uri, "*/*");
        startActivity(Intent.createChooser(intent, "Abrir carpeta de reportes"));
    }

    /**
     * Wrapped in runOnUiThread so the toast and the chooser start on the UI thread whichever
     * thread calls this; the chain also reaches it through mainHandler.
     */
    private void showSuccess(String fileName) {
        runOnUiThread(() -> {
            Toast.makeText(this, "Reporte generado: " + fileName, Toast.LENGTH_LONG).show();
            abrirCarpetaReportes(); // Esta línea permite ver el archivo generado
        });
    }

    /**
     * Posts the same generic toast for every failure; the cause is only in the log under TAG.
     */
    private void showError() {
        runOnUiThread(() ->
                Toast.makeText(this, "Error al generar el reporte", Toast.LENGTH_SHORT).show()
        );
    }
}
