/*
 * Drives the account screens end to end under Robolectric. Each test starts from a reset app, acts
 * through real views with the AppTestSupport helpers, and checks both what the screens show and
 * what lands in the Firebase tree under users/<uid>. fillProfile and completeProfile let a test
 * reach a signed-in user with a full profile. A screen change is followed by reading the intent
 * the current activity started: next launches that screen, and nextScreen only names it. Both take
 * the intent off the queue.
 */
package com.example.oficialmayabio;

import static com.example.oficialmayabio.AppTestSupport.click;
import static com.example.oficialmayabio.AppTestSupport.firebaseValue;
import static com.example.oficialmayabio.AppTestSupport.lastToast;
import static com.example.oficialmayabio.AppTestSupport.next;
import static com.example.oficialmayabio.AppTestSupport.nextScreen;
import static com.example.oficialmayabio.AppTestSupport.signUp;
import static com.example.oficialmayabio.AppTestSupport.start;
import static com.example.oficialmayabio.AppTestSupport.type;
import static com.example.oficialmayabio.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.example.oficialmayabio.models.UserProfile;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Sign up, complete the profile, sign in, the menu, the profile and Ayuda, through their screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs before every test, so each one starts signed out, with an empty Firebase tree and a new
     * Room database.
     */
    @Before
    public void setUp() {
        AppTestSupport.resetApp();
    }

    /** Fills CompletarDatosActivity as a new user would. */
    static void fillProfile(Activity form, String superficie) {
        // Types into all ten profile fields. The surface value comes from the caller; the other
        // nine are fixed valid values.
        type(form, R.id.productor_nombre, "Ana López");
        type(form, R.id.encargado_nombre, "Luis Pérez");
        type(form, R.id.correo, "ana@example.com");
        type(form, R.id.calle, "Reforma");
        type(form, R.id.numero, "12");
        type(form, R.id.colonia, "Centro");
        type(form, R.id.alcaldia, "Oaxaca");
        type(form, R.id.cp, "68000");
        type(form, R.id.superficie, superficie);
        type(form, R.id.num_parcelas, "3");
    }

    /** Completes the signed-in user's profile through CompletarDatosActivity. */
    static void completeProfile() {
        // Needs a user who is already signed in, because the saved profile goes under the current
        // uid. It waits for nothing beyond the idle that follows the click.
        Activity form = start(CompletarDatosActivity.class);
        fillProfile(form, "12.5");
        click(form, R.id.guardarButton);
    }

    @Test
    public void signUpCompleteProfileLogOutAndSignInAgain() {
        Registro registro = start(Registro.class);
        type(registro, R.id.phoneInput, "5551234567");
        type(registro, R.id.passwordInput, "secreto1");
        click(registro, R.id.registerButton);
        // Launches whatever screen registration asked for. A new account is sent to the profile
        // form, not the menu.
        Activity form = next(registro);
        assertEquals(CompletarDatosActivity.class, form.getClass());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // An empty path reads the user node itself, here a map that holds the phone and a
        // datosCompletos flag starting at false.
        Map<?, ?> user = (Map<?, ?>) firebaseValue(uid, "");
        assertEquals("5551234567", user.get("phone"));
        assertEquals(false, user.get("datosCompletos"));

        fillProfile(form, "12.5");
        click(form, R.id.guardarButton);
        Map<?, ?> profile = (Map<?, ?>) firebaseValue(uid, "profile");
        assertEquals("Ana López", profile.get("productorName"));
        // The surface typed as "12.5" comes back as the number 12.5, so the form parses it before
        // storing, and datosCompletos turns true on the same save.
        assertEquals(12.5, profile.get("superficieTotal"));
        assertEquals(true, firebaseValue(uid, "datosCompletos"));
        // MenuActivity opens only after this complete save.
        Activity menu = next(form);
        assertEquals(MenuActivity.class, menu.getClass());

        // Logging out clears the Firebase Auth user at once and then opens LoginActivity.
        click(menu, R.id.logout_container);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Activity login = next(menu);
        assertEquals(LoginActivity.class, login.getClass());
        type(login, R.id.phoneInput, "5551234567");
        type(login, R.id.passwordInput, "secreto1");
        click(login, R.id.loginButton);
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        // The same phone and password sign back into the same uid, and this time the app lands on
        // the menu rather than the profile form.
        assertEquals("MenuActivity", nextScreen(login));
    }

    @Test
    public void signUpAndProfileFormsRejectBadInput() {
        Registro registro = start(Registro.class);
        // An empty phone and a five-character password are submitted together, so both field
        // errors must show after one tap and no account may be made.
        type(registro, R.id.phoneInput, "");
        type(registro, R.id.passwordInput, "12345");
        click(registro, R.id.registerButton);
        assertEquals("Ingresa un número de teléfono",
                ((TextInputLayout) registro.findViewById(R.id.phoneLayout)).getError());
        assertEquals("La contraseña debe tener al menos 6 caracteres",
                ((TextInputLayout) registro.findViewById(R.id.passwordLayout)).getError());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        String uid = signUp("5550000001", "secreto1");
        CompletarDatosActivity form = start(CompletarDatosActivity.class);
        fillProfile(form, "12.5");
        // A street of one space counts as missing, so the form trims the value before its
        // required-field check.
        type(form, R.id.calle, " ");
        click(form, R.id.guardarButton);
        assertEquals("Campo requerido", ((TextInputLayout) form.findViewById(R.id.calleLayout)).getError());
        type(form, R.id.calle, "Reforma");
        // With the street fixed, a surface of 0 gets past the required check but fails the
        // positive-number rule, which is shown as a toast rather than as a field error.
        type(form, R.id.superficie, "0");
        click(form, R.id.guardarButton);
        assertEquals("Los valores numéricos deben ser mayores a 0", lastToast());
        // Neither rejected save wrote anything: the profile node is still absent.
        assertNull(firebaseValue(uid, "profile"));
    }

    @Test
    public void loginRejectsAWrongPasswordAndSkipsTheFormWhenSignedIn() {
        signUp("5550000002", "secreto1");
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.phoneInput, "5550000002");
        type(login, R.id.passwordInput, "otraclave");
        click(login, R.id.loginButton);
        // A wrong password shows a toast and leaves no user signed in.
        assertEquals("Error: Credenciales inválidas", lastToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        type(login, R.id.passwordInput, "secreto1");
        click(login, R.id.loginButton);
        // A second LoginActivity started while a user is signed in finishes itself at once and
        // forwards to MenuActivity without showing the form.
        LoginActivity again = start(LoginActivity.class);
        assertTrue(again.isFinishing());
        assertEquals("MenuActivity", nextScreen(again));
    }

    @Test
    public void everyMenuEntryOpensItsScreen() {
        signUp("5550000003", "secreto1");
        MenuActivity menu = start(MenuActivity.class);
        // ids and screens are parallel arrays: the entry at index i must open screens[i], for
        // example R.id.perfillll opens PerfilActivity. Both arrays must keep the same length and
        // order.
        int[] ids = {R.id.perfillll, R.id.personal, R.id.plantulas, R.id.cultivosss, R.id.actividdess,
                R.id.insumosss, R.id.historial, R.id.ayuda, R.id.card_parcelas, R.id.registroCosechas,
                R.id.RegistroVentas, R.id.notas, R.id.pedidos, R.id.irfechassiembra};
        String[] screens = {"PerfilActivity", "PersonalActivity", "SemillasActivity", "Cultivos",
                "Actividades", "Insumos", "Historial", "Ayuda", "Parcelas", "Cosechas", "Ventas", "Notas",
                "OrdenPedidos", "FechasSiembra"};
        // Opens the menu once; the loop then taps each entry on this same MenuActivity.
        click(menu, R.id.menu_button);
        for (int i = 0; i < ids.length; i++) {
            click(menu, ids[i]);
            // Because nextScreen takes the intent off the queue, each pass checks only the screen
            // opened by the latest tap.
            assertEquals(screens[i], nextScreen(menu));
        }
    }

    @Test
    public void perfilShowsTheProfileAndSavesAnEdit() {
        String uid = signUp("5550000004", "secreto1");
        completeProfile();
        PerfilActivity perfil = start(PerfilActivity.class);
        // The profile loads asynchronously, so the test waits until the producer name is filled
        // before reading the other views.
        waitUntil(() -> ((TextView) perfil.findViewById(R.id.productorText)).length() > 0);
        assertEquals("Ana López", ((TextView) perfil.findViewById(R.id.productorText)).getText().toString());
        // The address line puts a space between calle and numero, then adds colonia and alcaldia
        // after commas. The postal code is shown with a "C.P. " prefix.
        assertEquals("Reforma 12, Centro, Oaxaca",
                ((TextView) perfil.findViewById(R.id.direccionCompleta)).getText().toString());
        assertEquals("C.P. 68000", ((TextView) perfil.findViewById(R.id.cpText)).getText().toString());

        // The edit dialog opens prefilled with the stored values, which is checked here through
        // the street field.
        click(perfil, R.id.editButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Reforma", ((EditText) dialog.findViewById(R.id.calle_edit)).getText().toString());
        ((EditText) dialog.findViewById(R.id.encargado_edit)).setText("María Ruiz");
        dialog.findViewById(R.id.save_button).performClick();
        // The shown text changes only after the save's round trip, hence the wait. After it, the
        // dialog is closed and Firebase holds the new value.
        waitUntil(() -> ((TextView) perfil.findViewById(R.id.encargadoText)).getText().toString()
                .equals("María Ruiz"));
        assertFalse(dialog.isShowing());
        assertEquals("María Ruiz", ((Map<?, ?>) firebaseValue(uid, "profile")).get("encargadoName"));
    }

    /**
     * es-rES makes the comma the decimal separator, so this checks that the surface is still shown
     * and parsed with a dot.
     */
    @Test
    @Config(qualifiers = "es-rES")
    public void perfilEditStartsFromTheShownAddressSurfaceAndNoPostalCodeUnderACommaLocale() {
        String uid = signUp("5550000005", "secreto1");
        // Writes the profile straight to Firebase, bypassing the form, with a street that contains
        // digits, a numero with a letter, an empty alcaldia and a null codigoPostal.
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("profile")
                .setValue(new UserProfile(uid, "Ana López", "Luis Pérez", "ana@example.com",
                        "5 de Mayo", "12B", "Centro", "", null, 2.5, 3));
        PerfilActivity perfil = start(PerfilActivity.class);
        waitUntil(() -> ((TextView) perfil.findViewById(R.id.productorText)).length() > 0);

        click(perfil, R.id.editButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // fields and shown are parallel arrays: the null postal code must appear as an empty
        // field, not as "null", and the surface 2.5 must appear as "2.5", not "2,5".
        int[] fields = {R.id.calle_edit, R.id.numero_edit, R.id.colonia_edit, R.id.cp_edit, R.id.superficie_edit};
        String[] shown = {"5 de Mayo", "12B", "Centro", "", "2.5"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(shown[i], ((EditText) dialog.findViewById(fields[i])).getText().toString());
        }
        ((EditText) dialog.findViewById(R.id.alcaldia_edit)).setText("Oaxaca");
        ((EditText) dialog.findViewById(R.id.cp_edit)).setText("68000");
        // Only alcaldia and cp were changed, so every untouched field must be saved exactly as the
        // dialog showed it. The wait polls Firebase because the write completes asynchronously.
        dialog.findViewById(R.id.save_button).performClick();
        waitUntil(() -> "Oaxaca".equals(((Map<?, ?>) firebaseValue(uid, "profile")).get("alcaldia")));
        Map<?, ?> profile = (Map<?, ?>) firebaseValue(uid, "profile");
        assertEquals("5 de Mayo", profile.get("calle"));
        assertEquals("12B", profile.get("numero"));
        // The surface comes back as the number 2.5, so the dialog's "2.5" was parsed correctly
        // under the comma locale.
        assertEquals(2.5, profile.get("superficieTotal"));
    }

    @Test
    public void ayudaShowsTheCompanyOnTheMapAndOpensItsContacts() {
        Ayuda ayuda = start(Ayuda.class);
        // Lets the map fragment attach before it is looked up. The second idle below delivers the
        // getMapAsync callback into map[0].
        AppTestSupport.idle();
        SupportMapFragment fragment =
                (SupportMapFragment) ayuda.getSupportFragmentManager().findFragmentById(R.id.map);
        // A one-element array lets the lambda hand the map out of the callback.
        GoogleMap[] map = {null};
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        AppTestSupport.idle();
        assertEquals("MAYABIO", map[0].getMarkers().get(0).getTitle());

        // rows and actions are parallel arrays: the phone row dials, the second row opens a view
        // intent, and the mail row goes through a chooser.
        int[] rows = {R.id.telefonoLayout, R.id.whatsappLayout, R.id.correoLayout};
        String[] actions = {Intent.ACTION_DIAL, Intent.ACTION_VIEW, Intent.ACTION_CHOOSER};
        for (int i = 0; i < rows.length; i++) {
            click(ayuda, rows[i]);
            assertEquals(actions[i], shadowOf(ayuda).getNextStartedActivity().getAction());
        }

        // The address row and a tap on the map open the Maps app, where one is installed.
        Intent maps = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:17.078344315298562,-96.71184832588163?q=MAYABIO"))
                .setPackage("com.google.android.apps.maps");
        // Registers an activity that answers the geo intent in the Maps package, so the screen
        // finds a Maps app installed.
        ResolveInfo mapsApp = new ResolveInfo();
        mapsApp.activityInfo = new ActivityInfo();
        mapsApp.activityInfo.packageName = "com.google.android.apps.maps";
        mapsApp.activityInfo.name = "MapsActivity";
        shadowOf(ayuda.getPackageManager()).addResolveInfoForIntent(maps, mapsApp);
        click(ayuda, R.id.direccionLayout);
        // The address row opens a geo: URI.
        assertEquals("geo", shadowOf(ayuda).getNextStartedActivity().getData().getScheme());
        View mapView = fragment.getView();
        // A down event and an up event at the same point make a tap on the map view, which must
        // start an intent aimed at the Maps package.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("com.google.android.apps.maps", shadowOf(ayuda).getNextStartedActivity().getPackage());
    }
}
