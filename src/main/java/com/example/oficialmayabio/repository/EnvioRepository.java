/*
 * Stores shipment records in a local database and mirrors them to Firebase Realtime Database under
 * users/<userId>/envios. Every save or delete updates the local table first and then tries the
 * remote node, which keeps the data usable without a connection. A synced flag on each record
 * marks uploads still owed, and eliminacionesPendientes holds remote deletions that could not be
 * sent. verificarYSincronizar sends those deletions and then uploads unsynced records, while
 * cargarDatosDeFirebase copies the remote node into the local table. DAO calls are serialized on
 * one single-thread executor; Firebase callbacks re-enter it, and results reach the UI as toasts
 * and through the isLoading and isSincronizando flags.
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

import com.example.oficialmayabio.dao.EnvioDao;
import com.example.oficialmayabio.database.AppDatabase;
import com.example.oficialmayabio.models.Envio;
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
 * One instance serves the single user id passed to the constructor.
 */
public class EnvioRepository {
    private static final String TAG = "EnvioRepository";
    private final EnvioDao envioDao;
    private final DatabaseReference firebaseRef;
    /**
     * A single worker thread runs DAO tasks one after another in the order they were queued;
     * sincronizarPendientes' counter and verificarYSincronizar's ordering depend on this.
     */
    private final ExecutorService executorService;
    /**
     * Ids removed locally but not yet removed remotely; cargarDatosDeFirebase consults it so that
     * such records are not reinserted.
     */
    private final EliminacionesPendientes eliminacionesPendientes;
    private final Handler mainHandler;
    /**
     * Application context, kept so the repository does not hold on to an Activity.
     */
    private final Context context;

    /**
     * Set while sincronizarPendientes is uploading; postValue is used because background threads
     * write it.
     */
    private final MutableLiveData<Boolean> isSincronizando = new MutableLiveData<>(false);
    /**
     * Set while a save, delete or remote load is in progress; each way those operations can finish
     * posts false.
     */
    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>(false);

    /**
     * A null database or DAO, or any other failure, is logged and rethrown as a RuntimeException.
     * For userId "u1" records live at users/u1/envios and pending deletions use the key
     * "u1/envios".
     */
    public EnvioRepository(Context context, String userId) {
        try {
            this.context = context.getApplicationContext();

            AppDatabase db = AppDatabase.getInstance(context);
            if (db == null) {
                throw new IllegalStateException("Base de datos no inicializada");
            }

            this.envioDao = db.envioDao();
            if (envioDao == null) {
                throw new IllegalStateException("EnvioDao no inicializado");
            }

            this.firebaseRef = FirebaseDatabase.getInstance().getReference()
                    .child("users").child(userId).child("envios");
            this.eliminacionesPendientes = new EliminacionesPendientes(context, userId + "/envios");
            this.executorService = Executors.newSingleThreadExecutor();
            this.mainHandler = new Handler(Looper.getMainLooper());

            Log.d(TAG, "Repository inicializado correctamente");
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar repository", e);
            throw new RuntimeException("Error al inicializar EnvioRepository", e);
        }
    }

