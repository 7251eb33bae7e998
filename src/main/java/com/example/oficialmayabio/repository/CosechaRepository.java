/*
 * Stores a user's harvest records in a local DAO and mirrors them to the Firebase Realtime
 * Database node users/<userId>/cosechas, local data first. Saves and deletes touch the DAO on one
 * background thread, then try the remote call; Firebase listeners hand DAO work back to that
 * thread, keeping database access serialized and off the UI thread. Unsent records keep an
 * unsynchronized flag and unsent deletions are kept in EliminacionesPendientes until
 * verificarYSincronizar replays them. isLoading and isSincronizando report progress as LiveData,
 * and Toast messages are posted to the main looper.
 */
package com.example.oficialmayabio.repository;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.example.oficialmayabio.dao.CosechaDao;
import com.example.oficialmayabio.database.AppDatabase;
import com.example.oficialmayabio.models.Cosecha;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class CosechaRepository {
    private static final String TAG = "CosechaRepository";
    private final CosechaDao cosechaDao;
    private final DatabaseReference firebaseRef;
    /**
     * One worker thread: all DAO access and re-queued callback work run on it in order, so the
     * counter in sincronizarPendientes needs no synchronization.
     */
    private final ExecutorService executorService;
    /**
     * Ids deleted locally whose remote removal is still owed; checked during remote loads so
     * deleted harvests are not restored.
     */
    private final EliminacionesPendientes eliminacionesPendientes;
    /**
     * Main-looper Handler used only to show Toasts from the UI thread.
     */
    private final Handler mainHandler;
    /**
     * Application context, held instead of the caller's so no Activity is retained.
     */
    private final Context context;

    /**
     * Set while uploads started by sincronizarPendientes are in flight.
     */
    private final MutableLiveData<Boolean> isSincronizando = new MutableLiveData<>(false);
    /**
     * Covers a save, delete or remote load from its start to its final callback; postValue is used
     * since it changes off the main thread.
     */
    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>(false);

    /**
     * Resolves the DAO, the Firebase node and the deletion store, failing fast: a null database or
     * DAO, or any other error, becomes a RuntimeException. userId is used as a path segment in
     * both Firebase and the deletion key.
     */
    public CosechaRepository(Context context, String userId) {
        try {
            this.context = context.getApplicationContext();
            AppDatabase db = AppDatabase.getInstance(context);
            if (db == null) {
                throw new IllegalStateException("Base de datos no inicializada");
            }
            this.cosechaDao = db.cosechaDao();
            if (this.cosechaDao == null) {
                throw new IllegalStateException("CosechaDao no inicializado");
            }
            this.firebaseRef = FirebaseDatabase.getInstance()
                    .getReference()
                    .child("users")
                    .child(userId)
                    .child("cosechas");
            // The collection suffix keeps this deletion store apart from one created with another
            // suffix for the same user.
            this.eliminacionesPendientes = new EliminacionesPendientes(context, userId + "/cosechas");

            this.executorService = Executors.newSingleThreadExecutor();
            this.mainHandler = new Handler(Looper.getMainLooper());

            Log.d(TAG, "Repository inicializado correctamente");
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar repository", e);
            throw new RuntimeException("Error al inicializar CosechaRepository", e);
        }
    }

    // Método para obtener una cosecha por ID
    public Cosecha getCosechaById(String cosechaId) {
        // Waits up to 5 seconds for the lookup queued on the single executor, behind any pending
        // work; on timeout, interruption or DAO error it returns null, which therefore can mean
        // either a missing row or a failed lookup.
        try {
            return executorService.submit(() -> cosechaDao.getCosechaById(cosechaId))
                    .get(5, java.util.concurrent.TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, "Error al obtener cosecha por ID: " + cosechaId, e);
            return null;
        }
    }

    /**
     * Inserts locally first, then uploads only when online; the local row is always written even
     * if the upload fails. isLoading ends in whichever branch finishes last.
     */
    public void guardarCosecha(Cosecha cosecha) {
        executorService.execute(() -> {
            try {
                isLoading.postValue(true);
                cosechaDao.insert(cosecha);

                if (hayConexion()) {
                    // Writing under the harvest's own id makes a repeated save replace the remote
                    // copy.
                    firebaseRef.child(cosecha.getId())
                            .setValue(cosecha)
                            .addOnSuccessListener(aVoid -> {
                                // Success listeners run on the main thread by default, so the DAO
                                // update is sent back to the executor.
                                executorService.execute(() -> {
                                    try {
                                        cosecha.setSincronizado(true);
                                        cosechaDao.update(cosecha);
                                        mostrarMensaje("Datos guardados y sincronizados");
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error al actualizar estado sincronizado", e);
                                    } finally {
                                        isLoading.postValue(false);
                                    }
                                });
                            })
                            .addOnFailureListener(e -> {
                                // On upload failure the row is left unsynchronized, which is what
                                // sincronizarPendientes later queries.
                                executorService.execute(() -> {
                                    try {
                                        cosecha.setSincronizado(false);
                                        cosechaDao.update(cosecha);
                                        mostrarMensaje("Datos guardados localmente");
                                    } catch (Exception ex) {
                                        Log.e(TAG, "Error al marcar como no sincronizado", ex);
                                    } finally {
                                        isLoading.postValue(false);
                                    }
                                });
                            });
                } else {
                    // Without a connection the unsynchronized flag is written by an update after
                    // the insert.
                    cosecha.setSincronizado(false);
                    cosechaDao.update(cosecha);
                    mostrarMensaje("Datos guardados localmente. Se sincronizarán cuando haya conexión");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al guardar cosecha", e);
                mostrarMensaje("Error al guardar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    /**
     * Removes the local row first; when offline or when the remote removal fails, the id is queued
     * in eliminacionesPendientes so verificarYSincronizar can retry it and remote loads skip it.
     */
    public void eliminarCosecha(Cosecha cosecha) {
        executorService.execute(() -> {
            try {
                isLoading.postValue(true);
                cosechaDao.delete(cosecha);

                if (hayConexion()) {
                    firebaseRef.child(cosecha.getId())
                            .removeValue()
                            .addOnSuccessListener(aVoid -> {
                                // No DAO work here, so running on the main thread is fine;
                                // postValue is thread-independent.
                                mostrarMensaje("Cosecha eliminada correctamente");
                                isLoading.postValue(false);
                            })
                            .addOnFailureListener(e -> {
                                eliminacionesPendientes.agregar(cosecha.getId());
                                mostrarMensaje("Error al sincronizar eliminación");
                                isLoading.postValue(false);
                            });
                } else {
                    eliminacionesPendientes.agregar(cosecha.getId());
                    mostrarMensaje("Eliminación guardada localmente");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al eliminar cosecha", e);
                mostrarMensaje("Error al eliminar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    /**
     * Hands out the DAO's LiveData, which reflects local writes from saves, deletes and remote
     * loads.
     */
    public LiveData<List<Cosecha>> getAllCosechas() {
        return cosechaDao.getAllCosechas();
    }

    public void sincronizarPendientes() {
        // Checked on the caller's thread; when offline nothing is queued and only a message is
        // shown.
        if (!hayConexion()) {
            mostrarMensaje("No hay conexión para sincronizar");
            return;
        }

        executorService.execute(() -> {
            try {
                isSincronizando.postValue(true);
                List<Cosecha> noSincronizadas = cosechaDao.getCosechasNoSincronizadas();

                if (noSincronizadas.isEmpty()) {
                    isSincronizando.postValue(false);
                    return;
                }

                int total = noSincronizadas.size();
                // Single-element array so the lambdas can mutate the count; every increment runs
                // on the one executor thread.
                final int[] completados = {0};

                // Each harvest is uploaded separately; e.g. with 2 pending, the second successful
                // update makes the counter equal total and ends the sync.
                for (Cosecha cosecha : noSincronizadas) {
                    firebaseRef.child(cosecha.getId())
                            .setValue(cosecha)
                            .addOnSuccessListener(aVoid -> {
                                executorService.execute(() -> {
                                    try {
                                        cosecha.setSincronizado(true);
                                        cosechaDao.update(cosecha);
                                        completados[0]++;

                                        if (completados[0] == total) {
                                            mostrarMensaje("Sincronización completada");
                                            isSincronizando.postValue(false);
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error al actualizar estado sincronizado", e);
                                    }
                                });
                            })
                            .addOnFailureListener(e -> {
                                // A failure resets isSincronizando immediately, even if other
                                // uploads are still running, and the counter then never reaches
                                // total; the failed harvest stays unsynchronized.
                                Log.e(TAG, "Error sincronizando cosecha: " + cosecha.getId(), e);
                                isSincronizando.postValue(false);
                            });
                }
            } catch (Exception e) {
                Log.e(TAG, "Error en sincronización", e);
                mostrarMensaje("Error en sincronización: " + e.getMessage());
                isSincronizando.postValue(false);
            }
        });
    }

    /**
     * Skipped when offline. Fetches the node once and moves snapshot processing to the executor so
     * inserts avoid the main thread.
     */
    public void cargarDatosDeFirebase() {
        if (!hayConexion()) {
            return;
        }

        isLoading.postValue(true);
        firebaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                executorService.execute(() -> {
                    try {
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            Cosecha cosecha = ds.getValue(Cosecha.class);
                            // Null results and ids awaiting remote deletion are skipped, so
                            // locally deleted harvests are not revived.
                            if (cosecha != null && !eliminacionesPendientes.contiene(cosecha.getId())) {
                                // Marked synchronized because the copy came from the server and
                                // needs no upload.
                                cosecha.setSincronizado(true);
                                cosechaDao.insert(cosecha);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error al procesar datos de Firebase", e);
                    } finally {
                        isLoading.postValue(false);
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e(TAG, "Error en Firebase", error.toException());
                mostrarMensaje("Error al cargar datos: " + error.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    /**
     * Pending deletions are sent first; sincronizarPendientes then queues its own task, which runs
     * after this one because the executor has a single thread.
     */
    public void verificarYSincronizar() {
        if (hayConexion()) {
            executorService.execute(() -> {
                try {
                    eliminacionesPendientes.enviar(firebaseRef);
                    List<Cosecha> noSincronizadas = cosechaDao.getCosechasNoSincronizadas();
                    if (!noSincronizadas.isEmpty()) {
                        mostrarMensaje("Sincronizando datos pendientes...");
                        sincronizarPendientes();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error al verificar sincronización", e);
                }
            });
        }
    }

    /**
     * Counts a connecting network as online and reports false if querying the connectivity service
     * throws.
     */
    private boolean hayConexion() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } catch (Exception e) {
            Log.e(TAG, "Error al verificar conexión", e);
            return false;
        }
    }

    /**
     * Posted to the main looper because callers run on the executor or in callbacks.
     */
    private void mostrarMensaje(String mensaje) {
        mainHandler.post(() ->
                Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show()
        );
    }

    /**
     * Read-only view of the flag for observers.
     */
    public LiveData<Boolean> getIsSincronizando() {
        return isSincronizando;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }
}
