/*
 * Keeps crop records in a local database and mirrors them to Firebase Realtime Database under
 * users/<userId>/cultivos, so the app can work offline and catch up later. Saves and deletes
 * change the local table first and then try the remote node. Each record carries a synced flag,
 * and deletions that could not reach the server are held in eliminacionesPendientes.
 * verificarYSincronizar replays those deletions and then re-uploads unsynced records, while
 * cargarDatosDeFirebase pulls the remote node down. All DAO work runs on one single-thread
 * executor, Firebase callbacks hand their follow-up work back to it, and progress reaches the UI
 * through two LiveData flags and toasts.
 */
package com.example.oficialmayabio.repository;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.example.oficialmayabio.dao.CultivoDao;
import com.example.oficialmayabio.database.AppDatabase;
import com.example.oficialmayabio.models.Cultivo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Each instance is bound to the one user id given at construction.
 */
public class CultivoRepository {
    private static final String TAG = "CultivoRepository";
    private final CultivoDao cultivoDao;
    private final DatabaseReference firebaseRef;
    /**
     * Single thread, so queued DAO tasks run one at a time in submission order; the counter in
     * sincronizarPendientes and the ordering in verificarYSincronizar rely on this.
     */
    private final ExecutorService executorService;
    /**
     * Ids deleted locally whose remote removal has not succeeded yet; cargarDatosDeFirebase skips
     * these ids so a deleted record is not pulled back in.
     */
    private final EliminacionesPendientes eliminacionesPendientes;
    private final Handler mainHandler;
    /**
     * Application context, so holding it does not keep an Activity alive.
     */
    private final Context context;

    /**
     * True while sincronizarPendientes is uploading; written with postValue because it is set from
     * background threads.
     */
    private final MutableLiveData<Boolean> isSincronizando = new MutableLiveData<>(false);
    /**
     * True while a save, delete or remote load is running; every finishing path of those
     * operations posts false.
     */
    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>(false);

    /**
     * Any failure, including a null database or DAO, is logged and rethrown as a RuntimeException,
     * so a caller either gets a fully initialized repository or an exception. For userId "u1" the
     * remote node is users/u1/cultivos and the pending-deletion key is "u1/cultivos".
     */
    public CultivoRepository(Context context, String userId) {
        try {
            this.context = context.getApplicationContext();

            AppDatabase db = AppDatabase.getInstance(context);
            if (db == null) {
                throw new IllegalStateException("Base de datos no inicializada");
            }

            this.cultivoDao = db.cultivoDao();
            if (cultivoDao == null) {
                throw new IllegalStateException("CultivoDao no inicializado");
            }

            this.firebaseRef = FirebaseDatabase.getInstance().getReference()
                    .child("users").child(userId).child("cultivos");
            this.eliminacionesPendientes = new EliminacionesPendientes(context, userId + "/cultivos");
            this.executorService = Executors.newSingleThreadExecutor();
            this.mainHandler = new Handler(Looper.getMainLooper());

            Log.d(TAG, "Repository inicializado correctamente");
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar repository", e);
            throw new RuntimeException("Error al inicializar CultivoRepository", e);
        }
    }

