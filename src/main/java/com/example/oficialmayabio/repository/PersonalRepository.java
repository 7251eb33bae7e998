/*
 * Stores staff records in Room and keeps them in step with the Firebase node
 * users/<userId>/personal. One single-thread executor runs all DAO work, and Firebase callbacks
 * queue their follow-up writes back onto it, so local reads and writes happen in order. A record
 * is written locally before any upload and carries a sincronizado flag that stays false until the
 * server confirms it. Its delete is parked in EliminacionesPendientes when the server cannot take
 * it. verificarYSincronizar flushes parked deletes and re-uploads unsynced records, and
 * cargarDatosDeFirebase copies server records down except ids awaiting deletion.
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

import com.example.oficialmayabio.dao.PersonalDao;
import com.example.oficialmayabio.database.AppDatabase;
import com.example.oficialmayabio.models.Personal;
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

public class PersonalRepository {
    private static final String TAG = "PersonalRepository";
    private final PersonalDao personalDao;
    private final DatabaseReference firebaseRef;
    /**
     * One worker thread for the whole repository. Tasks queued here run strictly one after
     * another, which keeps Room inserts, updates and deletes from interleaving.
     */
    private final ExecutorService executorService;
    /**
     * Deferred-delete store scoped by userId + "/personal", the same relative path firebaseRef
     * points to, so ids recorded here match the keys later removed from that node.
     */
    private final EliminacionesPendientes eliminacionesPendientes;
    private final Handler mainHandler;
    private final Context context;
    /**
     * Posted from background threads and never set directly. It is true while a
     * sincronizarPendientes batch runs.
     */
    private final MutableLiveData<Boolean> isSincronizando = new MutableLiveData<>(false);
    /**
     * Posted true when a save, delete or download starts, and back to false by the callback or
     * catch block that ends it.
     */
    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>(false);

    /**
     * Resolves the Room DAO, the Firebase node, the deletion store, the executor and the
     * main-thread handler. Any exception, including the explicit null checks on the database and
     * DAO, is logged and rethrown wrapped, so construction either fully succeeds or throws.
     */
    public PersonalRepository(Context context, String userId) {
        try {
            // The application context outlives any screen, so holding it here does not keep an
            // activity alive after it closes.
            this.context = context.getApplicationContext();
            AppDatabase db = AppDatabase.getInstance(context);
            if (db == null) {
                throw new IllegalStateException("Base de datos no inicializada");
            }
            this.personalDao = db.personalDao();
            if (this.personalDao == null) {
                throw new IllegalStateException("PersonalDao no inicializado");
            }
            // Resolves to users/<userId>/personal. A null or invalid userId makes child() throw,
            // which the catch below turns into a RuntimeException.
            this.firebaseRef = FirebaseDatabase.getInstance()
                    .getReference()
                    .child("users")
                    .child(userId)
                    .child("personal");
            this.eliminacionesPendientes = new EliminacionesPendientes(context, userId + "/personal");
            this.executorService = Executors.newSingleThreadExecutor();
            this.mainHandler = new Handler(Looper.getMainLooper());

            Log.d(TAG, "Repository inicializado correctamente");
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar repository", e);
            throw new RuntimeException("Error al inicializar PersonalRepository", e);
        }
    }

    // CRUD Operations
    public Personal getPersonalById(String personalId) {
        // Submits the query to the executor and waits up to five seconds, so the caller sees any
        // write queued earlier. A timeout, an interruption or a DAO error is logged and becomes
        // null, so a null result may mean the read did not complete.
        try {
            Callable<Personal> task = () -> personalDao.getPersonalById(personalId);
            Future<Personal> future = executorService.submit(task);
            return future.get(5, TimeUnit.SECONDS); // Timeout de 5 segundos
        } catch (Exception e) {
            Log.e(TAG, "Error al obtener personal por ID: " + personalId, e);
            return null;
        }
    }

    /**
     * Returns the DAO's observable query without the executor. Room runs it in the background and
     * pushes a new value whenever the row changes.
     */
    public LiveData<Personal> getPersonalByIdLiveData(String personalId) {
        return personalDao.getPersonalByIdLiveData(personalId);
    }

    /**
     * Queued on the executor, so the call returns at once, and callers learn the result only from
     * isLoading and the toast. The local insert comes first so the record exists even if the
     * upload never completes.
     */
    public void guardarPersonal(Personal personal) {
        executorService.execute(() -> {
            try {
                isLoading.postValue(true);
                // 1. Guardar localmente
                personalDao.insert(personal);

                // 2. Intentar sincronizar con Firebase
                if (hayConexion()) {
                    // Task listeners added without an executor run on the main thread. Both
                    // branches therefore hand their DAO update back to the executor instead of
                    // touching Room there.
                    firebaseRef.child(personal.getId())
                            .setValue(personal)
                            .addOnSuccessListener(aVoid -> {
                                executorService.execute(() -> {
                                    try {
                                        // The flag turns true only after Firebase accepts the
                                        // write. isLoading is cleared in finally, so loading ends
                                        // even when this update throws.
                                        personal.setSincronizado(true);
                                        personalDao.update(personal);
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
                                        // The record stays local with its flag false, so the next
                                        // sincronizarPendientes picks it up.
                                        personal.setSincronizado(false);
                                        personalDao.update(personal);
                                        mostrarMensaje("Datos guardados localmente");
                                    } catch (Exception ex) {
                                        Log.e(TAG, "Error al marcar como no sincronizado", ex);
                                    } finally {
                                        isLoading.postValue(false);
                                    }
                                });
                            });
                } else {
                    // With no network, the record is written again after the insert to force
                    // sincronizado to false, whatever value the caller set. That makes
                    // getPersonalNoSincronizado return it later.
                    personal.setSincronizado(false);
                    personalDao.update(personal);
                    mostrarMensaje("Datos guardados localmente. Se sincronizarán cuando haya conexión");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                // Reached when the insert or update throws or the upload cannot be started. No
                // listener will run, so isLoading is reset here.
                Log.e(TAG, "Error al guardar personal", e);
                mostrarMensaje("Error al guardar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    /**
     * Removes the local row before touching the server, so the record leaves the list even
     * offline. The remote removal is then tried or deferred.
     */
    public void eliminarPersonal(Personal personal) {
        executorService.execute(() -> {
            try {
                isLoading.postValue(true);
                personalDao.delete(personal);

                if (hayConexion()) {
                    firebaseRef.child(personal.getId())
                            .removeValue()
                            .addOnSuccessListener(aVoid -> {
                                mostrarMensaje("Personal eliminado correctamente");
                                isLoading.postValue(false);
                            })
                            .addOnFailureListener(e -> {
                                // Recording the id after a failed remote delete lets
                                // verificarYSincronizar retry it, and it stops
                                // cargarDatosDeFirebase from restoring the record.
                                eliminacionesPendientes.agregar(personal.getId());
                                mostrarMensaje("Error al sincronizar eliminación");
                                isLoading.postValue(false);
                            });
                } else {
                    // Offline deletes are only recorded here. Nothing is sent until a later
                    // verificarYSincronizar.
                    eliminacionesPendientes.agregar(personal.getId());
                    mostrarMensaje("Eliminación guardada localmente");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al eliminar personal", e);
                mostrarMensaje("Error al eliminar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    // Sync Operations
    public LiveData<List<Personal>> getAllPersonal() {
        // Hands back the Room LiveData. If obtaining it throws, a new MutableLiveData with no
        // value is returned, so observers can attach but never receive a list.
        try {
            return personalDao.getAllPersonal();
        } catch (Exception e) {
            Log.e(TAG, "Error al obtener lista de personal", e);
            return new MutableLiveData<>();
        }
    }

    /**
     * The network is checked on the calling thread first. Offline, the call shows a toast and
     * returns without queuing anything or touching isSincronizando.
     */
    public void sincronizarPendientes() {
        if (!hayConexion()) {
            mostrarMensaje("No hay conexión para sincronizar");
            return;
        }

        executorService.execute(() -> {
            try {
                isSincronizando.postValue(true);
                List<Personal> noSincronizados = personalDao.getPersonalNoSincronizado();

                // An empty result ends the run at once, with the flag cleared and no toast.
                if (noSincronizados.isEmpty()) {
                    isSincronizando.postValue(false);
                    return;
                }

                int total = noSincronizados.size();
                // A one-element array serves as a mutable counter inside the lambdas, and all
                // increments run on the single executor thread. Example: two pending records give
                // total 2; after both successes completados[0] is 2, and the completion toast
                // appears once.
                int[] completados = {0};

                for (Personal personal : noSincronizados) {
                    // All uploads are fired from this loop without waiting for each other, so
                    // their callbacks can come back in any order.
                    firebaseRef.child(personal.getId())
                            .setValue(personal)
                            .addOnSuccessListener(aVoid -> {
                                executorService.execute(() -> {
                                    try {
                                        personal.setSincronizado(true);
                                        personalDao.update(personal);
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
                                // Any single failure clears isSincronizando. The failed record
                                // still has sincronizado false in Room and is retried on a later
                                // run.
                                Log.e(TAG, "Error sincronizando personal: " + personal.getId(), e);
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
     * Does nothing offline and leaves isLoading untouched. Online, it reads the whole personal
     * node once and processes the snapshot on the executor, so its inserts queue behind other DAO
     * work.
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
                            Personal personal = ds.getValue(Personal.class);
                            // Children that cannot map to Personal yield null and are skipped. Ids
                            // still waiting for deletion on the server are skipped too, so a
                            // record deleted offline is not reinserted. The remaining rows are
                            // stored as synced because they came from the server.
                            if (personal != null && !eliminacionesPendientes.contiene(personal.getId())) {
                                personal.setSincronizado(true);
                                personalDao.insert(personal);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error al procesar datos de Firebase", e);
                    } finally {
                        // An exception stops the loop after the rows already inserted, but finally
                        // still clears isLoading.
                        isLoading.postValue(false);
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // The read was refused or failed. Nothing is written locally, the error is shown,
                // and the loading state ends.
                Log.e(TAG, "Error en Firebase", error.toException());
                mostrarMensaje("Error al cargar datos: " + error.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    /**
     * Pending deletes are sent before the unsynced check. If unsynced records remain,
     * sincronizarPendientes runs from inside this task; it rechecks the network and queues a new
     * task that starts only after this one returns. Offline, the method does nothing.
     */
    public void verificarYSincronizar() {
        if (hayConexion()) {
            executorService.execute(() -> {
                try {
                    eliminacionesPendientes.enviar(firebaseRef);
                    List<Personal> noSincronizados = personalDao.getPersonalNoSincronizado();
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
        // Any exception counts as offline, and a network that is still connecting counts as
        // online. An upload may therefore start and then end in its failure listener.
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
     * A Toast needs a thread with a Looper, so the message is posted to the main looper. That lets
     * the executor or a Firebase callback call this.
     */
    private void mostrarMensaje(String mensaje) {
        mainHandler.post(() -> Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show());
    }

    // LiveData getters
    public LiveData<Boolean> getIsSincronizando() {
        // Read-only view of the flag; only this class posts to it.
        return isSincronizando;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }
}
