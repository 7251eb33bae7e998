/*
 * Drives the crop list screen under Robolectric to check that rows move between the Room database
 * and Firebase correctly when the network drops and returns. Each test starts from a reset app
 * with a freshly signed-up user. It switches connectivity with setOnline, acts through the UI,
 * then polls with waitUntil until Room flags, Firebase values or card counts settle. Firebase is
 * read per user through firebaseValue, so the uid captured in setUp ties every remote check to
 * this test's account. Room is the application's singleton database, so the test reads the same
 * rows the screens write.
 */
package com.example.oficialmayabio;

import static com.example.oficialmayabio.AppTestSupport.allTexts;
import static com.example.oficialmayabio.AppTestSupport.click;
import static com.example.oficialmayabio.AppTestSupport.firebaseValue;
import static com.example.oficialmayabio.AppTestSupport.idle;
import static com.example.oficialmayabio.AppTestSupport.lastToast;
import static com.example.oficialmayabio.AppTestSupport.next;
import static com.example.oficialmayabio.AppTestSupport.signUpNewUser;
import static com.example.oficialmayabio.AppTestSupport.start;
import static com.example.oficialmayabio.AppTestSupport.type;
import static com.example.oficialmayabio.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.example.oficialmayabio.database.AppDatabase;
import com.example.oficialmayabio.models.Cultivo;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;

/**
 * Offline-first: rows saved or deleted without a network reach Firebase when it is back; a list
 * loads Firebase's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineSyncTest {
    /**
     * Id of the user signed up in setUp; every Firebase read and seeded row goes under it.
     */
    private String uid;
    private AppDatabase db;

    /**
     * Resetting before sign-up keeps one test's rows, toasts and user from reaching the next.
     */
    @Before
    public void setUp() {
        AppTestSupport.resetApp();
        uid = signUpNewUser();
        db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void rowsSavedOfflineUploadWhenTheNetworkComesBack() {
        // The list starts offline, so the saves below cannot reach Firebase and can only be kept
        // in Room.
        setOnline(false);
        Activity list = start(Cultivos.class);
        for (String producto : new String[]{"Maíz", "Frijol"}) {
            click(list, R.id.addButton);
            Activity form = next(list);
            // Fills the form with the crop screen's field values; the next line then overwrites
            // the product so the two saved rows differ.
            CropsHarvestsShipmentsStockTest.cultivosScreen().fill(form);
            type(form, R.id.productoCultivo, producto);
            click(form, R.id.guardarButton);
            waitUntil(form::isFinishing);
            // Waiting for the offline toast after each save makes sure the first row is stored
            // before the second form opens.
            waitUntil(() -> "Datos guardados localmente. Se sincronizarán cuando haya conexión"
                    .equals(lastToast()));
        }
        ViewGroup cards = list.findViewById(R.id.cultivosContainer);
        waitUntil(() -> cards.getChildCount() == 2);
        // Both rows are still flagged unsynced and Firebase holds nothing, which shows the saves
        // stayed local.
        assertEquals(2, db.cultivoDao().getCultivosNoSincronizados().size());
        assertNull(firebaseValue(uid, "cultivos"));

        setOnline(true);
        // Going online fires the screens' callbacks; the test waits until the upload has cleared
        // every unsynced flag before reading Firebase.
        waitUntil(() -> db.cultivoDao().getCultivosNoSincronizados().isEmpty());
        Map<?, ?> remote = (Map<?, ?>) firebaseValue(uid, "cultivos");
        assertEquals(2, remote.size());
        assertTrue(remote.toString(), remote.toString().contains("Frijol"));
    }

    @Test
    public void aListFirstLoadsTheRowsThatFirebaseHolds() {
        ViewGroup cards = listWithOneCropFromFirebase();
        assertTrue(allTexts(cards).contains("Criollo"));
        // The row that came from Firebase is also present in Room, already flagged as synced.
        assertTrue(db.cultivoDao().getCultivoById("c1").isSincronizado());
    }

    @Test
    public void aRowDeletedOfflineLeavesFirebaseWhenTheNetworkComesBackAndIsNotLoadedAgain() {
        ViewGroup cards = listWithOneCropFromFirebase();
        setOnline(false);
        // The delete happens offline, so Firebase must still hold c1 after the confirmation.
        cards.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Eliminación guardada localmente".equals(lastToast()));
        assertNotNull(firebaseValue(uid, "cultivos/c1"));

        setOnline(true);
        Activity again = start(Cultivos.class);
        // A fresh list screen starts online and its sync removes c1 from Firebase; the zero card
        // count afterwards shows the list did not load the deleted row back.
        waitUntil(() -> firebaseValue(uid, "cultivos/c1") == null);
        idle();
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.cultivosContainer)).getChildCount());
        assertNull(db.cultivoDao().getCultivoById("c1"));
    }

    private ViewGroup listWithOneCropFromFirebase() {
        // The crop is written to Firebase before the list starts, so the list's first load is what
        // brings it in.
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("cultivos")
                .child("c1").setValue(new Cultivo("c1", "Maíz", "Criollo", 2.5, 1.5, 2.0, 2.5, uid));
        ViewGroup cards = start(Cultivos.class).findViewById(R.id.cultivosContainer);
        waitUntil(() -> cards.getChildCount() == 1);
        return cards;
    }

    /** Turns the network off, or on and tells the screens' network callbacks, as Android does. */
    private static void setOnline(boolean online) {
        // Only going online notifies anyone: each callback the screens registered gets
        // onAvailable, while going offline just clears the active network so connectivity checks
        // see none.
        ConnectivityManager cm = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            shadowOf(cm).setActiveNetworkInfo(null);
            return;
        }
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
    }
}
