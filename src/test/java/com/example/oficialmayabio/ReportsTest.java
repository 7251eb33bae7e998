/*
 * Checks the PDF reports Historial writes to the public Downloads folder. It seeds Firebase,
 * presses the report buttons and reads the files back with PdfReader and PdfTextExtractor. Each
 * test signs up a new user, and most also complete the profile and write records straight under
 * the user's Firebase node before Historial starts. report waits for a matching file and the
 * success toast, extracts the text of every page, then deletes the file so the next call with the
 * same prefix sees only new output. Assertions are substring checks on that text, with the text as
 * the failure message.
 */
package com.example.oficialmayabio;

import static com.example.oficialmayabio.AppTestSupport.click;
import static com.example.oficialmayabio.AppTestSupport.idle;
import static com.example.oficialmayabio.AppTestSupport.lastToast;
import static com.example.oficialmayabio.AppTestSupport.signUpNewUser;
import static com.example.oficialmayabio.AppTestSupport.start;
import static com.example.oficialmayabio.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Spinner;

import com.example.oficialmayabio.models.Cultivo;
import com.example.oficialmayabio.models.Envio;
import com.example.oficialmayabio.models.Semilla;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

/** Historial's PDF reports, read back from the Downloads folder. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private String uid;

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
        uid = signUpNewUser();
    }

    /**
     * Historial for a user with a profile, completed through CompletarDatosActivity, and records
     * as another device would write them.
     */
    private Activity historialWithRecords() {
        // The profile comes first, since without user data Historial answers with an error toast.
        AccountTest.completeProfile();
        DatabaseReference user = FirebaseDatabase.getInstance().getReference().child("users").child(uid);
        // Three shipments dated 10, 15 and 25 May 2024 straddle the range picked in the date test.
        String[][] envios = {{"e1", "Mercado Central", "10/05/2024"}, {"e2", "Tienda Sur", "15/05/2024"},
                {"e3", "Cooperativa", "25/05/2024"}};
        for (String[] envio : envios) {
            user.child("envios").child(envio[0])
                    .setValue(new Envio(envio[0], "Tomate", envio[1], 10.5, envio[2], uid));
        }
        user.child("cultivos").child("c1")
                .setValue(new Cultivo("c1", "Maíz", "Criollo", 2.5, 1.5, 2.0, 2.5, uid));
        Activity historial = start(Historial.class);
        // Idling lets the screen's pending work run before any button is pressed.
        idle();
        return historial;
    }

    /** The text of the one-type report at this place in the list that Generar writes. */
    private static String typeReport(Activity historial, int position, String type) throws IOException {
        ((Spinner) historial.findViewById(R.id.spinnerReportes)).setSelection(position);
        // The test pairs each spinner position with the report's name; Generar writes a file named
        // Reporte_ plus that name.
        click(historial, R.id.btnGenerarReporte);
        return report("Reporte_" + type);
    }

    private static void pick(Activity historial, int field, int year, int month, int day) {
        // Months count from zero here too, so month 4 is May.
        click(historial, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The text of the newest report whose name starts so, once it has been written. */
    private static String report(String prefix) throws IOException {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File[] found = {null};
        waitUntil(() -> {
            // Both a matching file and the success toast are needed, so the file is read only
            // after Historial reports that it is done.
            File[] files = downloads.listFiles((dir, name) -> name.startsWith(prefix));
            if (files == null || files.length == 0) return false;
            // The last entry that listFiles returns is the one read.
            found[0] = files[files.length - 1];
            return lastToast() != null && lastToast().startsWith("Reporte generado");
        });
        PdfReader reader = new PdfReader(found[0].getPath());
        StringBuilder text = new StringBuilder();
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        // PdfReader numbers pages from 1, so the loop runs from 1 to getNumberOfPages inclusive.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(extractor.getTextFromPage(page)).append('\n');
        }
        reader.close();
        // Deleting the report stops a later call with the same prefix from picking up this file.
        found[0].delete();
        return text.toString();
    }

    @Test
    public void oneTypeReportListsItsRecordsUnderTheProfile() throws IOException {
        Activity historial = historialWithRecords();
        // Position 7 is the shipments report; all three seeded shipments and the profile's name
        // and address must appear.
        String text = typeReport(historial, 7, "Envíos");
        assertTrue(text, text.contains("Ana López"));
        assertTrue(text, text.contains("Reforma 12, Centro"));
        assertTrue(text, text.contains("Reporte de Envíos"));
        assertTrue(text, text.contains("Mercado Central"));
        assertTrue(text, text.contains("Tienda Sur"));
        assertTrue(text, text.contains("Cooperativa"));
    }

    @Test
    public void aDateRangeKeepsTheRecordsDatedInsideItStartDayIncluded() throws IOException {
        Activity historial = historialWithRecords();
        // The range 15 to 20 May keeps Tienda Sur on 15/05 but drops Mercado Central on 10/05 and
        // Cooperativa on 25/05, which shows the start day is included.
        pick(historial, R.id.fechaInicio, 2024, 4, 15);
        pick(historial, R.id.fechaFin, 2024, 4, 20);
        String text = typeReport(historial, 7, "Envíos");
        assertTrue(text, text.contains("Periodo: 15/05/2024 - 20/05/2024"));
        assertTrue(text, text.contains("Tienda Sur"));
        assertFalse(text, text.contains("Mercado Central"));
        assertFalse(text, text.contains("Cooperativa"));

        // Seeds are dated by their acquisition.
        DatabaseReference semillas = FirebaseDatabase.getInstance().getReference().child("users")
                .child(uid).child("semillas");
        // The picked range still applies: s1, acquired 16/05, falls inside, and s2, on 01/05,
        // falls outside.
        semillas.child("s1").setValue(new Semilla("s1", "Maíz criollo", 2.5, "kg", "16/05/2024", "Propia", uid));
        semillas.child("s2").setValue(new Semilla("s2", "Frijol negro", 1.0, "kg", "01/05/2024", "Propia", uid));
        String seeds = typeReport(historial, 1, "Semillas");
        assertTrue(seeds, seeds.contains("Maíz criollo"));
        assertFalse(seeds, seeds.contains("Frijol negro"));
    }

    @Test
    public void fullReportHasEverySectionAndSaysWhichAreEmpty() throws IOException {
        Activity historial = historialWithRecords();
        click(historial, R.id.btnReporteCompleto);
        String text = report("Reporte_Completo");
        String[] sections = {"Personal", "Semillas", "Cultivos", "Siembras", "Actividades", "Insumos",
                "Cosechas", "Envíos", "Inventario", "Pedidos", "Ventas", "Resumen Anual", "Notas", "Parcelas"};
        for (String section : sections) {
            assertTrue(section, text.contains("Reporte de " + section));
        }
        assertTrue(text, text.contains("Criollo"));
        assertTrue(text, text.contains("Tienda Sur"));
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of times the empty-section text appears; 12 are expected among the 14 headings.
        assertEquals(12, text.split("Sin registros para mostrar\\.", -1).length - 1);
    }

    @Test
    public void aUserWithoutProfileGetsNoReport() {
        // This user has no completed profile, so both buttons must show the same error toast.
        Activity historial = start(Historial.class);
        idle();
        click(historial, R.id.btnGenerarReporte);
        assertEquals("Error: Datos de usuario no disponibles", lastToast());
        click(historial, R.id.btnReporteCompleto);
        assertEquals("Error: Datos de usuario no disponibles", lastToast());
    }
}
