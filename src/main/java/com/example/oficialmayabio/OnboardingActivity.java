/*
 * Hosts a three-page ViewPager2 of intro slides and records when they have been completed.
 * onCreate attaches OnboardingPagerAdapter and a page callback that only logs; if setup throws, it
 * goes straight to login. The adapter's last-slide button calls finishOnboarding, which stores
 * firstTime as false in MayaBioPrefs and opens LoginActivity. onNextPage advances one page at a
 * time and stops at the last.
 */
package com.example.oficialmayabio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

public class OnboardingActivity extends AppCompatActivity {
    private static final String TAG = "OnboardingActivity";
    private ViewPager2 viewPager;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        try {
            viewPager = findViewById(R.id.viewPager);
            OnboardingPagerAdapter pagerAdapter = new OnboardingPagerAdapter(this);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setUserInputEnabled(true);

            // Registrar el callback una sola vez
            pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    Log.d(TAG, "Página seleccionada: " + position);
                }
            };
            viewPager.registerOnPageChangeCallback(pageChangeCallback);

        } catch (Exception e) {
            Log.e(TAG, "Error en onCreate: ", e);
            goToLogin();
        }
    }

    public void onNextPage() {
        if (viewPager != null) {
            int currentItem = viewPager.getCurrentItem();
            // Index 2 is the last of the adapter's three slides: from page 1 this moves to 2, and
            // from page 2 it does nothing.
            if (currentItem < 2) {
                viewPager.setCurrentItem(currentItem + 1, true);
            }
        }
    }

    public void finishOnboarding() {
        try {
            // Guardar que ya no es la primera vez
            SharedPreferences prefs = getSharedPreferences("MayaBioPrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firstTime", false);
            // apply updates the in-memory value at once and writes to disk in the background, so
            // the flag is already false by the time login opens.
            editor.apply();

            // Ir a Login
            goToLogin();

        } catch (Exception e) {
            Log.e(TAG, "Error al finalizar onboarding: ", e);
            finish();
        }
    }

    private void goToLogin() {
        Intent intent = new Intent(OnboardingActivity.this, LoginActivity.class);
        // CLEAR_TOP removes any activities above an existing LoginActivity in the task, and
        // finishing here keeps back from reopening onboarding.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        try {
            // Limpiar el callback
            if (viewPager != null && pageChangeCallback != null) {
                // Unregistering mirrors the single registration in onCreate; the null checks cover
                // a setup that failed before either was assigned.
                viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
            }
            super.onDestroy();
        } catch (Exception e) {
            Log.e(TAG, "Error en onDestroy: ", e);
        }
    }
}
