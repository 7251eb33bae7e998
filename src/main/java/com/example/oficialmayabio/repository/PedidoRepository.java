/*
 * Keeps orders in the local Room table and mirrors them to the Firebase node
 * users/<userId>/pedidos. Every DAO call goes through one single-thread executor, and Firebase
 * callbacks hand their follow-up writes back to that same executor, so local writes run one at a
 * time in submission order. Saves and deletes land locally first and then try the server. A row
 * whose upload fails keeps its unsynced flag, and a delete that fails or happens offline is
 * recorded in EliminacionesPendientes. verificarYSincronizar later pushes those deletes and
 * re-uploads unsynced rows, while cargarDatosDeFirebase pulls server data back and skips ids with
 * a pending delete.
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

import com.example.oficialmayabio.dao.PedidoDao;
import com.example.oficialmayabio.database.AppDatabase;
import com.example.oficialmayabio.models.Pedido;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class PedidoRepository {
    private static final String TAG = "PedidoRepository";
    private final PedidoDao pedidoDao;
    private final DatabaseReference firebaseRef;
    /**
     * Single worker thread shared by every task in this class. Because it is one thread, Room
     * writes never overlap, and a task queued from inside another task starts only after the
     * current one ends.
     */
    private final ExecutorService executorService;
    /**
     * Holds ids whose local delete has not yet reached Firebase. It is keyed by userId +
     * "/pedidos", the same relative path as firebaseRef, so the recorded ids match the keys under
     * that node.
     */
    private final EliminacionesPendientes eliminacionesPendientes;
    private final Handler mainHandler;
    private final Context context;
    /**
     * Changed only with postValue, because it is set from worker and callback threads. It is true
     * while a sincronizarPendientes batch is in flight.
     */
    private final MutableLiveData<Boolean> isSincronizando = new MutableLiveData<>(false);
    /**
     * Posted true at the start of a save, delete or download, and back to false by whichever
     * callback or catch block ends that operation.
     */
    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>(false);

    /**
     * Builds every dependency up front. Any failure, including the explicit null checks on the
     * database and DAO, is logged and rethrown wrapped in a RuntimeException, so construction
     * either fully succeeds or throws.
     */
    public PedidoRepository(Context context, String userId) {
        try {
            // Keeps the application context rather than the caller's, so toasts and connectivity
            // checks do not hold on to an activity.
            this.context = context.getApplicationContext();
            AppDatabase db = AppDatabase.getInstance(context);
            if (db == null) {
                throw new IllegalStateException("Base de datos no inicializada");
            }
            this.pedidoDao = db.pedidoDao();
            if (this.pedidoDao == null) {
                throw new IllegalStateException("PedidoDao no inicializado");
            }
            // A null userId, or one that is not a valid Firebase key, makes child() throw, and the
            // catch below turns that into a RuntimeException.
            this.firebaseRef = FirebaseDatabase.getInstance()
                    .getReference()
                    .child("users")
                    .child(userId)
                    .child("pedidos");
            this.eliminacionesPendientes = new EliminacionesPendientes(context, userId + "/pedidos");
            this.executorService = Executors.newSingleThreadExecutor();
            this.mainHandler = new Handler(Looper.getMainLooper());

            Log.d(TAG, "Repository inicializado correctamente");
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar repository", e);
            throw new RuntimeException("Error al inicializar PedidoRepository", e);
        }
    }

    // CRUD Operations
    public Pedido getPedidoById(String pedidoId) {
        // Blocks the calling thread until the executor runs the query, so the read sees any save
        // or delete queued before it. A timeout, an interruption or a DAO error is logged and
        // returned as null, so a null result may mean the read never completed.
        try {
            Callable<Pedido> task = () -> pedidoDao.getPedidoById(pedidoId);
            Future<Pedido> future = executorService.submit(task);
            return future.get(5, TimeUnit.SECONDS); // Timeout de 5 segundos
        } catch (Exception e) {
            Log.e(TAG, "Error al obtener pedido por ID: " + pedidoId, e);
            return null;
        }
    }

    /**
     * Queued on the executor, so the call returns at once, and the outcome shows only through
     * isLoading and a toast. The insert comes first so the order survives locally even if the
     * upload never finishes.
     */
    public void guardarPedido(Pedido pedido) {
        executorService.execute(() -> {
            try {
                isLoading.postValue(true);
                // 1. Guardar localmente
                pedidoDao.insert(pedido);

                // 2. Intentar sincronizar con Firebase
                if (hayConexion()) {
                    // Task listeners added without an executor run on the main thread. Each branch
                    // therefore re-queues its flag update on the executor, keeping all DAO writes
                    // on that one thread.
                    firebaseRef.child(pedido.getId())
                            .setValue(pedido)
                            .addOnSuccessListener(aVoid -> {
                                executorService.execute(() -> {
                                    try {
                                        // The flag becomes true only after the server accepts the
                                        // write. isLoading is cleared in finally, so loading ends
                                        // even when this update throws.
                                        pedido.setSincronizado(true);
                                        pedidoDao.update(pedido);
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
                                        pedido.setSincronizado(false);
                                        pedidoDao.update(pedido);
                                        mostrarMensaje("Datos guardados localmente");
                                    } catch (Exception ex) {
                                        Log.e(TAG, "Error al marcar como no sincronizado", ex);
                                    } finally {
                                        isLoading.postValue(false);
                                    }
                                });
                            });
                } else {
                    // The insert above stored whatever flag the object carried. Forcing false and
                    // writing again lets getPedidosNoSincronizados return this order on a later
                    // sync.
                    pedido.setSincronizado(false);
                    pedidoDao.update(pedido);
                    mostrarMensaje("Datos guardados localmente. Se sincronizarán cuando haya conexión");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                // Reached when the insert or update throws or the upload cannot be started. No
                // listener will run in that case, so isLoading is reset here.
                Log.e(TAG, "Error al guardar pedido", e);
                mostrarMensaje("Error al guardar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    /**
     * Deletes the local row before contacting the server, so the order leaves the list even
     * offline. The remote removal is then attempted or deferred.
     */
    public void eliminarPedido(Pedido pedido) {
        executorService.execute(() -> {
            try {
                isLoading.postValue(true);
                pedidoDao.delete(pedido);

                if (hayConexion()) {
                    firebaseRef.child(pedido.getId())
                            .removeValue()
                            .addOnSuccessListener(aVoid -> {
                                mostrarMensaje("Pedido eliminado correctamente");
                                isLoading.postValue(false);
                            })
                            .addOnFailureListener(e -> {
                                // Recording the id after a failed remote delete lets
                                // verificarYSincronizar retry it, and it stops
                                // cargarDatosDeFirebase from bringing the order back.
                                eliminacionesPendientes.agregar(pedido.getId());
                                mostrarMensaje("Error al sincronizar eliminación");
                                isLoading.postValue(false);
                            });
                } else {
                    // Offline deletes are only recorded here. Nothing is sent until a later
                    // verificarYSincronizar.
                    eliminacionesPendientes.agregar(pedido.getId());
                    mostrarMensaje("Eliminación guardada localmente");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al eliminar pedido", e);
                mostrarMensaje("Error al eliminar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }
    // Sync Operations
    public LiveData<List<Pedido>> getAllPedidos() {
        // Returns the DAO's observable list directly, without the executor. Room runs LiveData
        // queries in the background itself and re-emits whenever the table changes.
        return pedidoDao.getAllPedidos();
    }

    /**
     * Connectivity is checked on the calling thread before anything is queued. Offline, the method
     * only shows a toast and leaves isSincronizando unchanged.
     */
    public void sincronizarPendientes() {
        if (!hayConexion()) {
            mostrarMensaje("No hay conexión para sincronizar");
            return;
        }

        executorService.execute(() -> {
            try {
                isSincronizando.postValue(true);
                List<Pedido> noSincronizados = pedidoDao.getPedidosNoSincronizados();

                if (noSincronizados.isEmpty()) {
                    isSincronizando.postValue(false);
                    return;
                }

                int total = noSincronizados.size();
                // A one-element array is used because lambdas can capture only effectively final
                // locals. Every increment runs on the single executor thread. Example: with three
                // unsynced orders, the third successful upload raises completados[0] to 3, which
                // equals total, and the completion toast and flag reset fire once.
                int[] completados = {0};

                for (Pedido pedido : noSincronizados) {
                    // Every upload is started from this loop without waiting for the others, so
                    // all requests are in flight together and their callbacks arrive in any order.
                    firebaseRef.child(pedido.getId())
                            .setValue(pedido)
                            .addOnSuccessListener(aVoid -> {
                                executorService.execute(() -> {
                                    try {
                                        pedido.setSincronizado(true);
                                        pedidoDao.update(pedido);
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
                                // Clears isSincronizando at once. The failed order keeps its
                                // unsynced flag in Room and is picked up by a later call.
                                Log.e(TAG, "Error sincronizando pedido: " + pedido.getId(), e);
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
     * Returns silently when offline, without touching isLoading. Online, it reads the whole
     * pedidos node once and processes the snapshot on the executor, so the inserts queue behind
     * other DAO work.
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
                            Pedido pedido = ds.getValue(Pedido.class);
                            // Children that cannot map to Pedido come back null and are skipped.
                            // Ids awaiting a server delete are skipped too, so a delete made
                            // offline is not undone by this download. Kept rows are marked synced
                            // because they match the server.
                            if (pedido != null && !eliminacionesPendientes.contiene(pedido.getId())) {
                                pedido.setSincronizado(true);
                                pedidoDao.insert(pedido);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error al procesar datos de Firebase", e);
                    } finally {
                        // An exception stops the loop after the rows already inserted, but
                        // isLoading is still cleared here.
                        isLoading.postValue(false);
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Runs when the read is refused or fails. No local rows are written, the error is
                // shown, and the loading state ends.
                Log.e(TAG, "Error en Firebase", error.toException());
                mostrarMensaje("Error al cargar datos: " + error.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    /**
     * Pending deletes are pushed before the check for unsynced rows. When some exist,
     * sincronizarPendientes is called from inside this task; it rechecks the network and queues
     * its own task, which starts only after this one returns. Offline, nothing happens and no
     * toast appears.
     */
    public void verificarYSincronizar() {
        if (hayConexion()) {
            executorService.execute(() -> {
                try {
                    eliminacionesPendientes.enviar(firebaseRef);
                    List<Pedido> noSincronizados = pedidoDao.getPedidosNoSincronizados();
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

    // Helpers
    private boolean hayConexion() {
        // Any exception, such as a missing system service, counts as offline, so callers fall back
        // to local-only paths. A network that is still connecting counts as connected, so an
        // upload may start and then end in its failure listener.
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } catch (Exception e) {
            Log.e(TAG, "Error al verificar conexión", e);
            return false;
        }
    }

    /**
     * A Toast must be shown on a thread with a Looper. Posting to the main looper lets the
     * executor and Firebase callbacks call this.
     */
    private void mostrarMensaje(String mensaje) {
        mainHandler.post(() -> Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show());
    }

    // LiveData getters
    public LiveData<Boolean> getIsSincronizando() {
        // Exposed as read-only LiveData, so only this class can post new values.
        return isSincronizando;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }
}
