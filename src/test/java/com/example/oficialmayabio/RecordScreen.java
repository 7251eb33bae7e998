/*
 * Describes one list-and-form record screen as data, then drives it through the UI to add, view,
 * edit and delete a record, or to check that a bad value is refused. A test sets the fields, radio
 * buttons, optional date field and expected card texts, then calls addSeeEditDelete or rejects;
 * both use fill to enter the same values. Firebase is checked under the user's path and Room
 * through a raw query on the named table. The single key Firebase holds links the two.
 */
package com.example.oficialmayabio;

import static com.example.oficialmayabio.AppTestSupport.allTexts;
import static com.example.oficialmayabio.AppTestSupport.click;
import static com.example.oficialmayabio.AppTestSupport.firebaseValue;
import static com.example.oficialmayabio.AppTestSupport.lastToast;
import static com.example.oficialmayabio.AppTestSupport.next;
import static com.example.oficialmayabio.AppTestSupport.start;
import static com.example.oficialmayabio.AppTestSupport.texts;
import static com.example.oficialmayabio.AppTestSupport.type;
import static com.example.oficialmayabio.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.example.oficialmayabio.database.AppDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One record screen and its form, driven as a user would: add, see, edit, delete. Each test names
 * the screen, the form's fields and what the card shows.
 */
final class RecordScreen {
    /**
     * Activity that lists the cards and opens the form from addButton.
     */
    final Class<? extends Activity> list;
    final int container;
    final String firebasePath;
    int addButton = R.id.addButton;
    /**
     * Field id to typed text; LinkedHashMap keeps the order fields were added, which is the order
     * fill types them.
     */
    final Map<Integer, String> fields = new LinkedHashMap<>();
    /**
     * Radio buttons that fill checks and that must still be checked when the form is opened for
     * editing.
     */
    int[] radios = {};
    /** A date field whose picker is tried first; it gets 15/05/2024. */
    int dateField;
    /**
     * Text the card list must contain after the first save.
     */
    String shown;
    /**
     * Field retyped in the edit form with editValue; the card list must then contain
     * shownAfterEdit.
     */
    int editField;
    String editValue;
    String shownAfterEdit;
    /** The Room table that keeps the rows. */
    final String table;

    RecordScreen(Class<? extends Activity> list, int container, String firebasePath, String table) {
        this.list = list;
        this.container = container;
        this.firebasePath = firebasePath;
        this.table = table;
    }

    /** The row's sincronizado flag in Room, or null if there is no row. */
    Boolean syncedInRoom(AppDatabase db, String id) {
        // Only the table name is concatenated and the id is bound as a parameter. No row makes
        // moveToFirst false and gives null, and any nonzero flag gives true; try-with-resources
        // closes the cursor either way.
        try (Cursor row = db.query("SELECT sincronizado FROM " + table + " WHERE id = ?", new Object[]{id})) {
            return row.moveToFirst() ? row.getInt(0) != 0 : null;
        }
    }

    RecordScreen field(int id, String value) {
        // Returns this so a screen's fields can be chained; adding the same id again replaces its
        // value but keeps its first position.
        fields.put(id, value);
        return this;
    }

    /** Runs the whole job for a signed-in user whose uid is given. */
    void addSeeEditDelete(String uid) {
        Activity screen = start(list);
        ViewGroup cards = screen.findViewById(container);
        click(screen, addButton);
        Activity form = next(screen);
        // A dateField of 0 means the form has no date to pick.
        if (dateField != 0) {
            click(form, dateField);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months count from zero, so 4 is May and the field reads 15/05/2024.
            picker.updateDate(2024, 4, 15);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppTestSupport.idle();
            assertEquals("15/05/2024", ((EditText) form.findViewById(dateField)).getText().toString());
        }
        // fill runs after the picker, so a date also listed in fields would be typed over the
        // picked one.
        fill(form);
        click(form, R.id.guardarButton);
        waitUntil(form::isFinishing);

        waitUntil(() -> cards.getChildCount() == 1 && texts(cards).contains(shown));
        Map<?, ?> remote = (Map<?, ?>) firebaseValue(uid, firebasePath);
        assertEquals(1, remote.size());
        // One record was saved, so Firebase's single key is its id, which the Room row shares.
        String id = (String) remote.keySet().iterator().next();
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        waitUntil(() -> Boolean.TRUE.equals(syncedInRoom(db, id)));

        View card = cards.getChildAt(0);
        View details = card.findViewById(R.id.expandableContent);
        // Cards start collapsed, and a tap on the card expands its details.
        assertEquals(View.GONE, details.getVisibility());
        card.performClick();
        assertEquals(View.VISIBLE, details.getVisibility());

        card.findViewById(R.id.editButton).performClick();
        Activity edit = next(screen);
        // Each field is polled until the edit form shows the saved value, compared with sameValue
        // because numbers may come back formatted differently.
        for (Map.Entry<Integer, String> field : fields.entrySet()) {
            waitUntil(() -> sameValue(field.getValue(),
                    ((EditText) edit.findViewById(field.getKey())).getText().toString()));
        }
        for (int radio : radios) {
            assertTrue(((RadioButton) edit.findViewById(radio)).isChecked());
        }
        type(edit, editField, editValue);
        click(edit, R.id.guardarButton);
        waitUntil(edit::isFinishing);
        waitUntil(() -> cards.getChildCount() == 1 && allTexts(cards).contains(shownAfterEdit));
        // Still one node in Firebase after the edit, so editing updated the record instead of
        // adding a second.
        assertEquals(1, ((Map<?, ?>) firebaseValue(uid, firebasePath)).size());

        cards.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> cards.getChildCount() == 0);
        waitUntil(() -> firebaseValue(uid, firebasePath) == null);
        // null means the Room row is gone, not merely unsynced.
        assertNull(syncedInRoom(db, id));
    }

    /** The same text, or the same number as the form shows it again (2.5 as "2.50"). */
    private static boolean sameValue(String typed, String shown) {
        // Example: "2.5" and "2.50" differ as text but both parse to 2.5, so they match; "Maíz"
        // and "Frijol" fail to parse and give false.
        if (typed.equals(shown)) return true;
        try {
            return Double.parseDouble(typed) == Double.parseDouble(shown);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    void fill(Activity form) {
        for (Map.Entry<Integer, String> field : fields.entrySet()) {
            type(form, field.getKey(), field.getValue());
        }
        for (int radio : radios) {
            ((RadioButton) form.findViewById(radio)).setChecked(true);
        }
    }

    /**
     * Opens the form from the list, fills it, changes one field and saves: the form stays open
     * with the message and nothing is stored.
     */
    void rejects(String uid, int fieldId, String value, String message) {
        Activity screen = start(list);
        click(screen, addButton);
        Activity form = next(screen);
        fill(form);
        type(form, fieldId, value);
        // Clearing toasts first keeps a message from an earlier step from passing the check.
        ShadowToast.reset();
        click(form, R.id.guardarButton);
        assertFalse(form.isFinishing());
        // An emptied field may report through its error text rather than a toast; if it has no
        // error, the toast is checked instead.
        if (value.isEmpty() && ((EditText) form.findViewById(fieldId)).getError() != null) {
            assertEquals(message, ((EditText) form.findViewById(fieldId)).getError().toString());
        } else {
            assertEquals(message, lastToast());
        }
        // Nothing may reach Firebase when the save is refused.
        assertNull(firebaseValue(uid, firebasePath));
    }
}
