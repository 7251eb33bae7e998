/*
 * Keeps inventario records in a local database through InventarioDao and mirrors them under
 * users/<userId>/inventario in Firebase Realtime Database, favouring local storage. Each save or
 * delete is applied locally on one background thread. A matching Firebase write or removal is then
 * attempted only when the device reports a network, and its callback hops back to that thread to
 * store the sincronizado flag. Unsynced rows and deletions queued in EliminacionesPendientes are
 * pushed later when verificarYSincronizar runs. Two LiveData flags report loading and syncing, and
 * user feedback is shown as toasts posted to the main thread.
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

import com.example.oficialmayabio.dao.InventarioDao;
import com.example.oficialmayabio.database.AppDatabase;
import com.example.oficialmayabio.models.Inventario;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class InventarioRepository {
    private static final String TAG = "InventarioRepository";

    private final InventarioDao inventarioDao;
    private final DatabaseReference firebaseRef;
    /**
     * One worker thread serialises all DAO access and the completados counter, so queued tasks
     * never overlap.
     */
    private final ExecutorService executorService;
    /**
     * Holds ids whose local row is gone but whose Firebase node may still exist; read by
     * cargarDatosDeFirebase and flushed by verificarYSincronizar.
     */
    private final EliminacionesPendientes eliminacionesPendientes;
    private final Context context;
    /**
     * Main-looper handler, used by mostrarMensaje so background code can show toasts.
     */
    private final Handler mainHandler;
    /**
     * Set to true while uploads started by sincronizarPendientes are outstanding; postValue is
     * used because updates come from worker threads.
     */
    private final MutableLiveData<Boolean> isSincronizando = new MutableLiveData<>(false);
    /**
     * Covers saves, deletes and the Firebase load, from start until their asynchronous result is
     * handled.
     */
    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>(false);

    /**
     * Stores the application context rather than the caller's context, so no Activity is retained.
     * The Firebase node and the pending-deletion key both use userId + "/inventario". Null
     * database or DAO results are turned into IllegalStateException, and every failure is logged
     * and rethrown wrapped in RuntimeException.
     */
    public InventarioRepository(Context context, String userId) {
        try {
            this.context = context.getApplicationContext();
            AppDatabase db = AppDatabase.getInstance(context);
            if (db == null) {
                throw new IllegalStateException("Base de datos no inicializada");
            }
            this.inventarioDao = db.inventarioDao();
            if (inventarioDao == null) {
                throw new IllegalStateException("InventarioDao no inicializado");
            }
            this.firebaseRef = FirebaseDatabase.getInstance().getReference()
                    .child("users").child(userId).child("inventario");
            this.eliminacionesPendientes = new EliminacionesPendientes(context, userId + "/inventario");
            this.executorService = Executors.newSingleThreadExecutor();
            this.mainHandler = new Handler(Looper.getMainLooper());
            Log.d(TAG, "Repository inicializado correctamente");
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar repository", e);
            throw new RuntimeException("Error al inicializar InventarioRepository", e);
        }
    }

    public Inventario getInventarioById(String inventarioId) {
        // Waits synchronously, at most 5 seconds, for the DAO lookup queued on the executor;
        // queued tasks ahead of it count toward that wait. Any timeout, interruption or DAO error
        // is logged and gives null.
        try {
            return executorService.submit(() -> inventarioDao.getInventarioById(inventarioId))
                    .get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, "Error al obtener inventario por ID: " + inventarioId, e);
            return null;
        }
    }

    public void guardarInventario(Inventario inventario) {
        // Non-blocking: the caller returns before any database or network work starts.
        executorService.execute(() -> {
            try {
                isLoading.postValue(true);
                // Local insert comes first, so the record is kept whatever happens with the
                // network.
                inventarioDao.insert(inventario);

                // If online, the loading flag is reset only in the Firebase callbacks below, after
                // the round trip.
                if (hayConexion()) {
                    // Keyed by the record id, so saving the same id again overwrites the remote
                    // copy.
                    firebaseRef.child(inventario.getId())
                            .setValue(inventario)
                            .addOnSuccessListener(aVoid -> {
                                // Firebase runs this listener on the main thread; the DAO update
                                // is sent back to the executor to keep database work off the UI
                                // thread.
                                executorService.execute(() -> {
                                    try {
                                        inventario.setSincronizado(true);
                                        inventarioDao.update(inventario);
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
                                        // Flagging the row unsynced lets
                                        // getInventarioNoSincronizado return it on the next sync.
                                        inventario.setSincronizado(false);
                                        inventarioDao.update(inventario);
                                        mostrarMensaje("Datos guardados localmente");
                                    } catch (Exception ex) {
                                        Log.e(TAG, "Error al marcar como no sincronizado", ex);
                                    } finally {
                                        isLoading.postValue(false);
                                    }
                                });
                            });
                } else {
                    // Without a network the inserted row is marked unsynced immediately and the
                    // flag cleared here.
                    inventario.setSincronizado(false);
                    inventarioDao.update(inventario);
                    mostrarMensaje("Datos guardados localmente. Se sincronizarán cuando haya conexión");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al guardar inventario", e);
                mostrarMensaje("Error al guardar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    public void eliminarInventario(Inventario inventario) {
        executorService.execute(() -> {
            try {
                // Cleared in the Firebase callback when online, otherwise before this task ends.
                isLoading.postValue(true);
                // Local deletion always happens. The Firebase node is removed now when a
                // connection exists, else by a later verificarYSincronizar.
                inventarioDao.delete(inventario);

                if (hayConexion()) {
                    firebaseRef.child(inventario.getId())
                            .removeValue()
                            .addOnSuccessListener(aVoid -> {
                                mostrarMensaje("Registro eliminado correctamente");
                                isLoading.postValue(false);
                            })
                            .addOnFailureListener(e -> {
                                // The id is kept so verificarYSincronizar can retry the removal
                                // and cargarDatosDeFirebase does not restore the record in the
                                // meantime.
                                eliminacionesPendientes.agregar(inventario.getId());
                                mostrarMensaje("Error al sincronizar eliminación");
                                isLoading.postValue(false);
                            });
                } else {
                    // Offline deletions are recorded so the remote removal can be sent later.
                    eliminacionesPendientes.agregar(inventario.getId());
                    mostrarMensaje("Eliminación guardada localmente");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al eliminar registro", e);
                mostrarMensaje("Error al eliminar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    public LiveData<List<Inventario>> getAllInventario() {
        return inventarioDao.getAllInventario();
    }

    public void sincronizarPendientes() {
        // Connectivity is checked before queuing, so nothing is started and isSincronizando stays
        // untouched when offline.
        if (!hayConexion()) {
            mostrarMensaje("No hay conexión para sincronizar");
            return;
        }

        executorService.execute(() -> {
            try {
                isSincronizando.postValue(true);
                List<Inventario> noSincronizados = inventarioDao.getInventarioNoSincronizado();

                if (noSincronizados.isEmpty()) {
                    isSincronizando.postValue(false);
                    return;
                }

                // Example: with 4 unsynced rows total is 4; the completion toast and flag reset
                // happen only when the fourth success updates the counter.
                final int total = noSincronizados.size();
                // Contador modificable desde las lambdas
                int[] completados = {0};

                // Each upload is fired at once; results come back independently through their own
                // listeners.
                for (Inventario inventario : noSincronizados) {
                    firebaseRef.child(inventario.getId())
                            .setValue(inventario)
                            .addOnSuccessListener(aVoid -> {
                                executorService.execute(() -> {
                                    try {
                                        inventario.setSincronizado(true);
                                        inventarioDao.update(inventario);
                                        // Only executor tasks increment this, so one thread owns
                                        // the counter and no lock is needed.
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
                                // Failures reset isSincronizando immediately and do not increment
                                // completados, so the completion toast is not shown that run; the
                                // row keeps its unsynced flag.
                                Log.e(TAG, "Error sincronizando: " + inventario.getId(), e);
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

    public void cargarDatosDeFirebase() {
        if (!hayConexion()) {
            return;
        }

        // The flag is cleared in onDataChange's task or in onCancelled, depending on the outcome.
        isLoading.postValue(true);
        firebaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Snapshot processing and inserts are moved from the main thread to the executor.
                executorService.execute(() -> {
                    try {
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            Inventario inventario = ds.getValue(Inventario.class);
                            // Null deserializations and ids awaiting deletion are skipped, so
                            // locally deleted records are not re-imported before their removal
                            // reaches the server.
                            if (inventario != null && !eliminacionesPendientes.contiene(inventario.getId())) {
                                // Records read from the server already match it, so each is
                                // flagged synced before insertion.
                                inventario.setSincronizado(true);
                                inventarioDao.insert(inventario);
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
                    // Queued deletions are sent before checking for unsynced rows.
                    eliminacionesPendientes.enviar(firebaseRef);
                    List<Inventario> noSincronizados = inventarioDao.getInventarioNoSincronizado();
                    if (!noSincronizados.isEmpty()) {
                        mostrarMensaje("Sincronizando datos pendientes...");
                        // Runs its own connectivity check and queues a new task, which executes
                        // after this one and reloads the unsynced list itself.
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
            // A network that is still connecting also counts as available; any exception counts as
            // offline.
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } catch (Exception e) {
            Log.e(TAG, "Error al verificar conexión", e);
            return false;
        }
    }

    private void mostrarMensaje(String mensaje) {
        // Safe to call from worker threads because the toast is created on the main looper.
        mainHandler.post(() -> Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show());
    }

    public LiveData<Boolean> getIsSincronizando() {
        return isSincronizando;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }
}