    /**
     * Blocks the calling thread until the executor runs the query, waiting at most 5 seconds; the
     * task queues behind any earlier save, delete or sync work, so a busy queue can use up that
     * time. A timeout, an interruption or a DAO error is logged and gives null.
     */
    public Cultivo getCultivoById(String cultivoId) {
        try {
            return executorService.submit(() ->
                    cultivoDao.getCultivoById(cultivoId)
            ).get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, "Error al obtener cultivo por ID: " + cultivoId, e);
            return null;
        }
    }

    /**
     * Passes the DAO's LiveData straight through without using the executor.
     */
    public LiveData<Cultivo> getCultivoByIdLiveData(String cultivoId) {
        return cultivoDao.getCultivoByIdLiveData(cultivoId);
    }

    /**
     * Returns at once; the work runs on the executor and its outcome is reported by toast and by
     * isLoading.
     */
    public void guardarCultivo(Cultivo cultivo) {
        executorService.execute(() -> {
            try {
                isLoading.postValue(true);
                // Inserting before any network call keeps the record on the device even if the
                // upload fails or the app is offline.
                cultivoDao.insert(cultivo);

                if (hayConexion()) {
                    // The record's id is the child key, so saving a record whose id already exists
                    // replaces that remote child.
                    firebaseRef.child(cultivo.getId()).setValue(cultivo)
                            .addOnSuccessListener(aVoid -> {
                                // Firebase Task listeners run on the main thread, so the DAO
                                // update is queued back onto the executor rather than done there.
                                executorService.execute(() -> {
                                    try {
                                        cultivo.setSincronizado(true);
                                        cultivoDao.update(cultivo);
                                        mostrarMensaje("Datos guardados y sincronizados");
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error al actualizar estado sincronizado", e);
                                    } finally {
                                        isLoading.postValue(false);
                                    }
                                });
                            })
                            .addOnFailureListener(e -> {
                                executorService.execute(() -> {
                                    try {
                                        // The row stays unsynced, so a later sincronizarPendientes
                                        // retries the upload.
                                        cultivo.setSincronizado(false);
                                        cultivoDao.update(cultivo);
                                        mostrarMensaje("Datos guardados localmente");
                                    } catch (Exception ex) {
                                        Log.e(TAG, "Error al marcar como no sincronizado", ex);
                                    } finally {
                                        isLoading.postValue(false);
                                    }
                                });
                            });
                } else {
                    // Offline path: the row is flagged unsynced so a later sync treats it as
                    // pending.
                    cultivo.setSincronizado(false);
                    cultivoDao.update(cultivo);
                    mostrarMensaje("Datos guardados localmente. Se sincronizarán cuando haya conexión");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al guardar cultivo", e);
                mostrarMensaje("Error al guardar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    /**
     * The local row is deleted whatever happens remotely. A failed or skipped remote removal is
     * kept in eliminacionesPendientes and done by a later verificarYSincronizar.
     */
    public void eliminarCultivo(Cultivo cultivo) {
        executorService.execute(() -> {
            try {
                isLoading.postValue(true);
                cultivoDao.delete(cultivo);

                if (hayConexion()) {
                    firebaseRef.child(cultivo.getId()).removeValue()
                            .addOnSuccessListener(aVoid -> {
                                // These listeners only show a toast and post isLoading, with no
                                // DAO work, so they can run directly on the main thread.
                                mostrarMensaje("Cultivo eliminado correctamente");
                                isLoading.postValue(false);
                            })
                            .addOnFailureListener(e -> {
                                eliminacionesPendientes.agregar(cultivo.getId());
                                mostrarMensaje("Error al sincronizar eliminación");
                                isLoading.postValue(false);
                            });
                } else {
                    eliminacionesPendientes.agregar(cultivo.getId());
                    mostrarMensaje("Eliminación guardada localmente");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al eliminar cultivo", e);
                mostrarMensaje("Error al eliminar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    /**
     * On a DAO exception the caller gets an empty MutableLiveData holding no value, so observers
     * receive nothing instead of the call throwing.
     */
    public LiveData<List<Cultivo>> getAllCultivos() {
        try {
            return cultivoDao.getAllCultivos();
        } catch (Exception e) {
            Log.e(TAG, "Error al obtener lista de cultivos", e);
            return new MutableLiveData<>();
        }
    }

    /**
     * Connectivity is checked on the calling thread before any work is queued; when offline, only
     * a toast is shown.
     */
    public void sincronizarPendientes() {
        if (!hayConexion()) {
            mostrarMensaje("No hay conexión para sincronizar");
            return;
        }

        executorService.execute(() -> {
            try {
                isSincronizando.postValue(true);
                List<Cultivo> noSincronizados = cultivoDao.getCultivosNoSincronizados();

                // With nothing pending the flag is cleared here, since no upload callback will run
                // to clear it.
                if (noSincronizados.isEmpty()) {
                    isSincronizando.postValue(false);
                    return;
                }

                // Each success callback runs on the single executor thread, so completados is
                // incremented without races. Example: with 3 pending rows the third successful
                // callback brings completados[0] to 3, which shows the completion toast and clears
                // isSincronizando. A failed upload is not counted, so in that case the count
                // cannot reach total and the failure listener clears the flag instead.
                int total = noSincronizados.size();
                // Contador compartido por los callbacks de cada subida
                final int[] completados = {0};

                for (Cultivo cultivo : noSincronizados) {
                    // All uploads start in this loop without waiting for one another, and their
                    // callbacks can arrive in any order.
                    firebaseRef.child(cultivo.getId()).setValue(cultivo)
                            .addOnSuccessListener(aVoid -> {
                                executorService.execute(() -> {
                                    try {
                                        cultivo.setSincronizado(true);
                                        cultivoDao.update(cultivo);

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
                                Log.e(TAG, "Error sincronizando cultivo: " + cultivo.getId(), e);
                                // The row's synced flag is left unchanged, so the next sync
                                // retries this record.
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
     * Reads the whole remote node once and copies each record into the local table marked as
     * synced. When offline it returns without doing anything.
     */
    public void cargarDatosDeFirebase() {
        if (!hayConexion()) {
            return;
        }

        // Set before the listener is attached; both listener callbacks post false when they
        // finish.
        isLoading.postValue(true);
        firebaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // onDataChange runs on the main thread, so decoding and inserting are moved onto
                // the executor.
                executorService.execute(() -> {
                    try {
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            Cultivo cultivo = ds.getValue(Cultivo.class);
                            // Null results are skipped, and so is any id still waiting for remote
                            // removal, so that a record deleted offline does not come back.
                            if (cultivo != null && !eliminacionesPendientes.contiene(cultivo.getId())) {
                                cultivo.setSincronizado(true);
                                cultivoDao.insert(cultivo);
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
            public void onCancelled(DatabaseError error) {
                Log.e(TAG, "Error en Firebase", error.toException());
                mostrarMensaje("Error al cargar datos: " + error.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    /**
     * Pending deletions are sent before unsynced records are uploaded. sincronizarPendientes
     * queues its own task on the same executor, so the upload starts only after this task ends.
     * When offline, nothing happens.
     */
    public void verificarYSincronizar() {
        if (hayConexion()) {
            executorService.execute(() -> {
                try {
                    eliminacionesPendientes.enviar(firebaseRef);
                    List<Cultivo> noSincronizados = cultivoDao.getCultivosNoSincronizados();
                    if (!noSincronizados.isEmpty()) {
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
     * A network that is still connecting counts as online, and any exception, such as a missing
     * ConnectivityManager, counts as offline.
     */
    private boolean hayConexion() {
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } catch (Exception e) {
            Log.e(TAG, "Error al verificar conexión", e);
            return false;
        }
    }

    /**
     * Posts to the main looper because a Toast must be shown from the main thread, and this method
     * is also called from executor threads.
     */
    private void mostrarMensaje(final String mensaje) {
        mainHandler.post(() ->
                Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show()
        );
    }

    /**
     * Exposed as read-only LiveData, so callers can observe the flag but not set it.
     */
    public LiveData<Boolean> getIsSincronizando() {
        return isSincronizando;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }
}
