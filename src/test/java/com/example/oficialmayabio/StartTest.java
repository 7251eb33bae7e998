/*
 * Drives the launch the user sees: the splash, then onboarding on first start and login
 * afterwards, printing each screen it reaches. launch runs the splash through its wait and returns
 * the activity it started. The test calls launch twice with no reset between the two calls.
 */
package com.example.oficialmayabio;

import static com.example.oficialmayabio.AppTestSupport.describe;
import static com.example.oficialmayabio.AppTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The app's start, as the launcher runs it. Its output is what the README's start command shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
    }

    private static Activity launch() {
        MainActivity splash = Robolectric.setupActivity(MainActivity.class);
        // Advances the main looper's clock three seconds so work the splash posted with a delay of
        // up to that long runs; the next line fails if the splash has not finished itself by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        return next(splash);
    }

    @Test
    public void firstStartShowsOnboardingThenLaterStartsGoToLogin() {
        Activity first = launch();
        System.out.println("Primer inicio, tras el splash: " + describe(first));
        assertEquals(OnboardingActivity.class, first.getClass());

        ViewPager2 pager = first.findViewById(R.id.viewPager);
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // ViewPager2's first child is its internal RecyclerView. The holder for position 2 exists
        // only after the idle above lets the jump to that page be laid out.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        Button finalizar = pages.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.Finalizar);
        System.out.println("Última página del onboarding: " + AppTestSupport.texts(finalizar));
        finalizar.performClick();
        Activity login = next(first);
        System.out.println("Tras Finalizar: " + describe(login));
        assertEquals(LoginActivity.class, login.getClass());

        // With no reset since Finalizar, the state that step left decides this second route.
        Activity later = launch();
        System.out.println("Inicio posterior, tras el splash: " + describe(later));
        assertEquals(LoginActivity.class, later.getClass());
    }
}
