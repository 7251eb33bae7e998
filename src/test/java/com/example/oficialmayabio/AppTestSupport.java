package com.example.oficialmayabio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.oficialmayabio.database.AppDatabase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app's screens as a user would: starts them as Android does and waits for the work. */
final class AppTestSupport {
    private AppTestSupport() {
    }

    /** A clean device: signed out, an empty Firebase tree, a new Room database. */
    static void resetApp() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
        AppDatabase.destroyInstance();
    }

    private static int phones;

    /** Signs up a user with a phone not used before in this process; returns its uid. */
    static String signUpNewUser() {
        return signUp(String.valueOf(5559000000L + ++phones), "secreto1");
    }

    /** Signs up a new user through the app's Registro screen and returns its uid. */
    static String signUp(String phone, String password) {
        Registro registro = Robolectric.setupActivity(Registro.class);
        type(registro, R.id.phoneInput, phone);
        type(registro, R.id.passwordInput, password);
        click(registro, R.id.registerButton);
        waitUntil(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        assertNotNull(shadowOf(registro).getNextStartedActivity());
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** What the Firebase stand-in holds at users/<uid>/<path>, as Firebase gives it back. */
    static Object firebaseValue(String uid, String path) {
        Object[] value = {null};
        boolean[] read = {false};
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).child(path)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                        read[0] = true;
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        waitUntil(() -> read[0]);
        return value[0];
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Starts the screen that the given one asked Android to open, as Android would. */
    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened from " + from.getClass().getSimpleName(), intent);
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String nextScreen(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName().replace(".", "");
    }

    static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while Room and the executors work. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting");
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts a user sees on a screen or in a view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out, false);
        return out;
    }

    /** The texts of a view, those of its folded parts too. */
    static List<String> allTexts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out, true);
        return out;
    }

    private static void collect(View view, List<String> out, boolean hiddenToo) {
        if (!hiddenToo && view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) out.add(text.getText().toString());
            else if (text.getHint() != null) out.add("[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out, hiddenToo);
        }
    }

    static String describe(Activity activity) {
        return activity.getClass().getSimpleName() + " "
                + texts(activity.getWindow().getDecorView());
    }
}
