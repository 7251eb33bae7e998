/*
 * Keeps parcels in the local database through ParcelaDao and mirrors them in Firebase Realtime
 * Database under users/<userId>/parcelas. A save is stored locally, then pushed to Firebase when a
 * network is reported, and the parcel's sincronizado flag is set from the result so
 * sincronizarPendientes can retry the ones still false. Failed or offline deletions are recorded
 * in EliminacionesPendientes, sent by verificarYSincronizar and respected by
 * cargarDatosDeFirebase. All DAO access runs on one single-thread executor; Firebase callbacks
 * return to it, and status reaches the UI through two LiveData flags and toasts.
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

import com.example.oficialmayabio.dao.ParcelaDao;
import com.example.oficialmayabio.database.AppDatabase;
import com.example.oficialmayabio.models.Parcela;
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

public class ParcelaRepository {
    private static final String TAG = "ParcelaRepository";
    /**
     * Application context, kept instead of the passed one so background tasks and toasts do not
     * depend on an Activity's lifetime.
     */
    private final Context context;
    private final ParcelaDao parcelaDao;
    private final DatabaseReference firebaseRef;
    /**
     * One worker thread: every DAO call here runs on it in the order submitted, which is also why
     * the batch counter in sincronizarPendientes needs no locking.
     */
    private final ExecutorService executorService;
    private final EliminacionesPendientes eliminacionesPendientes;
    /**
     * Main-looper handler used by mostrarMensaje, since messages are raised from executor and
     * Firebase callback threads.
     */
    private final Handler mainHandler;
    /**
     * Separate flag for batch synchronisation; isLoading is used for single saves, deletes and the
     * Firebase download.
     */
    private final MutableLiveData<Boolean> isSincronizando = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>(false);

    /**
     * A null database or null DAO throws IllegalStateException, which the catch logs and wraps, so
     * callers only ever see a RuntimeException from this constructor.
     */
    public ParcelaRepository(Context context, String userId) {
        try {
            this.context = context.getApplicationContext();
            AppDatabase db = AppDatabase.getInstance(context);
            if (db == null) {
                throw new IllegalStateException("Base de datos no inicializada");
            }

            this.parcelaDao = db.parcelaDao();
            if (this.parcelaDao == null) {
                throw new IllegalStateException("ParcelaDao no inicializado");
            }

            this.firebaseRef = FirebaseDatabase.getInstance()
                    .getReference()
                    .child("users")
                    .child(userId)
                    .child("parcelas");
            // The pending-deletions store uses the same user and node as firebaseRef.
            this.eliminacionesPendientes = new EliminacionesPendientes(context, userId + "/parcelas");

            this.executorService = Executors.newSingleThreadExecutor();
            this.mainHandler = new Handler(Looper.getMainLooper());

            Log.d(TAG, "Repository inicializado correctamente");

        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar repository", e);
            throw new RuntimeException("Error al inicializar ParcelaRepository", e);
        }
    }

    /**
     * Blocks the caller for at most 5 seconds while the query waits its turn on the executor; a
     * timeout, interruption or DAO exception is logged and turned into null.
     */
    public Parcela getParcelaById(String parcelaId) {
        try {
            // Usar Callable para obtener el resultado de forma síncrona
            Callable<Parcela> callable = () -> parcelaDao.getParcelaById(parcelaId);
            Future<Parcela> future = executorService.submit(callable);
            return future.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, "Error al obtener parcela por ID: " + parcelaId, e);
            return null;
        }
    }

    /**
     * isLoading goes true at the start and is cleared only after the Firebase result, or the
     * offline branch, has updated the parcel.
     */
    public void guardarParcela(Parcela parcela) {
        executorService.execute(() -> {
            try {
                isLoading.postValue(true);

                // Guardar localmente primero
                parcelaDao.insert(parcela);

                // Intentar sincronizar con Firebase
                if (hayConexion()) {
                    // Firebase invokes these listeners on the main thread, so each resubmits the
                    // DAO update to the executor and sets sincronizado to match the outcome.
                    firebaseRef.child(parcela.getId()).setValue(parcela)
                            .addOnSuccessListener(aVoid -> {
                                executorService.execute(() -> {
                                    try {
                                        // Actualizar estado de sincronización
                                        parcela.setSincronizado(true);
                                        parcelaDao.update(parcela);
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
                                        parcela.setSincronizado(false);
                                        parcelaDao.update(parcela);
                                        mostrarMensaje("Datos guardados localmente");
                                    } catch (Exception ex) {
                                        Log.e(TAG, "Error al marcar como no sincronizado", ex);
                                    } finally {
                                        isLoading.postValue(false);
                                    }
                                });
                            });
                } else {
                    // Without a network the parcel is marked unsynced and left for
                    // sincronizarPendientes.
                    parcela.setSincronizado(false);
                    parcelaDao.update(parcela);
                    mostrarMensaje("Datos guardados localmente. Se sincronizarán cuando haya conexión");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al guardar parcela", e);
                mostrarMensaje("Error al guardar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    /**
     * Local deletion happens first; when the remote removal fails or the device is offline, the id
     * goes to eliminacionesPendientes so verificarYSincronizar can retry it.
     */
    public void eliminarParcela(Parcela parcela) {
        executorService.execute(() -> {
            try {
                isLoading.postValue(true);

                // Eliminar localmente
                parcelaDao.delete(parcela);

                // Intentar eliminar de Firebase si hay conexión
                if (hayConexion()) {
                    // These listeners run on the main thread; they only record the id and update
                    // flags, without touching the DAO.
                    firebaseRef.child(parcela.getId()).removeValue()
                            .addOnSuccessListener(aVoid -> {
                                mostrarMensaje("Parcela eliminada correctamente");
                                isLoading.postValue(false);
                            })
                            .addOnFailureListener(e -> {
                                eliminacionesPendientes.agregar(parcela.getId());
                                mostrarMensaje("Error al sincronizar eliminación");
                                isLoading.postValue(false);
                            });
                } else {
                    eliminacionesPendientes.agregar(parcela.getId());
                    mostrarMensaje("Eliminación guardada localmente");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al eliminar parcela", e);
                mostrarMensaje("Error al eliminar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    /**
     * Returns the DAO's observable list directly; nothing is queued on the executor.
     */
    public LiveData<List<Parcela>> getAllParcelas() {
        return parcelaDao.getAllParcelas();
    }

    /**
     * Checks connectivity on the calling thread, then queues the batch. isSincronizando is cleared
     * when nothing is pending, on any failed write, or when every write has succeeded.
     */
    public void sincronizarPendientes() {
        if (!hayConexion()) {
            mostrarMensaje("No hay conexión para sincronizar");
            return;
        }

        executorService.execute(() -> {
            try {
                isSincronizando.postValue(true);
                List<Parcela> noSincronizadas = parcelaDao.getParcelasNoSincronizadas();

                if (noSincronizadas.isEmpty()) {
                    isSincronizando.postValue(false);
                    return;
                }

                final int total = noSincronizadas.size();
                // Holds the success count in an array so the lambdas can change it; every
                // increment runs on the single executor thread. Example: with 2 pending parcels,
                // the second successful update makes completados[0] equal to total (2), so the
                // completion toast is shown once.
                final int[] completados = {0};

                for (Parcela parcela : noSincronizadas) {
                    firebaseRef.child(parcela.getId()).setValue(parcela)
                            .addOnSuccessListener(aVoid -> {
                                executorService.execute(() -> {
                                    try {
                                        parcela.setSincronizado(true);
                                        parcelaDao.update(parcela);
                                        completados[0]++;

                                        // Completion is declared only when the count reaches
                                        // total, so a batch with any failed write never shows this
                                        // message.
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
                                Log.e(TAG, "Error sincronizando parcela: " + parcela.getId(), e);
                                // Runs on the main thread and clears the flag immediately; the
                                // failed parcel keeps sincronizado false for the next attempt.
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
     * Fetches the whole parcelas node once and inserts every decodable child as synced. Nothing
     * happens while offline, and isLoading is not raised in that case.
     */
    public void cargarDatosDeFirebase() {
        if (!hayConexion()) return;

        isLoading.postValue(true);
        firebaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Inserts are moved off the main thread; the finally clears isLoading even if one
                // insert throws and stops the loop.
                executorService.execute(() -> {
                    try {
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            Parcela parcela = ds.getValue(Parcela.class);
                            // Parcels deleted locally but not yet removed remotely are skipped, so
                            // the download cannot bring them back before the deletion is sent.
                            if (parcela != null && !eliminacionesPendientes.contiene(parcela.getId())) {
                                parcela.setSincronizado(true);
                                parcelaDao.insert(parcela);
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
     * Sends queued deletions first, then checks for unsynced parcels. The nested
     * sincronizarPendientes call queues a separate task that runs after this one finishes.
     */
    public void verificarYSincronizar() {
        if (hayConexion()) {
            executorService.execute(() -> {
                try {
                    eliminacionesPendientes.enviar(firebaseRef);
                    List<Parcela> noSincronizadas = parcelaDao.getParcelasNoSincronizadas();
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
     * A network that is still connecting counts as connected; a null ConnectivityManager or any
     * exception yields false, which the callers treat as offline.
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
     * Posts to the main looper so it works from the executor and from Firebase callbacks alike.
     */
    private void mostrarMensaje(String mensaje) {
        mainHandler.post(() ->
                Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show()
        );
    }

    public LiveData<Boolean> getIsSincronizando() {
        return isSincronizando;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }
}
