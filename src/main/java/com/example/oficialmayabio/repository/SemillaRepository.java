/*
 * Keeps seed records in a local Room table and mirrors them under users/<userId>/semillas in
 * Firebase Realtime Database. Saves and deletes run locally first on one background thread, then
 * the remote node is tried when a network is reported. A remote deletion that fails or waits for a
 * connection is queued in EliminacionesPendientes. cargarDatosDeFirebase pulls remote records down
 * while skipping queued deletions. verificarYSincronizar hands the deletion queue to enviar and
 * then uploads records flagged unsynchronized. Two LiveData flags plus Toasts report progress and
 * outcomes.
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

import com.example.oficialmayabio.dao.SemillaDao;
import com.example.oficialmayabio.database.AppDatabase;
import com.example.oficialmayabio.models.Semilla;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SemillaRepository {
    private static final String TAG = "SemillaRepository";

    /**
     * Application context, used for connectivity checks and Toasts instead of the caller's
     * context.
     */
    private final Context context;
    private final SemillaDao semillaDao;
    private final DatabaseReference firebaseRef;
    /**
     * Single worker thread, so the tasks this class submits run one at a time in submission order;
     * the upload counter in sincronizarPendientes relies on this.
     */
    private final ExecutorService executorService;
    private final EliminacionesPendientes eliminacionesPendientes;
    private final Handler mainHandler;

    // LiveData para estados
    private final MutableLiveData<Boolean> isSincronizando = new MutableLiveData<>(false);
    /**
     * Both flags start false and are changed only through postValue, since they are set off the
     * main thread.
     */
    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>(false);

    public SemillaRepository(Context context, String userId) {
        // Any failure while building the database, DAO, remote reference or deletion queue is
        // logged and rethrown as a RuntimeException, so no half-built repository is returned.
        try {
            this.context = context.getApplicationContext();

            AppDatabase db = AppDatabase.getInstance(context);
            if (db == null) {
                throw new IllegalStateException("Base de datos no inicializada");
            }

            this.semillaDao = db.semillaDao();
            if (this.semillaDao == null) {
                throw new IllegalStateException("SemillaDao no inicializado");
            }

            // One remote child per seed id under users/<userId>/semillas; the deletion queue gets
            // the same user and table path.
            this.firebaseRef = FirebaseDatabase.getInstance()
                    .getReference()
                    .child("users")
                    .child(userId)
                    .child("semillas");
            this.eliminacionesPendientes = new EliminacionesPendientes(context, userId + "/semillas");

            this.executorService = Executors.newSingleThreadExecutor();
            this.mainHandler = new Handler(Looper.getMainLooper());

            Log.d(TAG, "Repository inicializado correctamente");

        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar repository", e);
            throw new RuntimeException("Error al inicializar SemillaRepository", e);
        }
    }

    // Método para obtener una semilla por ID
    public Semilla getSemillaById(String semillaId) {
        // Blocks the caller with no time limit until the worker thread has run the lookup behind
        // any queued tasks; an interruption or DAO error yields null. Calling this from a task on
        // executorService would make it wait on itself.
        try {
            // Intentamos obtener la semilla de forma sincrónica
            return executorService.submit(() -> semillaDao.getSemillaById(semillaId)).get();
        } catch (Exception e) {
            Log.e(TAG, "Error al obtener semilla por ID: " + semillaId, e);
            return null;
        }
    }

    // Método alternativo que devuelve un LiveData
    public LiveData<Semilla> getSemillaByIdLiveData(String semillaId) {
        // Returns the DAO's observable query directly, so the caller is not blocked and observers
        // are notified when the stored row changes.
        return semillaDao.getSemillaByIdLiveData(semillaId);
    }

    // Operaciones de Guardado
    public void guardarSemilla(Semilla semilla) {
        // Inserts locally before any network step. With a connection, isLoading stays true until
        // Firebase answers, and both callbacks record the outcome in the sincronizado flag and
        // clear isLoading. Without a connection the flag is not written here, so the record keeps
        // the sincronizado value it was passed with.
        executorService.execute(() -> {
            try {
                isLoading.postValue(true);

                semillaDao.insert(semilla);

                if (hayConexion()) {
                    firebaseRef.child(semilla.getId())
                            .setValue(semilla)
                            .addOnSuccessListener(aVoid -> {
                                // These callbacks call the DAO directly instead of going through
                                // executorService.
                                semilla.setSincronizado(true);
                                semillaDao.update(semilla);
                                mostrarMensaje("Datos guardados y sincronizados");
                                isLoading.postValue(false);
                            })
                            .addOnFailureListener(e -> {
                                semilla.setSincronizado(false);
                                semillaDao.update(semilla);
                                mostrarMensaje("Datos guardados localmente");
                                isLoading.postValue(false);
                            });
                } else {
                    mostrarMensaje("Datos guardados localmente. Se sincronizarán cuando haya conexión");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al guardar semilla", e);
                mostrarMensaje("Error al guardar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    public void eliminarSemilla(Semilla semilla) {
        executorService.execute(() -> {
            try {
                // Only the local delete always happens. The remote delete runs now only when a
                // connection is reported, else later from eliminacionesPendientes; isLoading is
                // not touched.
                semillaDao.delete(semilla);

                if (hayConexion()) {
                    firebaseRef.child(semilla.getId())
                            .removeValue()
                            .addOnSuccessListener(aVoid -> {
                                mostrarMensaje("Semilla eliminada correctamente");
                            })
                            .addOnFailureListener(e -> {
                                // A failed removal queues the id just as the offline branch does,
                                // so verificarYSincronizar can hand it to enviar later and
                                // cargarDatosDeFirebase will not restore it.
                                eliminacionesPendientes.agregar(semilla.getId());
                                mostrarMensaje("Error al sincronizar eliminación");
                            });
                } else {
                    eliminacionesPendientes.agregar(semilla.getId());
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al eliminar semilla", e);
                mostrarMensaje("Error al eliminar: " + e.getMessage());
            }
        });
    }

    // Obtención de Datos
    public LiveData<List<Semilla>> getAllSemillas() {
        // If building the query throws, the error is logged and an empty MutableLiveData with no
        // value is returned, so observers are never called instead of receiving null.
        try {
            return semillaDao.getAllSemillas();
        } catch (Exception e) {
            Log.e(TAG, "Error al obtener semillas", e);
            // En caso de error, devolver una LiveData vacía
            return new MutableLiveData<>();
        }
    }

    // Sincronización
    public void sincronizarPendientes() {
        // Checked on the calling thread before anything is queued; when offline, only a Toast is
        // shown.
        if (!hayConexion()) {
            mostrarMensaje("No hay conexión para sincronizar");
            return;
        }

        executorService.execute(() -> {
            try {
                isSincronizando.postValue(true);
                List<Semilla> noSincronizadas = semillaDao.getSemillasNoSincronizadas();

                if (noSincronizadas.isEmpty()) {
                    isSincronizando.postValue(false);
                    return;
                }

                // completadas counts successful uploads and lives in a one-element array so the
                // lambdas can change it. Each increment runs on the single worker thread. With 4
                // pending seeds, the Toast and the flag reset happen only after the fourth
                // success.
                final int total = noSincronizadas.size();
                final int[] completadas = {0};

                for (Semilla semilla : noSincronizadas) {
                    firebaseRef.child(semilla.getId())
                            .setValue(semilla)
                            .addOnSuccessListener(aVoid -> {
                                executorService.execute(() -> {
                                    semilla.setSincronizado(true);
                                    semillaDao.update(semilla);

                                    completadas[0]++;
                                    if (completadas[0] == total) {
                                        mostrarMensaje("Sincronización completada");
                                        isSincronizando.postValue(false);
                                    }
                                });
                            })
                            .addOnFailureListener(e -> {
                                // One failed upload clears isSincronizando even if others are
                                // still running. That seed stays unsynchronized, and the
                                // completion Toast cannot appear in this pass.
                                Log.e(TAG, "Error sincronizando semilla: " + semilla.getId(), e);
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
     * Reads the whole remote node once. isLoading is raised before the asynchronous read and
     * cleared after processing, on a processing error, or on cancel.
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
                        // Skips null children and ids still queued for deletion, so a seed deleted
                        // offline is not reinserted. Downloaded seeds are stored as already
                        // synchronized.
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            Semilla semilla = ds.getValue(Semilla.class);
                            if (semilla != null && !eliminacionesPendientes.contiene(semilla.getId())) {
                                semilla.setSincronizado(true);
                                semillaDao.insert(semilla);
                            }
                        }
                        isLoading.postValue(false);
                    } catch (Exception e) {
                        Log.e(TAG, "Error al procesar datos de Firebase", e);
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
     * Deletions are handed to enviar before uploads are checked. sincronizarPendientes is called
     * from the worker thread, rechecks the connection and queues its task behind this one.
     */
    public void verificarYSincronizar() {
        if (!hayConexion()) {
            return;
        }

        executorService.execute(() -> {
            try {
                eliminacionesPendientes.enviar(firebaseRef);
                List<Semilla> noSincronizadas = semillaDao.getSemillasNoSincronizadas();
                if (!noSincronizadas.isEmpty()) {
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
        // A connecting network counts as connected; any exception from the connectivity service is
        // treated as offline.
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
     * Toasts are created and shown on the main thread, because this is called from the worker
     * thread and from Firebase callbacks.
     */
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