    /**
     * Waits on the calling thread for up to 5 seconds while the executor runs the lookup behind
     * any earlier queued work. On timeout, interruption or a DAO error it logs and returns null.
     */
    public Envio getEnvioById(String envioId) {
        try {
            return executorService.submit(() ->
                    envioDao.getEnvioById(envioId)
            ).get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, "Error al obtener envío por ID: " + envioId, e);
            return null;
        }
    }

    /**
     * Returns immediately; the executor does the work and reports the result by toast and
     * isLoading.
     */
    public void guardarEnvio(Envio envio) {
        executorService.execute(() -> {
            try {
                isLoading.postValue(true);
                // The local insert comes before the upload, so the record survives a failed upload
                // or a missing connection.
                envioDao.insert(envio);

                if (hayConexion()) {
                    // The child key is the shipment id, so an existing remote record with that id
                    // is overwritten.
                    firebaseRef.child(envio.getId()).setValue(envio)
                            .addOnSuccessListener(aVoid -> {
                                // Task listeners run on the main thread, so the DAO update is sent
                                // back to the executor.
                                executorService.execute(() -> {
                                    try {
                                        envio.setSincronizado(true);
                                        envioDao.update(envio);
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
                                        // Left unsynced so sincronizarPendientes will upload it
                                        // later.
                                        envio.setSincronizado(false);
                                        envioDao.update(envio);
                                        mostrarMensaje("Datos guardados localmente");
                                    } catch (Exception ex) {
                                        Log.e(TAG, "Error al marcar como no sincronizado", ex);
                                    } finally {
                                        isLoading.postValue(false);
                                    }
                                });
                            });
                } else {
                    // No connection: the row is marked unsynced and waits for a later sync.
                    envio.setSincronizado(false);
                    envioDao.update(envio);
                    mostrarMensaje("Datos guardados localmente. Se sincronizarán cuando haya conexión");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al guardar envío", e);
                mostrarMensaje("Error al guardar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    /**
     * The local delete always happens first. A remote removal that fails or is skipped is
     * kept in eliminacionesPendientes and done by a later verificarYSincronizar.
     */
    public void eliminarEnvio(Envio envio) {
        executorService.execute(() -> {
            try {
                isLoading.postValue(true);
                envioDao.delete(envio);

                if (hayConexion()) {
                    firebaseRef.child(envio.getId()).removeValue()
                            .addOnSuccessListener(aVoid -> {
                                // Only a toast and a LiveData post happen here, with no DAO
                                // access, so running on the main thread is fine.
                                mostrarMensaje("Envío eliminado correctamente");
                                isLoading.postValue(false);
                            })
                            .addOnFailureListener(e -> {
                                eliminacionesPendientes.agregar(envio.getId());
                                mostrarMensaje("Error al sincronizar eliminación");
                                isLoading.postValue(false);
                            });
                } else {
                    eliminacionesPendientes.agregar(envio.getId());
                    mostrarMensaje("Eliminación guardada localmente");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al eliminar envío", e);
                mostrarMensaje("Error al eliminar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    /**
     * Returns the DAO's LiveData as is; unlike getAllCultivos-style handling, no exception is
     * caught here, so a DAO error reaches the caller.
     */
    public LiveData<List<Envio>> getAllEnvios() {
        return envioDao.getAllEnvios();
    }

    /**
     * Checks connectivity on the caller's thread before queuing anything; if offline, a toast is
     * shown and the method returns.
     */
    public void sincronizarPendientes() {
        if (!hayConexion()) {
            mostrarMensaje("No hay conexión para sincronizar");
            return;
        }

        executorService.execute(() -> {
            try {
                isSincronizando.postValue(true);
                List<Envio> noSincronizados = envioDao.getEnviosNoSincronizados();

                // With no pending rows the flag is cleared here, since no upload callback would
                // run.
                if (noSincronizados.isEmpty()) {
                    isSincronizando.postValue(false);
                    return;
                }

                // Success callbacks all run on the one executor thread, so completados needs no
                // locking. Example: with 2 pending rows the second successful callback makes
                // completados[0] equal 2, which shows the completion toast and clears the flag.
                // Failed uploads are not counted, so in that case the failure listener clears the
                // flag and the completion toast does not appear.
                int total = noSincronizados.size();
                // Contador compartido por los callbacks de cada subida
                final int[] completados = {0};

                for (Envio envio : noSincronizados) {
                    // Every upload is started here without waiting for the others, so callbacks
                    // may arrive in any order.
                    firebaseRef.child(envio.getId()).setValue(envio)
                            .addOnSuccessListener(aVoid -> {
                                executorService.execute(() -> {
                                    try {
                                        envio.setSincronizado(true);
                                        envioDao.update(envio);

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
                                Log.e(TAG, "Error sincronizando envío: " + envio.getId(), e);
                                // The record's synced flag is not changed, so it is retried on the
                                // next sync.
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
     * Copies every remote record into the local table once, marked as synced; does nothing when
     * offline.
     */
    public void cargarDatosDeFirebase() {
        if (!hayConexion()) {
            return;
        }

        // Raised before the read starts and lowered by whichever listener callback runs.
        isLoading.postValue(true);
        firebaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // onDataChange is delivered on the main thread, so decoding and inserting run on
                // the executor instead.
                executorService.execute(() -> {
                    try {
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            Envio envio = ds.getValue(Envio.class);
                            // Null entries are skipped, as is any id still queued for remote
                            // deletion, so a record removed offline is not restored.
                            if (envio != null && !eliminacionesPendientes.contiene(envio.getId())) {
                                envio.setSincronizado(true);
                                envioDao.insert(envio);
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
     * Pending deletions go out before unsynced uploads. The nested sincronizarPendientes call
     * queues a new executor task, which runs only after this one finishes. When offline, nothing
     * happens.
     */
    public void verificarYSincronizar() {
        if (hayConexion()) {
            executorService.execute(() -> {
                try {
                    eliminacionesPendientes.enviar(firebaseRef);
                    List<Envio> noSincronizados = envioDao.getEnviosNoSincronizados();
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
     * A connecting network counts as online, and any exception counts as offline.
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
     * Toasts have to be shown on the main thread, and callers include executor threads, so the
     * toast is posted to the main looper.
     */
    private void mostrarMensaje(final String mensaje) {
        mainHandler.post(() ->
                Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show()
        );
    }

    /**
     * Returned as read-only LiveData so only the repository can change it.
     */
    public LiveData<Boolean> getIsSincronizando() {
        return isSincronizando;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }
}
