/*
 * Robolectric tests for the sales, sales-summary, notes and orders screens. Each of the four
 * factories below describes one form to RecordScreen: the activity, its list container, field ids
 * with valid values, and the list text expected before and after one field is edited. The tests
 * hand that description to RecordScreen with the uid from setUp. setUp runs before every test,
 * resetting the app and signing up a new user. formsRejectMissingAndInvalidValues reuses the same
 * factories with one bad value per check, and the last test presses each screen's navigation
 * buttons and reads which activity comes next.
 */
package com.example.oficialmayabio;

import static com.example.oficialmayabio.AppTestSupport.click;
import static com.example.oficialmayabio.AppTestSupport.nextScreen;
import static com.example.oficialmayabio.AppTestSupport.signUpNewUser;
import static com.example.oficialmayabio.AppTestSupport.start;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Ventas, ResumenVentas, Notas and OrdenPedidos with their forms. */
@RunWith(RobolectricTestRunner.class)
public class SalesNotesOrdersTest {
    /**
     * Uid of the user signed up in setUp; a new one for each test, since setUp runs before every
     * test method.
     */
    private String uid;

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
        uid = signUpNewUser();
    }

    static RecordScreen ventasScreen() {
        RecordScreen screen = new RecordScreen(Ventas.class, R.id.ventasContainer,
                "ventas", "ventas")
                .field(R.id.numeroLote, "L-01").field(R.id.producto, "Tomate")
                .field(R.id.cantidadVendida, "5.5").field(R.id.nombreCliente, "Mercado Central")
                .field(R.id.fecha, "15/05/2024");
        screen.dateField = R.id.fecha;
        // The expected list text is producto and nombreCliente joined by " - ", so changing
        // nombreCliente to Tienda Sur gives the shownAfterEdit value below.
        screen.shown = "Tomate - Mercado Central";
        screen.editField = R.id.nombreCliente;
        screen.editValue = "Tienda Sur";
        screen.shownAfterEdit = "Tomate - Tienda Sur";
        return screen;
    }

    static RecordScreen resumenScreen() {
        RecordScreen screen = new RecordScreen(ResumenVentas.class, R.id.resumenContainer,
                "resumen_anual", "resumen_anual")
                .field(R.id.nombreProducto, "Tomate").field(R.id.totalProducido, "100.5")
                .field(R.id.totalVendido, "80.5");
        screen.shown = "Tomate";
        screen.editField = R.id.totalVendido;
        screen.editValue = "90.5";
        // After totalVendido goes from 80.5 to 90.5, the expected text shows it with two decimals,
        // 90.50, after "Total: ".
        screen.shownAfterEdit = "Total: 90.50";
        return screen;
    }

    static RecordScreen notasScreen() {
        RecordScreen screen = new RecordScreen(Notas.class, R.id.notasContainer, "notas", "nota")
                .field(R.id.tituloNota, "Riego").field(R.id.fechaNota, "15/05/2024")
                .field(R.id.contenidoNota, "Regar la parcela norte");
        screen.dateField = R.id.fechaNota;
        screen.shown = "Riego";
        screen.editField = R.id.contenidoNota;
        screen.editValue = "Regar dos veces";
        screen.shownAfterEdit = "Regar dos veces";
        return screen;
    }

    static RecordScreen pedidosScreen() {
        RecordScreen screen = new RecordScreen(OrdenPedidos.class, R.id.pedidosContainer,
                "pedidos", "pedidos")
                .field(R.id.producto, "Tomate").field(R.id.nombreCliente, "Mercado Central")
                .field(R.id.cantidadPedido, "25.5").field(R.id.fecha, "15/05/2024");
        screen.dateField = R.id.fecha;
        screen.shown = "Tomate - Mercado Central";
        screen.editField = R.id.cantidadPedido;
        screen.editValue = "30.5";
        // Built with String.format in the default locale rather than written out, so the expected
        // decimal separator follows the locale the test runs under, such as es-rES in
        // ordenPedidos.
        screen.shownAfterEdit = String.format("%.2f", 30.5);
        return screen;
    }

    @Test
    @Config(qualifiers = "es-rES")
    public void ventas() {
        ventasScreen().addSeeEditDelete(uid);
    }

    @Test
    public void resumenVentas() {
        resumenScreen().addSeeEditDelete(uid);
    }

    @Test
    public void notas() {
        notasScreen().addSeeEditDelete(uid);
    }

    @Test
    @Config(qualifiers = "es-rES")
    public void ordenPedidos() {
        pedidosScreen().addSeeEditDelete(uid);
    }

    @Test
    public void formsRejectMissingAndInvalidValues() {
        // Each check builds a fresh screen from its factory, so a value changed for one check is
        // never seen by the next.
        ventasScreen().rejects(uid, R.id.numeroLote, "", "Campo requerido");
        ventasScreen().rejects(uid, R.id.cantidadVendida, "0", "La cantidad debe ser mayor a 0");
        resumenScreen().rejects(uid, R.id.nombreProducto, "", "Por favor ingresa el nombre del producto");
        // 120 exceeds the factory's totalProducido of 100.5, which is the case this message names;
        // 120 is itself a valid number.
        resumenScreen().rejects(uid, R.id.totalVendido, "120",
                "El total vendido no puede ser mayor al total producido");
        notasScreen().rejects(uid, R.id.tituloNota, "", "Campo requerido");
        pedidosScreen().rejects(uid, R.id.nombreCliente, "", "Campo requerido");
        pedidosScreen().rejects(uid, R.id.cantidadPedido, "muchos", "Por favor, ingrese una cantidad válida");
    }

    @Test
    public void resumenAnualButtonAndBottomBarsOpenTheirScreens() {
        // Ventas is started once here and, after its resumen button is checked, reused as the
        // first screen of the loop.
        Activity ventas = start(Ventas.class);
        click(ventas, R.id.resumenAnualButton);
        assertEquals("ResumenVentas", nextScreen(ventas));
        for (Activity screen : new Activity[]{ventas, start(ResumenVentas.class), start(Notas.class),
                start(OrdenPedidos.class)}) {
            click(screen, R.id.homehome);
            assertEquals("MenuActivity", nextScreen(screen));
            click(screen, R.id.irfechassiembra);
            assertEquals("FechasSiembra", nextScreen(screen));
            click(screen, R.id.pedidos);
            // OrdenPedidos' own pedidos button stays where it is.
            assertEquals(screen instanceof OrdenPedidos ? null : "OrdenPedidos", nextScreen(screen));
        }
    }
}
