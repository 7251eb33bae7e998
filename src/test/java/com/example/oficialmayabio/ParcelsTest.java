/*
 * Exercises the parcel screens end to end. An outline is drawn on a Google Map by dispatching
 * touch events, and the test watches how markers, polygons and the hectare label react; the parcel
 * is then saved, expanded, edited and deleted. Helpers turn pixel offsets from the map's centre
 * into taps, collect marker positions, and get the GoogleMap through getMapAsync, idling the main
 * looper so callbacks run before assertions. The main test carries one parcel id from Firebase
 * through Room, the card's own map fragment and the delete, so its steps must run in this order. A
 * second test checks the form's validation and search messages, and a third the bottom bar.
 */
package com.example.oficialmayabio;

import static com.example.oficialmayabio.AppTestSupport.allTexts;
import static com.example.oficialmayabio.AppTestSupport.click;
import static com.example.oficialmayabio.AppTestSupport.firebaseValue;
import static com.example.oficialmayabio.AppTestSupport.idle;
import static com.example.oficialmayabio.AppTestSupport.lastToast;
import static com.example.oficialmayabio.AppTestSupport.next;
import static com.example.oficialmayabio.AppTestSupport.nextScreen;
import static com.example.oficialmayabio.AppTestSupport.signUpNewUser;
import static com.example.oficialmayabio.AppTestSupport.start;
import static com.example.oficialmayabio.AppTestSupport.type;
import static com.example.oficialmayabio.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.example.oficialmayabio.database.AppDatabase;
import com.example.oficialmayabio.models.Parcela;
import com.example.oficialmayabio.utils.AreaCalculator;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Parcelas and RegistrarParcela: a parcel drawn on the map, saved, seen, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ParcelsTest {
    private String uid;

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
        uid = signUpNewUser();
    }

    /**
     * getMapAsync hands the map to a callback, so a one-element array carries it out of the
     * lambda; idling lets the callback run before the array is read, and null is returned if it
     * has not.
     */
    private static GoogleMap mapOf(SupportMapFragment fragment) {
        GoogleMap[] map = {null};
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        idle();
        return map[0];
    }

    /** A finger lifted dx, dy pixels away from the centre of the map. */
    private static void tap(SupportMapFragment fragment, float dx, float dy) {
        // Offsets are measured from the view's centre, so tap(fragment, 0, 0) hits the middle
        // whatever size the map view has.
        View view = fragment.getView();
        float x = view.getWidth() / 2f + dx;
        float y = view.getHeight() / 2f + dy;
        // A down and an up at the same point, with no move between them, make a tap rather than a
        // drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static List<LatLng> markedPoints(GoogleMap map) {
        List<LatLng> points = new ArrayList<>();
        for (MarkerOptions marker : map.getMarkers()) points.add(marker.getPosition());
        return points;
    }

    private static String hectareas(Activity form) {
        return ((TextView) form.findViewById(R.id.hectareasText)).getText().toString();
    }

    /**
     * Taps four corners 100 pixels apart around the centre in the order top-left, top-right,
     * bottom-right, bottom-left, so the outline does not cross itself.
     */
    private static void drawSquare(SupportMapFragment fragment) {
        tap(fragment, -50, -50);
        tap(fragment, 50, -50);
        tap(fragment, 50, 50);
        tap(fragment, -50, 50);
    }

    private static SupportMapFragment formMap(Activity form) {
        // Idling first lets the form's fragment transactions finish so the map fragment can be
        // found by id.
        idle();
        return (SupportMapFragment) ((FragmentActivity) form).getSupportFragmentManager()
                .findFragmentById(R.id.mapFragment);
    }

    @Test
    public void drawSaveSeeEditAndDeleteAParcel() {
        Activity list = start(Parcelas.class);
        ViewGroup cards = list.findViewById(R.id.parcelasContainer);
        click(list, R.id.addButton);
        Activity form = next(list);
        SupportMapFragment fragment = formMap(form);
        GoogleMap map = mapOf(fragment);

        // Pressing Dibujar enters drawing mode, which the label's change to Terminar confirms.
        click(form, R.id.btnDibujar);
        assertEquals("Terminar", ((Button) form.findViewById(R.id.btnDibujar)).getText().toString());
        tap(fragment, -50, -50);
        tap(fragment, 50, -50);
        // Two points give markers but no polygon and no area; the polygon appears with the third
        // point.
        assertEquals(2, map.getMarkers().size());
        assertEquals(0, map.getPolygons().size());
        assertEquals("0.00 ha", hectareas(form));
        tap(fragment, 50, 50);
        assertEquals(1, map.getPolygons().size());
        tap(fragment, -50, 50);
        assertEquals(4, map.getMarkers().size());
        // The expected label is AreaCalculator's result for the marked points divided by 10000,
        // shown with two decimals; it is reused to check the saved card and the edit form.
        String area = String.format("%.2f ha", AreaCalculator.computeArea(markedPoints(map)) / 10000);
        assertEquals(area, hectareas(form));
        // Deshacer removes only the last point, so 4 markers become 3; Limpiar then removes all of
        // them, zeroes the area and leaves drawing mode.
        click(form, R.id.btnDeshacer);
        assertEquals(3, map.getMarkers().size());
        click(form, R.id.btnLimpiar);
        assertEquals(0, map.getMarkers().size());
        assertEquals("0.00 ha", hectareas(form));
        assertEquals("Dibujar", ((Button) form.findViewById(R.id.btnDibujar)).getText().toString());

        click(form, R.id.btnDibujar);
        drawSquare(fragment);
        // The corners are captured before Terminar is pressed so they can later be compared with
        // the outline the card shows.
        List<LatLng> outline = markedPoints(map);
        click(form, R.id.btnDibujar);
        assertEquals(area, hectareas(form));
        type(form, R.id.nombreParcela, "Parcela Norte");
        click(form, R.id.guardarButton);
        waitUntil(form::isFinishing);
        assertEquals("Parcelas", nextScreen(form));

        waitUntil(() -> cards.getChildCount() == 1 && allTexts(cards).contains("Parcela Norte"));
        assertEquals(area, ((TextView) cards.getChildAt(0).findViewById(R.id.hectareasText)).getText().toString());
        Map<?, ?> remote = (Map<?, ?>) firebaseValue(uid, "parcelas");
        // The new parcel is the only child under parcelas, so the first key is its id.
        String id = (String) remote.keySet().iterator().next();
        assertEquals("Parcela Norte", ((Map<?, ?>) remote.get(id)).get("nombre"));
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Room keeps the parcel under the same id as Firebase, and the test waits until that row
        // is flagged synced.
        waitUntil(() -> db.parcelaDao().getParcelaById(id).isSincronizado());

        // Tapping the card shows its outline, closed on its first point, on a map of its own.
        View card = cards.getChildAt(0);
        card.performClick();
        // The map goes into the tapped card before a list refresh left over from the sync can
        // replace that card.
        ((FragmentActivity) list).getSupportFragmentManager().executePendingTransactions();
        idle();
        assertEquals(View.VISIBLE, card.findViewById(R.id.expandableContent).getVisibility());
        // The card's map fragment is tagged with the parcel id, so each card holds a map of its
        // own.
        GoogleMap cardMap = mapOf((SupportMapFragment) ((FragmentActivity) list)
                .getSupportFragmentManager().findFragmentByTag("map_" + id));
        List<LatLng> shown = cardMap.getPolygons().get(0).getPoints();
        // Five points: the four drawn corners plus a copy of the first that closes the ring; only
        // the first four are compared, within 1e-9 degrees.
        assertEquals(5, shown.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(outline.get(i).latitude, shown.get(i).latitude, 1e-9);
            assertEquals(outline.get(i).longitude, shown.get(i).longitude, 1e-9);
        }

        card.findViewById(R.id.editButton).performClick();
        Activity edit = next(list);
        assertEquals("Parcela Norte", ((TextView) edit.findViewById(R.id.nombreParcela)).getText().toString());
        assertEquals(area, hectareas(edit));
        GoogleMap editMap = mapOf(formMap(edit));
        // The edit form reloads the closed outline, so it shows five markers, the last on top of
        // the first.
        assertEquals(5, editMap.getMarkers().size());
        // Drawing on from the closed outline adds a corner before the closing point, not after it.
        click(edit, R.id.btnDibujar);
        // A tap 80 pixels below the centre adds a sixth point; it goes in before the closing copy,
        // which stays equal to the first.
        tap(formMap(edit), 0, 80);
        click(edit, R.id.btnDibujar);
        List<LatLng> corners = markedPoints(editMap);
        assertEquals(6, corners.size());
        assertEquals(corners.get(0), corners.get(5));
        type(edit, R.id.nombreParcela, "Parcela Sur");
        click(edit, R.id.guardarButton);
        waitUntil(edit::isFinishing);
        waitUntil(() -> cards.getChildCount() == 1 && allTexts(cards).contains("Parcela Sur"));

        // Deleting online must clear the card, the Firebase node and the Room row with the same
        // id.
        cards.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> cards.getChildCount() == 0);
        waitUntil(() -> firebaseValue(uid, "parcelas") == null);
        assertNull(db.parcelaDao().getParcelaById(id));
    }

    @Test
    public void theFormAsksForANameAndAnOutlineAndSaysWhenASearchFails() {
        Activity form = start(RegistrarParcela.class);
        SupportMapFragment fragment = formMap(form);
        mapOf(fragment);
        click(form, R.id.btnDibujar);
        // Four points but no name, so the name check is the one that fails.
        drawSquare(fragment);
        click(form, R.id.guardarButton);
        assertEquals("Por favor ingresa un nombre para la parcela", lastToast());
        type(form, R.id.nombreParcela, "Parcela Norte");
        // Two undos leave two points, fewer than the three required, so the outline check now
        // fails and nothing reaches Firebase.
        click(form, R.id.btnDeshacer);
        click(form, R.id.btnDeshacer);
        click(form, R.id.guardarButton);
        assertEquals("Por favor dibuja el área de la parcela (mínimo 3 puntos)", lastToast());
        assertNull(firebaseValue(uid, "parcelas"));

        // This host has no geocoding service, so a search cannot find a place.
        type(form, R.id.searchBox, "Oaxaca");
        click(form, R.id.searchButton);
        assertEquals("Error al buscar ubicación", lastToast());
    }

    @Test
    public void bottomBarOpensItsScreens() {
        Activity list = start(Parcelas.class);
        // Each bottom-bar button opens the screen whose simple name nextScreen reports.
        click(list, R.id.pedidos);
        assertEquals("OrdenPedidos", nextScreen(list));
        click(list, R.id.irfechassiembra);
        assertEquals("FechasSiembra", nextScreen(list));
        click(list, R.id.homehome);
        assertEquals("MenuActivity", nextScreen(list));
    }
}
