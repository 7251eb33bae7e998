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

    void agregar(String id) {
        cambiar(id, true);
    }

    synchronized boolean contiene(String id) {
        return prefs.getStringSet(clave, Collections.emptySet()).contains(id);
    }

    /** Removes each pending ID under ref; an ID is forgotten once its removal succeeds. */
    void enviar(DatabaseReference ref) {
        for (String id : new HashSet<>(prefs.getStringSet(clave, Collections.emptySet()))) {
            ref.child(id).removeValue().addOnSuccessListener(aVoid -> cambiar(id, false));
        }
    }

    private synchronized void cambiar(String id, boolean pendiente) {
        Set<String> ids = new HashSet<>(prefs.getStringSet(clave, Collections.emptySet()));
        if (pendiente) ids.add(id); else ids.remove(id);
        prefs.edit().putStringSet(clave, ids).apply();
    }
}
