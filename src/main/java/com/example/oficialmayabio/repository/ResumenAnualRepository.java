/*
 * Keeps yearly summary records in a local Room table and mirrors them under
 * users/<userId>/resumen_anual in Firebase Realtime Database. Saves and deletes always hit the
 * local table first on one background thread, then try the remote node when a network is reported.
 * A record that does not reach the remote is flagged unsynchronized, and a deletion that fails
 * remotely or waits for a connection is queued in EliminacionesPendientes. cargarDatosDeFirebase
 * pulls the remote node down, and verificarYSincronizar hands queued deletions to enviar before
 * uploading pending records. Two LiveData flags report loading and syncing to observers, and
 * Toasts report outcomes.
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

import com.example.oficialmayabio.dao.ResumenAnualDao;
import com.example.oficialmayabio.database.AppDatabase;
import com.example.oficialmayabio.models.ResumenAnual;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ResumenAnualRepository {
    private static final String TAG = "ResumenAnualRepository";

    /**
     * Application context, kept instead of the caller's context; used for connectivity checks and
     * Toasts.
     */
    private final Context context;
    private final ResumenAnualDao resumenDao;
    private final DatabaseReference firebaseRef;
    /**
     * Single worker thread. Every task this class submits runs here one at a time, in submission
     * order, which keeps database work off the main thread and keeps the counter in
     * sincronizarPendientes from racing.
     */
    private final ExecutorService executorService;
    private final EliminacionesPendientes eliminacionesPendientes;
    /**
     * Lets Toasts be posted to the main thread, since mostrarMensaje is called from the worker
     * thread and from Firebase callbacks.
     */
    private final Handler mainHandler;

    // LiveData para estados
    private final MutableLiveData<Boolean> isSincronizando = new MutableLiveData<>(false);
    /**
     * Both flags start false and are changed only with postValue, because they are set from the
     * worker thread and from Firebase callbacks.
     */
    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>(false);

    public ResumenAnualRepository(Context context, String userId) {
        // Any failure while wiring up the database, DAO, remote reference or deletion queue is
        // logged and rethrown as a RuntimeException, so no half-built repository is returned.
        try {
            this.context = context.getApplicationContext();
            AppDatabase db = AppDatabase.getInstance(context);
            
            if (db == null) {
                throw new IllegalStateException("Base de datos no inicializada");
            }

            this.resumenDao = db.resumenAnualDao();
            if (this.resumenDao == null) {
                throw new IllegalStateException("ResumenAnualDao no inicializado");
            }

            // Remote records live one child per id under users/<userId>/resumen_anual, and the
            // deletion queue is given the same user and table path.
            this.firebaseRef = FirebaseDatabase.getInstance()
                    .getReference()
                    .child("users")
                    .child(userId)
                    .child("resumen_anual");
            this.eliminacionesPendientes = new EliminacionesPendientes(context, userId + "/resumen_anual");

            this.executorService = Executors.newSingleThreadExecutor();
            this.mainHandler = new Handler(Looper.getMainLooper());

            // No necesitamos inicializar el LiveData aquí

        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar repository", e);
            throw new RuntimeException("Error al inicializar ResumenAnualRepository", e);
        }
    }

    // Método para obtener un resumen por ID
    public ResumenAnual getResumenById(String resumenId) {
        // Runs the lookup on the worker thread and blocks the caller for at most 5 seconds. The
        // query waits behind any queued tasks, and a timeout, interruption or DAO error yields
        // null. Calling this from a task already on executorService would wait on itself and
        // return null after the timeout.
        try {
            // Intentamos obtener el resumen de forma sincrónica
            return executorService.submit(() -> resumenDao.getResumenById(resumenId)).get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, "Error al obtener resumen por ID: " + resumenId, e);
            return null;
        }
    }

    // Operaciones de Guardado
    public void guardarResumen(ResumenAnual resumen) {
        // Inserts locally before any network step, so the record survives a remote failure. With a
        // connection, isLoading stays true until Firebase answers. Both callbacks hop back to the
        // worker thread to update the sincronizado flag, and their finally blocks clear isLoading
        // even if that update throws. Without a connection the record is marked unsynchronized at
        // once, ready for a later sincronizarPendientes pass.
        executorService.execute(() -> {
            try {
                isLoading.postValue(true);
                resumenDao.insert(resumen);

                if (hayConexion()) {
                    firebaseRef.child(resumen.getId())
                            .setValue(resumen)
                            .addOnSuccessListener(aVoid -> {
                                executorService.execute(() -> {
                                    try {
                                        resumen.setSincronizado(true);
                                        resumenDao.update(resumen);
                                        mostrarMensaje("Datos guardados y sincronizados");
                                    } finally {
                                        isLoading.postValue(false);
                                    }
                                });
                            })
                            .addOnFailureListener(e -> {
                                executorService.execute(() -> {
                                    try {
                                        resumen.setSincronizado(false);
                                        resumenDao.update(resumen);
                                        mostrarMensaje("Datos guardados localmente");
                                    } finally {
                                        isLoading.postValue(false);
                                    }
                                });
                            });
                } else {
                    resumen.setSincronizado(false);
                    resumenDao.update(resumen);
                    mostrarMensaje("Datos guardados localmente. Se sincronizarán cuando haya conexión");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al guardar resumen", e);
                mostrarMensaje("Error al guardar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    /**
     * Deletes locally first. If the remote removal fails, or no connection is reported, the id is
     * queued in eliminacionesPendientes. That queue stops cargarDatosDeFirebase from reinserting
     * the record, and verificarYSincronizar passes it to enviar.
     */
    public void eliminarResumen(ResumenAnual resumen) {
        executorService.execute(() -> {
            try {
                isLoading.postValue(true);
                resumenDao.delete(resumen);

                if (hayConexion()) {
                    firebaseRef.child(resumen.getId())
                            .removeValue()
                            .addOnSuccessListener(aVoid -> {
                                mostrarMensaje("Resumen eliminado correctamente");
                                isLoading.postValue(false);
                            })
                            .addOnFailureListener(e -> {
                                eliminacionesPendientes.agregar(resumen.getId());
                                mostrarMensaje("Error al sincronizar eliminación");
                                isLoading.postValue(false);
                            });
                } else {
                    eliminacionesPendientes.agregar(resumen.getId());
                    mostrarMensaje("Eliminación guardada localmente");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al eliminar resumen", e);
                mostrarMensaje("Error al eliminar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    // Obtención de Datos
    public LiveData<List<ResumenAnual>> getAllResumenes() {
        // Simplemente pasamos el LiveData sin procesar
        return resumenDao.getAllResumenes();
    }

    // Sincronización
    public void sincronizarPendientes() {
        // The connection check runs on the calling thread before any work is queued, so an offline
        // caller gets a Toast and nothing is started.
        if (!hayConexion()) {
            mostrarMensaje("No hay conexión para sincronizar");
            return;
        }

        executorService.execute(() -> {
            try {
                isSincronizando.postValue(true);
                List<ResumenAnual> noSincronizados = resumenDao.getResumenesNoSincronizados();

                if (noSincronizados.isEmpty()) {
                    isSincronizando.postValue(false);
                    return;
                }

                // completados counts successful uploads; the one-element array lets the lambdas
                // change it. Every increment runs on the single worker thread, so increments
                // cannot race. With 3 pending records, the flag clears and the Toast appears only
                // after the third success.
                final int total = noSincronizados.size();
                final int[] completados = {0};

                for (ResumenAnual resumen : noSincronizados) {
                    firebaseRef.child(resumen.getId())
                            .setValue(resumen)
                            .addOnSuccessListener(aVoid -> {
                                executorService.execute(() -> {
                                    try {
                                        resumen.setSincronizado(true);
                                        resumenDao.update(resumen);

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
                                // Any single failed upload clears isSincronizando while other
                                // uploads may still be in flight. The failed record stays
                                // unsynchronized, and this pass's completion Toast cannot appear
                                // because the counter never reaches total.
                                Log.e(TAG, "Error sincronizando resumen: " + resumen.getId(), e);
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
     * Reads the whole remote node once. isLoading is set before the asynchronous read and cleared
     * in both outcomes: from the finally block after processing, or directly on cancel.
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
                        // Each child is deserialized into ResumenAnual. Nulls are skipped, and so
                        // are ids queued for deletion, so a record deleted while offline is not
                        // brought back. Downloaded records are stored as already synchronized.
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            ResumenAnual resumen = ds.getValue(ResumenAnual.class);
                            if (resumen != null && !eliminacionesPendientes.contiene(resumen.getId())) {
                                resumen.setSincronizado(true);
                                resumenDao.insert(resumen);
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
     * Order matters: queued deletions go to enviar before pending uploads are checked.
     * sincronizarPendientes is called from the worker thread, rechecks the connection and queues
     * its own task behind this one, so the upload starts only after this task ends.
     */
    public void verificarYSincronizar() {
        if (!hayConexion()) {
            return;
        }

        executorService.execute(() -> {
            try {
                eliminacionesPendientes.enviar(firebaseRef);
                List<ResumenAnual> noSincronizados = resumenDao.getResumenesNoSincronizados();
                if (!noSincronizados.isEmpty()) {
                    mostrarMensaje("Sincronizando datos pendientes...");
                    sincronizarPendientes();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al verificar sincronización", e);
            }
        });
    }

    // Utilidades
    private boolean hayConexion() {
        // A network that is still connecting counts as connected, and any exception from the
        // connectivity service counts as offline.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } catch (Exception e) {
            Log.e(TAG, "Error al verificar conexión", e);
            return false;
        }
    }

    private void mostrarMensaje(String mensaje) {
        mainHandler.post(() -> Toast.makeText(context, mensaje, Toast.LENGTH_SHORT).show());
    }

    // Getters para LiveData
    public LiveData<Boolean> getIsSincronizando() {
        return isSincronizando;
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }
}
