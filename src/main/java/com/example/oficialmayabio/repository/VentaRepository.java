/*
 * Keeps Venta records in a local database through VentaDao and copies them to the Firebase
 * Realtime Database node users/<userId>/ventas. Every save or delete lands locally first, and the
 * record's sincronizado flag records whether Firebase confirmed the write; sincronizarPendientes
 * later pushes the ones left false. Remote deletes that could not complete are stored in
 * EliminacionesPendientes, sent by verificarYSincronizar and filtered out by
 * cargarDatosDeFirebase. Blocking DAO calls go through one single-thread executor, Firebase
 * callbacks re-enter it before touching the DAO, and two LiveData flags plus main-looper Toasts
 * report progress.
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

import com.example.oficialmayabio.dao.VentaDao;
import com.example.oficialmayabio.database.AppDatabase;
import com.example.oficialmayabio.models.Venta;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class VentaRepository {
    private static final String TAG = "VentaRepository";
    private final VentaDao ventaDao;
    private final DatabaseReference firebaseRef;
    /**
     * One worker thread serialises every queued DAO task, so writes apply in the order callers
     * made them.
     */
    private final ExecutorService executorService;
    private final EliminacionesPendientes eliminacionesPendientes;
    private final MutableLiveData<Boolean> isSincronizando = new MutableLiveData<>(false);
    /**
     * isSincronizando tracks sincronizarPendientes; isLoading tracks saves, deletes and the
     * Firebase load.
     */
    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>(false);
    private final Context context;
    private final Handler mainHandler;

    public VentaRepository(Context context, String userId) {
        try {
            this.context = context.getApplicationContext();

            // Verificar que AppDatabase se puede inicializar
            AppDatabase db = AppDatabase.getInstance(context);
            if (db == null) {
                throw new IllegalStateException("Base de datos no inicializada");
            }

            this.ventaDao = db.ventaDao();
            if (ventaDao == null) {
                throw new IllegalStateException("VentaDao no inicializado");
            }

            this.firebaseRef = FirebaseDatabase.getInstance()
                    .getReference().child("users").child(userId).child("ventas");
            // The pending-deletion store is keyed by the same userId with "/ventas", matching the
            // remote path above.
            this.eliminacionesPendientes = new EliminacionesPendientes(context, userId + "/ventas");

            this.executorService = Executors.newSingleThreadExecutor();
            this.mainHandler = new Handler(Looper.getMainLooper());

            Log.d(TAG, "Repository inicializado correctamente");
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar repository", e);
            // Wrapping every error means callers see one unchecked exception type and never a
            // partly built repository.
            throw new RuntimeException("Error al inicializar VentaRepository", e);
        }
    }

    /**
     * Blocks up to 5 seconds for a read queued behind earlier saves and deletes; any exception or
     * timeout returns null. Inside an executor task it would wait out the timeout, since the read
     * cannot start until that task ends.
     */
    public Venta getVentaById(String ventaId) {
        try {
            return executorService.submit(() -> ventaDao.getVentaById(ventaId))
                    .get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, "Error al obtener venta por ID: " + ventaId, e);
            return null;
        }
    }

    /**
     * All work is queued; the caller gets no result and learns the outcome only through isLoading
     * and the Toast.
     */
    public void guardarVenta(Venta venta) {
        executorService.execute(() -> {
            try {
                isLoading.postValue(true);

                // Guardar localmente primero
                ventaDao.insert(venta);

                // Intentar sincronizar con Firebase si hay conexión
                if (hayConexion()) {
                    // Success and failure listeners fire on the main thread and move their DAO
                    // updates back onto the executor; each clears isLoading in finally.
                    firebaseRef.child(venta.getId()).setValue(venta)
                            .addOnSuccessListener(aVoid -> {
                                executorService.execute(() -> {
                                    try {
                                        // True is set only after Firebase acknowledges the write,
                                        // so unconfirmed ventas stay eligible for
                                        // sincronizarPendientes.
                                        venta.setSincronizado(true);
                                        ventaDao.update(venta);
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
                                        venta.setSincronizado(false);
                                        ventaDao.update(venta);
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
                    venta.setSincronizado(false);
                    // The preceding insert kept the object's existing flag; this update forces it
                    // to false. Example: a venta synced before (true) and edited offline is
                    // rewritten as false, so the next sync resends it.
                    ventaDao.update(venta);
                    mostrarMensaje("Datos guardados localmente. Se sincronizarán cuando haya conexión");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al guardar venta", e);
                mostrarMensaje("Error al guardar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    /**
     * The local delete always happens; offline, the ID waits in eliminacionesPendientes.
     */
    public void eliminarVenta(Venta venta) {
        executorService.execute(() -> {
            try {
                isLoading.postValue(true);

                // Eliminar localmente
                ventaDao.delete(venta);

                // Intentar eliminar de Firebase
                if (hayConexion()) {
                    firebaseRef.child(venta.getId()).removeValue()
                            .addOnSuccessListener(aVoid -> {
                                mostrarMensaje("Venta eliminada correctamente");
                                isLoading.postValue(false);
                            })
                            .addOnFailureListener(e -> {
                                // Recording the ID lets a later verificarYSincronizar retry the
                                // remote delete and stops cargarDatosDeFirebase from restoring the
                                // record.
                                eliminacionesPendientes.agregar(venta.getId());
                                mostrarMensaje("Error al sincronizar eliminación");
                                isLoading.postValue(false);
                            });
                } else {
                    eliminacionesPendientes.agregar(venta.getId());
                    mostrarMensaje("Eliminación guardada localmente");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al eliminar venta", e);
                mostrarMensaje("Error al eliminar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    public LiveData<List<Venta>> getAllVentas() {
        // Unlike getVentaById, this goes to the DAO directly on the caller's thread, with no
        // catch.
        return ventaDao.getAllVentas();
    }

    public void sincronizarPendientes() {
        // Offline, a message is shown and nothing is queued.
        if (!hayConexion()) {
            mostrarMensaje("No hay conexión para sincronizar");
            return;
        }

        executorService.execute(() -> {
            try {
                isSincronizando.postValue(true);
                List<Venta> noSincronizadas = ventaDao.getVentasNoSincronizadas();

                if (noSincronizadas.isEmpty()) {
                    isSincronizando.postValue(false);
                    return;
                }

                final int total = noSincronizadas.size();
                // The array cell is a counter the lambdas can change, touched only on the executor
                // thread. With 2 unsynced ventas, the second confirmed update brings it to 2,
                // matching total, so the finish message appears and the flag clears.
                final int[] completados = {0};

                for (Venta venta : noSincronizadas) {
                    firebaseRef.child(venta.getId()).setValue(venta)
                            .addOnSuccessListener(aVoid -> {
                                executorService.execute(() -> {
                                    try {
                                        venta.setSincronizado(true);
                                        ventaDao.update(venta);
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
                                Log.e(TAG, "Error sincronizando venta: " + venta.getId(), e);
                                // The first failure clears the flag at once; the failed venta
                                // remains false and is retried later.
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

        // Set only when online; the listener below clears it on both data and cancellation.
        isLoading.postValue(true);

        firebaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                executorService.execute(() -> {
                    try {
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            Venta venta = ds.getValue(Venta.class);
                            // Nulls and IDs queued for remote deletion are skipped; the rest are
                            // marked synced since they match the server.
                            if (venta != null && !eliminacionesPendientes.contiene(venta.getId())) {
                                venta.setSincronizado(true);
                                ventaDao.insert(venta);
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
                    // Deletions go out before unsynced ventas are checked; sincronizarPendientes
                    // repeats its own connection check and queues a task that starts only after
                    // this one finishes.
                    eliminacionesPendientes.enviar(firebaseRef);
                    List<Venta> noSincronizadas = ventaDao.getVentasNoSincronizadas();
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
     * An exception here counts as no connection, and a network still connecting counts as
     * connected.
     */
    private boolean hayConexion() {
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

    private void mostrarMensaje(String mensaje) {
        // Posting to the main looper lets worker threads and callbacks show a Toast, which needs a
        // Looper thread.
        mainHandler.post(() -> Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show());
    }

    public LiveData<Boolean> getIsSincronizando() {
        return isSincronizando;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }
}
