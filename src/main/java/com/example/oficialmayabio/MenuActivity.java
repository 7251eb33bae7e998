/*
 * Acts as the main hub after login: a start-edge navigation drawer, a set of cards and a bottom
 * bar each start another activity. onCreate inflates the layout and makes the menu image toggle
 * the drawer. It attaches an ActionBarDrawerToggle, then calls three setup methods that bind click
 * listeners by view id. The logout entry signs out of Firebase and returns to LoginActivity. Back
 * closes an open drawer before it leaves the screen.
 */
package com.example.oficialmayabio;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.auth.FirebaseAuth;

public class MenuActivity extends AppCompatActivity {
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle toggle;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // Inicializar Firebase Auth
        mAuth = FirebaseAuth.getInstance();

        drawerLayout = findViewById(R.id.drawer_layout);
        ImageView menuButton = findViewById(R.id.menu_button);

        // The image button is what opens and closes the drawer on tap, checking its current state
        // so one tap flips it either way.
        menuButton.setOnClickListener(v -> {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        // No toolbar is passed to the toggle; it is registered as a drawer listener and syncState
        // aligns its indicator with the drawer's state at creation.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, null,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // These run after drawerLayout is assigned, because the drawer entries close it from their
        // listeners.
        setupMenuItems();
        setupCardClicks();
        setupBottomNav();
    }

    /**
     * Each drawer entry closes the drawer before starting its activity, so the drawer is already
     * shut when the user comes back. The menu is not finished, so it stays in the back stack.
     */
    private void setupMenuItems() {
        findViewById(R.id.perfillll).setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            startActivity(new Intent(MenuActivity.this, PerfilActivity.class));
        });

        findViewById(R.id.personal).setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            startActivity(new Intent(MenuActivity.this, PersonalActivity.class));
        });

        findViewById(R.id.plantulas).setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            startActivity(new Intent(MenuActivity.this, SemillasActivity.class));
        });

        findViewById(R.id.cultivosss).setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            startActivity(new Intent(MenuActivity.this, Cultivos.class));
        });

        findViewById(R.id.actividdess).setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            startActivity(new Intent(MenuActivity.this, Actividades.class));
        });

        findViewById(R.id.insumosss).setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            startActivity(new Intent(MenuActivity.this, Insumos.class));
        });

        findViewById(R.id.historial).setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            startActivity(new Intent(MenuActivity.this, Historial.class));
        });

        findViewById(R.id.ayuda).setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.START);
            startActivity(new Intent(MenuActivity.this, Ayuda.class));
        });

        LinearLayout logoutLayout = findViewById(R.id.logout_container);
        // Signing out before opening LoginActivity means its current-user check finds no user and
        // shows the form. Finishing here keeps back from returning to a signed-out menu.
        logoutLayout.setOnClickListener(v -> {
            mAuth.signOut();
            startActivity(new Intent(MenuActivity.this, LoginActivity.class));
            finish();
        });
    }

    /**
     * Cards start their activities without touching the drawer or finishing this screen.
     */
    private void setupCardClicks() {
        findViewById(R.id.card_parcelas).setOnClickListener(v -> {
            startActivity(new Intent(MenuActivity.this, Parcelas.class));
        });

        findViewById(R.id.registroCosechas).setOnClickListener(v -> {
            startActivity(new Intent(MenuActivity.this, Cosechas.class));
        });

        findViewById(R.id.RegistroVentas).setOnClickListener(v -> {
            startActivity(new Intent(MenuActivity.this, Ventas.class));
        });

        findViewById(R.id.notas).setOnClickListener(v -> {
            startActivity(new Intent(MenuActivity.this, Notas.class));
        });
    }

    private void setupBottomNav() {
        // The home button gets an empty listener because this screen already is home.
        findViewById(R.id.homehome).setOnClickListener(v -> {});
        findViewById(R.id.pedidos).setOnClickListener(v -> {
            startActivity(new Intent(MenuActivity.this, OrdenPedidos.class));
        });
        findViewById(R.id.irfechassiembra).setOnClickListener(v -> {
            startActivity(new Intent(MenuActivity.this, FechasSiembra.class));
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, so it takes a second press to leave the menu.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }
}
