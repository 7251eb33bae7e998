/*
 * Robolectric tests for the sowing-date, staff, seed, activity and input screens, built the same
 * way as the sales tests. Each factory describes one form to RecordScreen: the activity, its list
 * container, field ids with valid values, an optional date field, radio buttons and add button,
 * and the list text before and after one edit. setUp resets the app and signs up a new user before
 * each test, and every round-trip test and rejection check passes that uid. The last test opens
 * each of the five screens in turn and presses its home, orders and sowing-dates buttons.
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

/** FechasSiembra, PersonalActivity, SemillasActivity, Actividades and Insumos with their forms. */
@RunWith(RobolectricTestRunner.class)
public class SowingStaffSeedsActivitiesInputsTest {
    /**
     * Uid of the user setUp creates; a new one for each test.
     */
    private String uid;

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
        uid = signUpNewUser();
    }

    static RecordScreen siembrasScreen() {
        RecordScreen screen = new RecordScreen(FechasSiembra.class, R.id.siembrasContainer,
                "siembras", "siembras")
                .field(R.id.registarcultivo, "Maíz").field(R.id.registrafechasiembra, "15/05/2024")
                .field(R.id.registarcantidadsemilla, "2.5");
        screen.dateField = R.id.registrafechasiembra;
        screen.shown = "Maíz";
        screen.editField = R.id.registarcantidadsemilla;
        screen.editValue = "3.5";
        // After registarcantidadsemilla goes from 2.5 to 3.5, the expected list text shows it with
        // two decimals and a kg unit.
        screen.shownAfterEdit = "3.50 kg";
        return screen;
    }

    static RecordScreen personalScreen() {
        RecordScreen screen = new RecordScreen(PersonalActivity.class, R.id.personalContainer,
                "personal", "personal")
                .field(R.id.nombrePersonal, "Luis Pérez").field(R.id.funcion, "Riego");
        // Of the factories in this file, only this one names an add button.
        screen.addButton = R.id.addPersonalButton;
        // formsRejectMissingAndInvalidValues empties this array to get the staff form without a
        // type picked.
        screen.radios = new int[]{R.id.temporalRadio};
        screen.shown = "Luis Pérez";
        screen.editField = R.id.funcion;
        screen.editValue = "Cosecha";
        screen.shownAfterEdit = "Cosecha";
        return screen;
    }

    static RecordScreen semillasScreen() {
        RecordScreen screen = new RecordScreen(SemillasActivity.class, R.id.semillasContainer,
                "semillas", "semillas")
                .field(R.id.nombreSemilla, "Maíz criollo").field(R.id.cantidad, "2.5")
                .field(R.id.fechaAdquisicion, "15/05/2024");
        screen.radios = new int[]{R.id.kgRadio, R.id.propiaRadio};
        screen.dateField = R.id.fechaAdquisicion;
        screen.shown = "Maíz criollo";
        screen.editField = R.id.cantidad;
        screen.editValue = "3.5";
        // Unlike siembras and insumos, the edited quantity is expected exactly as typed, with no
        // reformatting to two decimals.
        screen.shownAfterEdit = "3.5";
        return screen;
    }

    static RecordScreen actividadesScreen() {
        RecordScreen screen = new RecordScreen(Actividades.class, R.id.actividadesContainer,
                "actividades", "actividades")
                .field(R.id.nfechaactividad, "15/05/2024").field(R.id.nactividad, "Deshierbe")
                .field(R.id.detallesactividad, "Parcela norte");
        screen.dateField = R.id.nfechaactividad;
        screen.shown = "Deshierbe";
        screen.editField = R.id.detallesactividad;
        screen.editValue = "Parcela sur";
        screen.shownAfterEdit = "Parcela sur";
        return screen;
    }

    static RecordScreen insumosScreen() {
        RecordScreen screen = new RecordScreen(Insumos.class, R.id.insumosContainer,
                "insumos", "insumos")
                .field(R.id.nombreproductobioinsumo, "Composta")
                .field(R.id.fechaelaboracioncompra, "15/05/2024")
                .field(R.id.cantidadelaborada, "50.5").field(R.id.Totalanual, "200.5");
        screen.dateField = R.id.fechaelaboracioncompra;
        screen.shown = "Composta";
        screen.editField = R.id.Totalanual;
        screen.editValue = "300.5";
        // Formatted in the default locale, and insumos runs under es-rES, so the expected decimal
        // separator follows the test's locale instead of a fixed dot.
        screen.shownAfterEdit = String.format("%.2f", 300.5);
        return screen;
    }

    @Test
    public void fechasSiembra() {
        siembrasScreen().addSeeEditDelete(uid);
    }

    @Test
    public void personal() {
        personalScreen().addSeeEditDelete(uid);
    }

    @Test
    public void semillas() {
        semillasScreen().addSeeEditDelete(uid);
    }

    @Test
    public void actividades() {
        actividadesScreen().addSeeEditDelete(uid);
    }

    @Test
    @Config(qualifiers = "es-rES")
    public void insumos() {
        insumosScreen().addSeeEditDelete(uid);
    }

    @Test
    public void formsRejectMissingAndInvalidValues() {
        // Each check starts from a fresh factory screen, so a value changed for one check is never
        // seen by the next.
        siembrasScreen().rejects(uid, R.id.registarcultivo, "", "Por favor completa todos los campos");
        siembrasScreen().rejects(uid, R.id.registarcantidadsemilla, "0", "La cantidad debe ser mayor a 0");
        personalScreen().rejects(uid, R.id.nombrePersonal, "", "Por favor completa todos los campos");
        // A staff form with no radio picked: funcion is given its factory value, Riego, so the
        // missing staff type is all that separates it from the valid form.
        RecordScreen sinTipo = personalScreen();
        sinTipo.radios = new int[0];
        sinTipo.rejects(uid, R.id.funcion, "Riego", "Selecciona el tipo de personal");
        semillasScreen().rejects(uid, R.id.nombreSemilla, "", "Por favor completa todos los campos");
        // "muchas" is not a number, unlike the 0 used for siembras, so this checks a parse failure
        // rather than the range.
        semillasScreen().rejects(uid, R.id.cantidad, "muchas", "Por favor ingresa una cantidad válida");
        actividadesScreen().rejects(uid, R.id.nactividad, "", "Por favor completa los campos requeridos");
        insumosScreen().rejects(uid, R.id.nombreproductobioinsumo, "", "Campo requerido");
        // cantidadelaborada is set to 0 while Totalanual keeps its factory value of 200.5, so one
        // zero value is enough to get this message.
        insumosScreen().rejects(uid, R.id.cantidadelaborada, "0", "Los valores deben ser mayores a 0");
    }

    @Test
    public void bottomBarsOpenTheirScreens() {
        // Unlike the sales test, each screen here is started fresh in its own iteration, and the
        // buttons are pressed in the order home, orders, sowing dates.
        for (Class<? extends Activity> type : new Class[]{FechasSiembra.class, PersonalActivity.class,
                SemillasActivity.class, Actividades.class, Insumos.class}) {
            Activity screen = start(type);
            click(screen, R.id.homehome);
            assertEquals("MenuActivity", nextScreen(screen));
            click(screen, R.id.pedidos);
            assertEquals("OrdenPedidos", nextScreen(screen));
            // FechasSiembra is in the list too, and its own sowing-dates button is still expected
            // to start FechasSiembra, unlike OrdenPedidos' orders button in the sales test.
            click(screen, R.id.irfechassiembra);
            assertEquals("FechasSiembra", nextScreen(screen));
        }
    }
}
