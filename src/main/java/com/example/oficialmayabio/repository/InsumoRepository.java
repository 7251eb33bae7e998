/*
 * Keeps insumo records in a local database through InsumoDao and mirrors them under
 * users/<userId>/insumos in Firebase Realtime Database, working offline-first. Every save or
 * delete hits the DAO first on one background thread. The Firebase write or removal follows only
 * when a network is reported, and its callback re-enters the same executor to record the
 * sincronizado flag. Rows left unsynced and deletions held in EliminacionesPendientes are pushed
 * later through verificarYSincronizar. Progress is exposed as two LiveData flags set with
 * postValue, and messages appear as toasts on the main thread.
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

import com.example.oficialmayabio.dao.InsumoDao;
import com.example.oficialmayabio.database.AppDatabase;
import com.example.oficialmayabio.models.Insumo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class InsumoRepository {
    private static final String TAG = "InsumoRepository";

    private final InsumoDao insumoDao;
    private final DatabaseReference firebaseRef;
    /**
     * Single-thread executor, so every DAO task and every touch of the completados counter runs on
     * one thread in submission order, with no extra locking needed.
     */
    private final ExecutorService executorService;
    /**
     * Ids deleted locally whose Firebase removal has not happened yet; cargarDatosDeFirebase
     * consults it and verificarYSincronizar flushes it.
     */
    private final EliminacionesPendientes eliminacionesPendientes;
    private final Context context;
    /**
     * Bound to the main looper and used only by mostrarMensaje, because toasts must be shown on
     * the UI thread.
     */
    private final Handler mainHandler;
    /**
     * True while sincronizarPendientes has uploads in flight; written with postValue because its
     * writers run off the main thread.
     */
    private final MutableLiveData<Boolean> isSincronizando = new MutableLiveData<>(false);
    /**
     * True from the start of a save, delete or load until its asynchronous outcome (local or
     * Firebase) has been handled.
     */
    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>(false);

    /**
     * The application context is kept so the repository never holds on to an Activity. The
     * pending-deletion store is keyed by userId + "/insumos", matching the Firebase node. Any
     * failure, including the explicit null checks on the database and the DAO, is logged and
     * rethrown as RuntimeException, so the constructor either completes fully or throws.
     */
    public InsumoRepository(Context context, String userId) {
        try {
            this.context = context.getApplicationContext();
            AppDatabase db = AppDatabase.getInstance(context);
            if (db == null) {
                throw new IllegalStateException("Base de datos no inicializada");
            }
            this.insumoDao = db.insumoDao();
            if (insumoDao == null) {
                throw new IllegalStateException("InsumoDao no inicializado");
            }
            this.firebaseRef = FirebaseDatabase.getInstance().getReference()
                    .child("users").child(userId).child("insumos");
            this.eliminacionesPendientes = new EliminacionesPendientes(context, userId + "/insumos");
            this.executorService = Executors.newSingleThreadExecutor();
            this.mainHandler = new Handler(Looper.getMainLooper());
            Log.d(TAG, "Repository inicializado correctamente");
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar repository", e);
            throw new RuntimeException("Error al inicializar InsumoRepository", e);
        }
    }

    // Método para obtener un insumo por su ID
    public Insumo getInsumoById(String insumoId) {
        // Blocks the caller for up to 5 seconds while the lookup runs on the executor behind any
        // tasks already queued there. A timeout, an interruption or a DAO exception is logged and
        // turned into null.
        try {
            return executorService.submit(() -> insumoDao.getInsumoById(insumoId))
                    .get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, "Error al obtener insumo por ID: " + insumoId, e);
            return null;
        }
    }

    // Método principal para guardar insumo
    public void guardarInsumo(Insumo insumo) {
        // Returns at once; the whole save runs as a queued executor task.
        executorService.execute(() -> {
            try {
                isLoading.postValue(true);
                // Inserted before the connectivity check, so the data is kept locally even when
                // the upload never happens or fails.
                insumoDao.insert(insumo);

                // When online, isLoading is not cleared here but in the success or failure
                // callback, so it stays true across the network round trip.
                if (hayConexion()) {
                    // Stored under the record's own id, so saving an existing id replaces that
                    // Firebase node.
                    firebaseRef.child(insumo.getId())
                            .setValue(insumo)
                            .addOnSuccessListener(aVoid -> {
                                // Firebase delivers listeners on the main thread, so the DAO
                                // update is moved back onto the executor to keep database work off
                                // the UI thread.
                                executorService.execute(() -> {
                                    try {
                                        insumo.setSincronizado(true);
                                        insumoDao.update(insumo);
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
                                        // An unsynced flag makes the row show up in
                                        // getInsumosNoSincronizados for a later retry.
                                        insumo.setSincronizado(false);
                                        insumoDao.update(insumo);
                                        mostrarMensaje("Datos guardados localmente");
                                    } catch (Exception ex) {
                                        Log.e(TAG, "Error al marcar como no sincronizado", ex);
                                    } finally {
                                        isLoading.postValue(false);
                                    }
                                });
                            });
                } else {
                    // Offline path: the freshly inserted row is flagged unsynced right away so a
                    // later sync finds it.
                    insumo.setSincronizado(false);
                    insumoDao.update(insumo);
                    mostrarMensaje("Datos guardados localmente. Se sincronizarán cuando haya conexión");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al guardar insumo", e);
                mostrarMensaje("Error al guardar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    public LiveData<List<Insumo>> getAllInsumos() {
        return insumoDao.getAllInsumos();
    }

    public void sincronizarPendientes() {
        // Checked on the calling thread before anything is queued, so isSincronizando is never
        // raised when there is no network.
        if (!hayConexion()) {
            mostrarMensaje("No hay conexión para sincronizar");
            return;
        }

        executorService.execute(() -> {
            try {
                isSincronizando.postValue(true);
                List<Insumo> noSincronizados = insumoDao.getInsumosNoSincronizados();

                if (noSincronizados.isEmpty()) {
                    isSincronizando.postValue(false);
                    return;
                }

                // Example: with 3 unsynced rows total is 3, and the completion toast and the flag
                // reset happen only in the third success callback.
                final int total = noSincronizados.size();
                // Contador modificable desde las lambdas
                int[] completados = {0};

                // All uploads are started without waiting for one another; each result arrives in
                // its own callback.
                for (Insumo insumo : noSincronizados) {
                    firebaseRef.child(insumo.getId())
                            .setValue(insumo)
                            .addOnSuccessListener(aVoid -> {
                                executorService.execute(() -> {
                                    try {
                                        insumo.setSincronizado(true);
                                        insumoDao.update(insumo);
                                        // Incremented only inside executor tasks, so the single
                                        // thread keeps the count consistent without a lock.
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
                                // A failure clears isSincronizando at once and is not added to
                                // completados, so the completion toast does not appear in that
                                // run; the row stays unsynced for the next attempt.
                                Log.e(TAG, "Error sincronizando insumo: " + insumo.getId(), e);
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

    public void eliminarInsumo(Insumo insumo) {
        executorService.execute(() -> {
            try {
                isLoading.postValue(true);
                // Removed locally first; the Firebase node is removed only when a network is
                // reported.
                insumoDao.delete(insumo);

                if (hayConexion()) {
                    firebaseRef.child(insumo.getId())
                            .removeValue()
                            .addOnSuccessListener(aVoid -> {
                                mostrarMensaje("Insumo eliminado correctamente");
                                isLoading.postValue(false);
                            })
                            .addOnFailureListener(e -> {
                                // A failed removal is recorded so verificarYSincronizar can send
                                // it again and cargarDatosDeFirebase will not re-import the record
                                // meanwhile.
                                eliminacionesPendientes.agregar(insumo.getId());
                                mostrarMensaje("Error al sincronizar eliminación");
                                isLoading.postValue(false);
                            });
                } else {
                    // Offline deletions are recorded the same way for a later flush.
                    eliminacionesPendientes.agregar(insumo.getId());
                    mostrarMensaje("Eliminación guardada localmente");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al eliminar insumo", e);
                mostrarMensaje("Error al eliminar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    public void cargarDatosDeFirebase() {
        if (!hayConexion()) {
            return;
        }

        // postValue lets this run from any thread; the flag is cleared in whichever listener
        // method fires.
        isLoading.postValue(true);
        firebaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The snapshot arrives on the main thread; iterating and inserting move to the
                // executor.
                executorService.execute(() -> {
                    try {
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            Insumo insumo = ds.getValue(Insumo.class);
                            // Entries that fail to deserialize and ids with a pending deletion are
                            // skipped, so a record deleted offline is not brought back before its
                            // removal reaches Firebase.
                            if (insumo != null && !eliminacionesPendientes.contiene(insumo.getId())) {
                                // Data just read from Firebase matches the server, so it is
                                // flagged synced before the insert.
                                insumo.setSincronizado(true);
                                insumoDao.insert(insumo);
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

    public void verificarYSincronizar() {
        if (hayConexion()) {
            executorService.execute(() -> {
                try {
                    // Pending deletions are handed to EliminacionesPendientes before any upload is
                    // considered.
                    eliminacionesPendientes.enviar(firebaseRef);
                    List<Insumo> noSincronizados = insumoDao.getInsumosNoSincronizados();
                    if (!noSincronizados.isEmpty()) {
                        mostrarMensaje("Sincronizando datos pendientes...");
                        // sincronizarPendientes checks connectivity again and queues its own task,
                        // which runs after this one finishes and queries the unsynced rows afresh.
                        sincronizarPendientes();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error al verificar sincronización", e);
                }
            });
        }
    }

    private boolean hayConexion() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // isConnectedOrConnecting also treats a network that is still connecting as available;
            // any exception counts as offline.
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } catch (Exception e) {
            Log.e(TAG, "Error al verificar conexión", e);
            return false;
        }
    }

    private void mostrarMensaje(String mensaje) {
        // Callable from any thread, since the toast is always built and shown on the main looper.
        mainHandler.post(() -> Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show());
    }

    public LiveData<Boolean> getIsSincronizando() {
        return isSincronizando;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }
}
