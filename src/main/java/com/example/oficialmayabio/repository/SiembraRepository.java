/*
 * Stores Siembra records in a local database through SiembraDao and mirrors them under the
 * Firebase Realtime Database node users/<userId>/siembras. Saves and deletes apply locally first.
 * A sincronizado flag on each record shows whether its remote write was confirmed, and records
 * still false are pushed later by sincronizarPendientes. Deletes that fail or happen offline go
 * into EliminacionesPendientes, which verificarYSincronizar sends and cargarDatosDeFirebase
 * consults so those records are not re-imported. DAO writes and one-off reads run on one
 * single-thread executor that Firebase callbacks hop back onto, and progress is reported through
 * two LiveData flags and Toasts posted to the main looper.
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

import com.example.oficialmayabio.dao.SiembraDao;
import com.example.oficialmayabio.database.AppDatabase;
import com.example.oficialmayabio.models.Siembra;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SiembraRepository {
    private static final String TAG = "SiembraRepository";
    private final SiembraDao siembraDao;
    private final DatabaseReference firebaseRef;
    /**
     * Tasks run one at a time in submission order, so a save followed by a delete of the same
     * record reach the database in that order, and state touched only inside tasks needs no
     * locking.
     */
    private final ExecutorService executorService;
    private final EliminacionesPendientes eliminacionesPendientes;
    /**
     * Both flags start false and are changed only through postValue, which works from any thread.
     */
    private final MutableLiveData<Boolean> isSincronizando = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>(false);
    private final Context context;
    private final Handler mainHandler;

    public SiembraRepository(Context context, String userId) {
        try {
            // Only the application context is stored, so the field holds no Activity;
            // AppDatabase.getInstance still receives the context passed in.
            this.context = context.getApplicationContext();

            // Verificar que AppDatabase se puede inicializar
            AppDatabase db = AppDatabase.getInstance(context);
            if (db == null) {
                throw new IllegalStateException("Base de datos no inicializada");
            }

            this.siembraDao = db.siembraDao();
            if (siembraDao == null) {
                throw new IllegalStateException("SiembraDao no inicializado");
            }

            this.firebaseRef = FirebaseDatabase.getInstance()
                    .getReference().child("users").child(userId).child("siembras");
            // The same userId that builds the remote path, plus "/siembras", is the key given to
            // the pending-deletion store.
            this.eliminacionesPendientes = new EliminacionesPendientes(context, userId + "/siembras");

            this.executorService = Executors.newSingleThreadExecutor();
            this.mainHandler = new Handler(Looper.getMainLooper());

            Log.d(TAG, "Repository inicializado correctamente");
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar repository", e);
            throw new RuntimeException("Error al inicializar SiembraRepository", e);
        }
    }

    // Get Siembra por ID
    public Siembra getSiembraById(String siembraId) {
        // Queues the read on the executor and blocks for up to 5 seconds, so it sees any save or
        // delete queued before it. A timeout, interruption or DAO exception all return null.
        // Called from inside an executor task, it waits the full timeout, because its own task
        // queues behind the running one.
        try {
            return executorService.submit(() -> siembraDao.getSiembraById(siembraId))
                    .get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, "Error al obtener siembra por ID: " + siembraId, e);
            return null;
        }
    }

    // Get LiveData por ID
    public LiveData<Siembra> getSiembraByIdLiveData(String siembraId) {
        // Goes straight to the DAO, without the executor, unlike getSiembraById.
        return siembraDao.getSiembraByIdLiveData(siembraId);
    }

    // Guardar Siembra
    public void guardarSiembra(Siembra siembra) {
        // Returns at once; the record is stored later on the executor, not by the time this method
        // returns.
        executorService.execute(() -> {
            try {
                // If true and false are posted before the main thread runs, observers see only the
                // last value, so a very fast save may never show as loading.
                isLoading.postValue(true);

                // Guardar localmente primero
                siembraDao.insert(siembra);

                // Intentar sincronizar con Firebase si hay conexión
                if (hayConexion()) {
                    // Firebase runs these listeners on the main thread, so each one re-queues its
                    // DAO update onto the executor and clears isLoading in finally, whether or not
                    // the update works.
                    firebaseRef.child(siembra.getId()).setValue(siembra)
                            .addOnSuccessListener(aVoid -> {
                                executorService.execute(() -> {
                                    try {
                                        // The flag turns true only after the server confirms the
                                        // write; any record whose write failed or never ran stays
                                        // false for sincronizarPendientes.
                                        siembra.setSincronizado(true);
                                        siembraDao.update(siembra);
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
                                        siembra.setSincronizado(false);
                                        siembraDao.update(siembra);
                                        mostrarMensaje("Datos guardados localmente");
                                    } catch (Exception ex) {
                                        Log.e(TAG, "Error al marcar como no sincronizado", ex);
                                    } finally {
                                        isLoading.postValue(false);
                                    }
                                });
                            });
                } else {
                    // Sin conexión, marcar como no sincronizado
                    siembra.setSincronizado(false);
                    // The insert stored whatever flag the object already carried; this update
                    // overwrites it. Example: a record synced earlier (true) and saved again
                    // offline ends up false, so the next sync picks it up.
                    siembraDao.update(siembra);
                    mostrarMensaje("Datos guardados localmente. Se sincronizarán cuando haya conexión");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al guardar siembra", e);
                mostrarMensaje("Error al guardar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    // Eliminar Siembra
    public void eliminarSiembra(Siembra siembra) {
        executorService.execute(() -> {
            try {
                isLoading.postValue(true);

                // Eliminar localmente
                siembraDao.delete(siembra);

                // Intentar eliminar de Firebase
                if (hayConexion()) {
                    // Offline, the ID waits in eliminacionesPendientes for the remote node.
                    firebaseRef.child(siembra.getId()).removeValue()
                            .addOnSuccessListener(aVoid -> {
                                // A successful remote delete needs no DAO work, so this callback
                                // stays on the main thread.
                                mostrarMensaje("Siembra eliminada correctamente");
                                isLoading.postValue(false);
                            })
                            .addOnFailureListener(e -> {
                                // The ID is kept for a later retry, and cargarDatosDeFirebase
                                // skips it so the server copy does not bring the record back.
                                eliminacionesPendientes.agregar(siembra.getId());
                                mostrarMensaje("Error al sincronizar eliminación");
                                isLoading.postValue(false);
                            });
                } else {
                    eliminacionesPendientes.agregar(siembra.getId());
                    mostrarMensaje("Eliminación guardada localmente");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al eliminar siembra", e);
                mostrarMensaje("Error al eliminar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    // Obtener todas las siembras
    public LiveData<List<Siembra>> getAllSiembras() {
        // If the DAO call throws, a MutableLiveData with no value is returned; it never emits, so
        // observers get no list instead of an exception.
        try {
            return siembraDao.getAllSiembras();
        } catch (Exception e) {
            Log.e(TAG, "Error al obtener lista de siembras", e);
            return new MutableLiveData<>();
        }
    }

    // Sincronizar datos pendientes con Firebase
    public void sincronizarPendientes() {
        // Checked on the caller's thread before anything is queued; offline, only a message is
        // shown.
        if (!hayConexion()) {
            mostrarMensaje("No hay conexión para sincronizar");
            return;
        }

        executorService.execute(() -> {
            try {
                isSincronizando.postValue(true);
                List<Siembra> noSincronizados = siembraDao.getSiembrasNoSincronizadas();

                // With nothing pending, the flag is cleared at once and no message is shown.
                if (noSincronizados.isEmpty()) {
                    isSincronizando.postValue(false);
                    return;
                }

                final int total = noSincronizados.size();
                // A one-element array lets the lambdas count confirmed writes; it changes only
                // inside executor tasks, so increments never overlap. With 3 pending records, the
                // third confirmed update makes it 3, equal to total, which shows the completion
                // message and clears the flag.
                final int[] completados = {0};

                for (Siembra siembra : noSincronizados) {
                    firebaseRef.child(siembra.getId()).setValue(siembra)
                            .addOnSuccessListener(aVoid -> {
                                executorService.execute(() -> {
                                    try {
                                        siembra.setSincronizado(true);
                                        siembraDao.update(siembra);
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
                                Log.e(TAG, "Error sincronizando siembra: " + siembra.getId(), e);
                                // One failed write clears isSincronizando straight from the
                                // callback; that record keeps its false flag and is tried again on
                                // a later run.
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

    // Cargar datos desde Firebase
    public void cargarDatosDeFirebase() {
        // Offline, nothing happens and isLoading is never set.
        if (!hayConexion()) {
            return;
        }

        isLoading.postValue(true);

        // Reads the whole user node once; the snapshot arrives on the main thread and is passed to
        // the executor for the inserts.
        firebaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                executorService.execute(() -> {
                    try {
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            Siembra siembra = ds.getValue(Siembra.class);
                            // Null values and IDs still awaiting remote deletion are skipped. Each
                            // stored record is marked synced because its data came from the
                            // server.
                            if (siembra != null && !eliminacionesPendientes.contiene(siembra.getId())) {
                                siembra.setSincronizado(true);
                                siembraDao.insert(siembra);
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

    // Verificar conexión y sincronizar automáticamente
    public void verificarYSincronizar() {
        // Offline, nothing happens. Online, pending deletions are sent first, then unsynced
        // records are counted; sincronizarPendientes checks the connection again and queues its
        // own task, which runs only after this one ends on the single-thread executor.
        if (hayConexion()) {
            executorService.execute(() -> {
                try {
                    eliminacionesPendientes.enviar(firebaseRef);
                    List<Siembra> noSincronizados = siembraDao.getSiembrasNoSincronizadas();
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

    // Verificar conectividad
    private boolean hayConexion() {
        // A network that is still connecting counts as available; any exception, such as a null
        // ConnectivityManager, gives false, so callers take their offline path.
        try {
            android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } catch (Exception e) {
            Log.e(TAG, "Error al verificar conexión", e);
            return false;
        }
    }

    // Mostrar mensaje en el hilo principal
    private void mostrarMensaje(String mensaje) {
        // A Toast needs a Looper thread, so the message is posted to the main looper; this lets
        // executor tasks and Firebase callbacks call it alike.
        mainHandler.post(() -> {
            Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show();
        });
    }

    // Getters para LiveData de estado
    public LiveData<Boolean> getIsSincronizando() {
        return isSincronizando;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }
}
