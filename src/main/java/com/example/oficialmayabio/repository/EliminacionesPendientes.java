package com.example.oficialmayabio.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.database.DatabaseReference;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * IDs of rows deleted from Room whose Firebase copy is not removed yet, kept per user and list
 * across restarts, so a later load does not bring them back and a later sync removes them.
 */
class EliminacionesPendientes {
    private final SharedPreferences prefs;
    private final String clave;

    EliminacionesPendientes(Context context, String clave) {
        this.prefs = context.getSharedPreferences("eliminaciones_pendientes", Context.MODE_PRIVATE);
        this.clave = clave;
    }

    synchronized void agregar(String id) {
        Set<String> ids = new HashSet<>(prefs.getStringSet(clave, Collections.emptySet()));
        ids.add(id);
        prefs.edit().putStringSet(clave, ids).apply();
    }

    synchronized boolean contiene(String id) {
        return prefs.getStringSet(clave, Collections.emptySet()).contains(id);
    }

    /** Removes each pending ID under ref; an ID is forgotten once its removal succeeds. */
    void enviar(DatabaseReference ref) {
        for (String id : new HashSet<>(prefs.getStringSet(clave, Collections.emptySet()))) {
            ref.child(id).removeValue().addOnSuccessListener(aVoid -> quitar(id));
        }
    }

    private synchronized void quitar(String id) {
        Set<String> ids = new HashSet<>(prefs.getStringSet(clave, Collections.emptySet()));
        ids.remove(id);
        prefs.edit().putStringSet(clave, ids).apply();
    }
}
