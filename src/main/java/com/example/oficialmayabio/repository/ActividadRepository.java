/*
 * Keeps a user's harvest-related records in a local DAO and mirrors them to the Firebase Realtime
 * Database node users/<userId>/actividades, working offline-first. Every write reaches the local
 * DAO first on a single background thread, then tries the remote write; Firebase callbacks
 * re-queue their DAO updates onto that same thread, so database work stays serialized off the main
 * thread. Failed uploads stay flagged unsynchronized and failed deletions go into
 * EliminacionesPendientes; verificarYSincronizar later replays both. Two LiveData flags report
 * loading and sync progress, and messages appear as Toasts posted to the main looper.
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

import com.example.oficialmayabio.dao.ActividadDao;
import com.example.oficialmayabio.database.AppDatabase;
import com.example.oficialmayabio.models.Actividad;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ActividadRepository {
    private static final String TAG = "ActividadRepository";
    private final ActividadDao actividadDao;
    private final DatabaseReference firebaseRef;
    /**
     * Single-thread executor: DAO calls and follow-up tasks run here one at a time, which is what
     * lets the sync counter below be a plain int array without locking.
     */
    private final ExecutorService executorService;
    /**
     * Persistent set of ids deleted locally but not yet removed remotely; cargarDatosDeFirebase
     * consults it so those records are not re-inserted.
     */
    private final EliminacionesPendientes eliminacionesPendientes;
    /**
     * Handler on the main looper, used by mostrarMensaje so Toasts are shown from the UI thread.
     */
    private final Handler mainHandler;
    /**
     * Application context, so the repository does not keep an Activity alive.
     */
    private final Context context;

    /**
     * True while sincronizarPendientes has uploads in flight; exposed read-only through
     * getIsSincronizando.
     */
    private final MutableLiveData<Boolean> isSincronizando = new MutableLiveData<>(false);
    /**
     * True from the start of a save, delete or remote load until its last callback; set with
     * postValue because it changes on background and callback threads.
     */
    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>(false);

    /**
     * Builds the DAO, the user's Firebase node and the deletion store; any failure, including a
     * null database or DAO, is rethrown as a RuntimeException, so no half-built repository is
     * returned. userId becomes a path segment both in Firebase and in the deletion key.
     */
    public ActividadRepository(Context context, String userId) {
        try {
            this.context = context.getApplicationContext();
            AppDatabase db = AppDatabase.getInstance(context);
            if (db == null) {
                throw new IllegalStateException("Base de datos no inicializada");
            }
            this.actividadDao = db.actividadDao();
            if (this.actividadDao == null) {
                throw new IllegalStateException("ActividadDao no inicializado");
            }
            this.firebaseRef = FirebaseDatabase.getInstance()
                    .getReference()
                    .child("users")
                    .child(userId)
                    .child("actividades");
            // The key carries the collection suffix, so this store is separate from one built for
            // another collection of the same user.
            this.eliminacionesPendientes = new EliminacionesPendientes(context, userId + "/actividades");

            this.executorService = Executors.newSingleThreadExecutor();
            this.mainHandler = new Handler(Looper.getMainLooper());

            Log.d(TAG, "Repository inicializado correctamente");
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar repository", e);
            throw new RuntimeException("Error al inicializar ActividadRepository", e);
        }
    }

    /**
     * Blocks the caller until the lookup runs on the executor, waiting at most 5 seconds; with one
     * thread the lookup queues behind any pending save, delete or sync task. Timeout, interruption
     * and DAO errors all yield null, so null does not alone mean the id is absent.
     */
    public Actividad getActividadById(String actividadId) {
        try {
            return executorService.submit(() -> actividadDao.getActividadById(actividadId))
                    .get(5, java.util.concurrent.TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, "Error al obtener actividad por ID: " + actividadId, e);
            return null;
        }
    }

    /**
     * Saves locally first so the record survives even if the upload never happens, then uploads
     * when online. isLoading stays true until the matching success, failure or offline branch
     * finishes.
     */
    public void guardarActividad(Actividad actividad) {
        executorService.execute(() -> {
            try {
                isLoading.postValue(true);
                actividadDao.insert(actividad);

                if (hayConexion()) {
                    // The remote child is keyed by the record's id, so saving the same record
                    // again overwrites it rather than adding a second copy.
                    firebaseRef.child(actividad.getId())
                            .setValue(actividad)
                            .addOnSuccessListener(aVoid -> {
                                // Task listeners added without an executor run on the main thread,
                                // so the DAO update is re-queued onto the background executor.
                                executorService.execute(() -> {
                                    try {
                                        actividad.setSincronizado(true);
                                        actividadDao.update(actividad);
                                        mostrarMensaje("Datos guardados y sincronizados");
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error al actualizar estado sincronizado", e);
                                    } finally {
                                        isLoading.postValue(false);
                                    }
                                });
                            })
                            .addOnFailureListener(e -> {
                                // Upload failed: the local copy stays flagged unsynchronized so
                                // sincronizarPendientes picks it up later.
                                executorService.execute(() -> {
                                    try {
                                        actividad.setSincronizado(false);
                                        actividadDao.update(actividad);
                                        mostrarMensaje("Datos guardados localmente");
                                    } catch (Exception ex) {
                                        Log.e(TAG, "Error al marcar como no sincronizado", ex);
                                    } finally {
                                        isLoading.postValue(false);
                                    }
                                });
                            });
                } else {
                    // Offline: the flag is written by a separate update after the insert above.
                    actividad.setSincronizado(false);
                    actividadDao.update(actividad);
                    mostrarMensaje("Datos guardados localmente. Se sincronizarán cuando haya conexión");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al guardar actividad", e);
                mostrarMensaje("Error al guardar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    /**
     * Deletes locally before contacting Firebase; if the remote removal fails or there is no
     * connection, the id goes into eliminacionesPendientes, so verificarYSincronizar can send it
     * later and cargarDatosDeFirebase will not bring the record back.
     */
    public void eliminarActividad(Actividad actividad) {
        executorService.execute(() -> {
            try {
                isLoading.postValue(true);
                actividadDao.delete(actividad);

                if (hayConexion()) {
                    firebaseRef.child(actividad.getId())
                            .removeValue()
                            .addOnSuccessListener(aVoid -> {
                                // These callbacks touch no DAO, so they stay on the main thread;
                                // postValue works from any thread.
                                mostrarMensaje("Actividad eliminada correctamente");
                                isLoading.postValue(false);
                            })
                            .addOnFailureListener(e -> {
                                eliminacionesPendientes.agregar(actividad.getId());
                                mostrarMensaje("Error al sincronizar eliminación");
                                isLoading.postValue(false);
                            });
                } else {
                    eliminacionesPendientes.agregar(actividad.getId());
                    mostrarMensaje("Eliminación guardada localmente");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al eliminar actividad", e);
                mostrarMensaje("Error al eliminar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    /**
     * Returns the DAO's LiveData directly, so observers see local changes made by saves, deletes
     * and remote loads.
     */
    public LiveData<List<Actividad>> getAllActividades() {
        return actividadDao.getAllActividades();
    }

    public void sincronizarPendientes() {
        // The connectivity check runs on the calling thread before anything is queued; offline
        // calls only show a message.
        if (!hayConexion()) {
            mostrarMensaje("No hay conexión para sincronizar");
            return;
        }

        executorService.execute(() -> {
            try {
                isSincronizando.postValue(true);
                List<Actividad> noSincronizadas = actividadDao.getActividadesNoSincronizadas();

                if (noSincronizadas.isEmpty()) {
                    isSincronizando.postValue(false);
                    return;
                }

                int total = noSincronizadas.size();
                // One-element array because lambdas capture only effectively final locals;
                // increments happen only in tasks on the single executor thread, so they do not
                // race.
                final int[] completadas = {0};

                // Uploads are issued independently and completion is found by counting successes:
                // with 3 pending records, the message and flag reset happen when the third success
                // brings the counter to 3.
                for (Actividad actividad : noSincronizadas) {
                    firebaseRef.child(actividad.getId())
                            .setValue(actividad)
                            .addOnSuccessListener(aVoid -> {
                                executorService.execute(() -> {
                                    try {
                                        actividad.setSincronizado(true);
                                        actividadDao.update(actividad);
                                        completadas[0]++;

                                        if (completadas[0] == total) {
                                            mostrarMensaje("Sincronización completada");
                                            isSincronizando.postValue(false);
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error al actualizar estado sincronizado", e);
                                    }
                                });
                            })
                            .addOnFailureListener(e -> {
                                // Any single failure clears isSincronizando, after which the
                                // counter cannot reach total and the completion message is not
                                // shown; the failed record stays unsynchronized for the next run.
                                Log.e(TAG, "Error sincronizando actividad: " + actividad.getId(), e);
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
     * Does nothing offline. Reads the whole node once and processes the snapshot on the executor,
     * so the inserts do not run on the main thread.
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
                            Actividad actividad = ds.getValue(Actividad.class);
                            // Skips children that do not deserialize and ids still pending remote
                            // deletion, so a record removed locally is not restored from remote
                            // data.
                            if (actividad != null && !eliminacionesPendientes.contiene(actividad.getId())) {
                                // Server records are marked synchronized before insert so they are
                                // not uploaded again.
                                actividad.setSincronizado(true);
                                actividadDao.insert(actividad);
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
     * Sends pending deletions before checking unsynchronized records. sincronizarPendientes only
     * queues another task, which runs after this one ends because the executor has one thread.
     */
    public void verificarYSincronizar() {
        if (hayConexion()) {
            executorService.execute(() -> {
                try {
                    eliminacionesPendientes.enviar(firebaseRef);
                    List<Actividad> noSincronizadas = actividadDao.getActividadesNoSincronizadas();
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
     * A network that is still connecting counts as available; if the service lookup throws, the
     * answer is false.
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
     * Callers are mostly background or callback threads, so the Toast is posted to the main
     * looper, using the application context.
     */
    private void mostrarMensaje(String mensaje) {
        mainHandler.post(() ->
                Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show()
        );
    }

    /**
     * Exposed as LiveData so callers can observe but not set the flag.
     */
    public LiveData<Boolean> getIsSincronizando() {
        return isSincronizando;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }
}
