/*
 * Checks four record screens, Cultivos, Cosechas, EnvioProductos and InventarioAlmacen. Each is
 * described as a RecordScreen: its class, its container view, two path strings, the form values to
 * type, the text the list should show, and one field to edit. The same addSeeEditDelete and
 * rejects steps then run on all four descriptions. Every test starts from a reset app with a newly
 * signed-up user, whose uid those steps receive. Two more tests check the inventory balance that
 * the form computes itself, and the links and bottom bar the screens share.
 */
package com.example.oficialmayabio;

import static com.example.oficialmayabio.AppTestSupport.click;
import static com.example.oficialmayabio.AppTestSupport.firebaseValue;
import static com.example.oficialmayabio.AppTestSupport.next;
import static com.example.oficialmayabio.AppTestSupport.nextScreen;
import static com.example.oficialmayabio.AppTestSupport.signUpNewUser;
import static com.example.oficialmayabio.AppTestSupport.start;
import static com.example.oficialmayabio.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** Cultivos, Cosechas, EnvioProductos and InventarioAlmacen with their forms. */
@RunWith(RobolectricTestRunner.class)
public class CropsHarvestsShipmentsStockTest {
    /**
     * uid of the user signed up in setUp. It is handed to the RecordScreen steps and used to read
     * users/<uid>/inventario.
     */
    private String uid;

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
        uid = signUpNewUser();
    }

    /**
     * Returns a new RecordScreen on every call, so each use starts from these same values.
     */
    static RecordScreen cultivosScreen() {
        RecordScreen screen = new RecordScreen(Cultivos.class, R.id.cultivosContainer,
                "cultivos", "cultivos")
                .field(R.id.productoCultivo, "Maíz").field(R.id.variedad, "Criollo")
                .field(R.id.hectareasAgroecologico, "2.5").field(R.id.primerAnio, "1.5")
                .field(R.id.segundoAnio, "2.0").field(R.id.tercerAnio, "2.5");
        // shown is the list text expected for the new row. After editField is set to editValue,
        // shownAfterEdit is expected instead.
        screen.shown = "Maíz";
        screen.editField = R.id.variedad;
        screen.editValue = "Olotillo";
        screen.shownAfterEdit = "Olotillo";
        return screen;
    }

    static RecordScreen cosechasScreen() {
        RecordScreen screen = new RecordScreen(Cosechas.class, R.id.cosechasContainer,
                "cosechas", "cosechas")
                .field(R.id.nombreParcela, "Parcela Norte").field(R.id.nombreProducto, "Tomate")
                .field(R.id.cantidadCosechada, "12.5").field(R.id.fechaCosecha, "15/05/2024")
                .field(R.id.responsableCosecha, "Luis");
        // dateField marks which of the typed fields holds the date. The Cultivos description sets
        // none.
        screen.dateField = R.id.fechaCosecha;
        screen.shown = "Tomate - Parcela Norte";
        screen.editField = R.id.cantidadCosechada;
        screen.editValue = "20.5";
        // Expected with two decimals, formatted by String.format in the default locale, so 20.5
        // becomes "20.50", or "20,50" where the comma is the separator.
        screen.shownAfterEdit = String.format("%.2f", 20.5);
        return screen;
    }

    static RecordScreen enviosScreen() {
        RecordScreen screen = new RecordScreen(EnvioProductos.class, R.id.enviosContainer,
                "envios", "envios")
                .field(R.id.productoCosechado, "Tomate").field(R.id.destinatario, "Mercado Central")
                .field(R.id.cantidadEnvio, "10.5").field(R.id.fechaEnvio, "15/05/2024");
        screen.dateField = R.id.fechaEnvio;
        screen.shown = "Tomate - Mercado Central";
        screen.editField = R.id.destinatario;
        screen.editValue = "Tienda Sur";
        // The list shows product and recipient together, so editing the recipient changes the
        // whole shown line.
        screen.shownAfterEdit = "Tomate - Tienda Sur";
        return screen;
    }

    static RecordScreen inventarioScreen() {
        RecordScreen screen = new RecordScreen(InventarioAlmacen.class, R.id.inventarioContainer,
                "inventario", "inventario")
                .field(R.id.producto, "Tomate").field(R.id.cantidadEntra, "10.5")
                .field(R.id.cantidadSale, "3.5").field(R.id.quedaInventario, "7.0")
                .field(R.id.fecha, "15/05/2024").field(R.id.responsable, "Luis");
        screen.dateField = R.id.fecha;
        screen.shown = "Tomate";
        screen.editField = R.id.responsable;
        screen.editValue = "Ana";
        screen.shownAfterEdit = "Ana";
        return screen;
    }

    @Test
    public void cultivos() {
        cultivosScreen().addSeeEditDelete(uid);
    }

    /**
     * es-rES runs these three under a comma locale while their forms are typed with dot decimals
     * such as 12.5. The cultivos test runs in the default locale.
     */
    @Test
    @Config(qualifiers = "es-rES")
    public void cosechas() {
        cosechasScreen().addSeeEditDelete(uid);
    }

    @Test
    @Config(qualifiers = "es-rES")
    public void envioProductos() {
        enviosScreen().addSeeEditDelete(uid);
    }

    @Test
    @Config(qualifiers = "es-rES")
    public void inventarioAlmacen() {
        inventarioScreen().addSeeEditDelete(uid);
    }

    @Test
    public void formsRejectMissingAndInvalidValues() {
        // Each call names the field to break, the bad value and the exact message expected.
        cultivosScreen().rejects(uid, R.id.variedad, "", "Por favor completa todos los campos");
        cultivosScreen().rejects(uid, R.id.primerAnio, "-1", "Los valores deben ser mayores o iguales a 0");
        cosechasScreen().rejects(uid, R.id.responsableCosecha, "", "Campo requerido");
        // Values are checked for sense as well as presence: a zero harvest here, and below a
        // non-number, a negative year value and an outflow of 12 against an inflow of 10.5.
        cosechasScreen().rejects(uid, R.id.cantidadCosechada, "0", "La cantidad debe ser mayor a 0");
        enviosScreen().rejects(uid, R.id.destinatario, "", "Campo requerido");
        enviosScreen().rejects(uid, R.id.cantidadEnvio, "muchos", "Por favor, ingrese una cantidad válida");
        inventarioScreen().rejects(uid, R.id.producto, "", "Campo requerido");
        inventarioScreen().rejects(uid, R.id.cantidadSale, "12", "La cantidad que sale no puede ser mayor a la que entra");
    }

    @Test
    @Config(qualifiers = "es-rES")
    public void inventarioBalanceFillsItselfFromWhatComesInAndGoesOut() {
        // Opens the form directly to check the balance it computes while the user types.
        Activity form = start(RegistrarInventarioAlmacen.class);
        EditText entra = form.findViewById(R.id.cantidadEntra);
        EditText sale = form.findViewById(R.id.cantidadSale);
        // Focus moves as a user's would. The balance is checked after focus leaves cantidadSale:
        // 10 minus 3.5 shows as "6.50".
        entra.requestFocus();
        entra.setText("10");
        sale.requestFocus();
        sale.setText("3.5");
        form.findViewById(R.id.responsable).requestFocus();
        assertEquals("6.50", ((EditText) form.findViewById(R.id.quedaInventario)).getText().toString());

        // A save tapped while a quantity still has focus stores the balance of what it holds.
        inventarioScreen().fill(form);
        // fill has typed 10.5 in, 3.5 out and a balance of 7.0. The outflow then becomes 4 while
        // it keeps focus.
        sale.requestFocus();
        sale.setText("4");
        click(form, R.id.guardarButton);
        // The form finishes after a successful save, so waiting for that means the write was made
        // before Firebase is read.
        waitUntil(form::isFinishing);
        Map<?, ?> rows = (Map<?, ?>) firebaseValue(uid, "inventario");
        // The single stored row holds 10.5 minus 4, which is 6.5, not the typed 7.0.
        assertEquals(6.5, ((Map<?, ?>) rows.values().iterator().next()).get("quedaInventario"));
    }

    @Test
    public void linksAndBottomBarsOpenTheirScreens() {
        // Follows the chain of links: Cosechas opens EnvioProductos, which opens
        // InventarioAlmacen, which opens OrdenPedidos.
        Activity cosechas = start(Cosechas.class);
        click(cosechas, R.id.envioProductosButton);
        Activity envios = next(cosechas);
        assertEquals(EnvioProductos.class, envios.getClass());
        click(envios, R.id.inventarioButton);
        Activity inventario = next(envios);
        assertEquals(InventarioAlmacen.class, inventario.getClass());
        click(inventario, R.id.ordenPedidosButton);
        assertEquals("OrdenPedidos", nextScreen(inventario));

        // Each of the four screens carries the same bottom bar: home opens MenuActivity, pedidos
        // opens OrdenPedidos and irfechassiembra opens FechasSiembra.
        for (Activity screen : new Activity[]{start(Cultivos.class), cosechas, envios, inventario}) {
            click(screen, R.id.homehome);
            assertEquals("MenuActivity", nextScreen(screen));
            click(screen, R.id.pedidos);
            assertEquals("OrdenPedidos", nextScreen(screen));
            click(screen, R.id.irfechassiembra);
            assertEquals("FechasSiembra", nextScreen(screen));
        }
    }
}
