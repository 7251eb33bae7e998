/*
 * Keeps notes in the local database through NotaDao and mirrors them in Firebase Realtime Database
 * under users/<userId>/notas. Writes go to the local database first and reach Firebase only when a
 * network is reported. Each note's sincronizado flag records whether its last Firebase write
 * succeeded, and sincronizarPendientes later re-sends the notes still marked false. Deletions that
 * cannot reach Firebase are queued in EliminacionesPendientes; verificarYSincronizar sends them,
 * and cargarDatosDeFirebase skips those ids. DAO work runs on one single-thread executor, Firebase
 * callbacks hand back to it, and progress is published through two LiveData flags and toasts.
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

import com.example.oficialmayabio.dao.NotaDao;
import com.example.oficialmayabio.database.AppDatabase;
import com.example.oficialmayabio.models.Nota;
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

public class NotaRepository {
    private static final String TAG = "NotaRepository";
    /**
     * Application context, used for connectivity checks and toasts from any thread without holding
     * on to the caller's Activity.
     */
    private final Context context;
    private final NotaDao notaDao;
    private final DatabaseReference firebaseRef;
    /**
     * Single worker thread, so queued tasks run one at a time in submission order and the shared
     * counter in sincronizarPendientes is never touched by two threads at once.
     */
    private final ExecutorService executorService;
    private final EliminacionesPendientes eliminacionesPendientes;
    private final Handler mainHandler;
    /**
     * True while sincronizarPendientes pushes a batch; isLoading covers single saves, deletes and
     * the download in cargarDatosDeFirebase.
     */
    private final MutableLiveData<Boolean> isSincronizando = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>(false);

    /**
     * Any failure, including a null database or DAO, is logged and rethrown as one
     * RuntimeException, so a partly built repository is never returned.
     */
    public NotaRepository(Context context, String userId) {
        try {
            this.context = context.getApplicationContext();
            AppDatabase db = AppDatabase.getInstance(context);
            if (db == null) {
                throw new IllegalStateException("Base de datos no inicializada");
            }

            this.notaDao = db.notaDao();
            if (this.notaDao == null) {
                throw new IllegalStateException("NotaDao no inicializado");
            }

            this.firebaseRef = FirebaseDatabase.getInstance()
                    .getReference()
                    .child("users")
                    .child(userId)
                    .child("notas");
            // The pending-deletions store is keyed by the same user and node as firebaseRef.
            this.eliminacionesPendientes = new EliminacionesPendientes(context, userId + "/notas");

            this.executorService = Executors.newSingleThreadExecutor();
            this.mainHandler = new Handler(Looper.getMainLooper());

        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar repository", e);
            throw new RuntimeException("Error al inicializar NotaRepository", e);
        }
    }

    /**
     * Runs the lookup on the executor and blocks the caller for up to 5 seconds, waiting behind
     * any tasks already queued; returns null on timeout, interruption or any DAO exception.
     */
    public Nota getNotaById(String notaId) {
        try {
            Callable<Nota> callable = () -> notaDao.getNotaById(notaId);
            Future<Nota> future = executorService.submit(callable);
            return future.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, "Error al obtener nota por ID: " + notaId, e);
            return null;
        }
    }

    /**
     * isLoading is raised at the start and stays true until the Firebase outcome has been written
     * back, so observers see one continuous busy period.
     */
    public void guardarNota(Nota nota) {
        executorService.execute(() -> {
            try {
                isLoading.postValue(true);

                // Guardar localmente primero
                notaDao.insert(nota);

                // Intentar sincronizar con Firebase
                if (hayConexion()) {
                    // Task listeners added without an executor run on the main thread, so both
                    // handlers resubmit to the executor before updating the DAO, setting
                    // sincronizado to match the outcome.
                    firebaseRef.child(nota.getId()).setValue(nota)
                            .addOnSuccessListener(aVoid -> {
                                executorService.execute(() -> {
                                    try {
                                        // Actualizar estado de sincronización
                                        nota.setSincronizado(true);
                                        notaDao.update(nota);
                                        mostrarMensaje("Datos guardados y sincronizados");
                                    } finally {
                                        isLoading.postValue(false);
                                    }
                                });
                            })
                            .addOnFailureListener(e -> {
                                executorService.execute(() -> {
                                    try {
                                        nota.setSincronizado(false);
                                        notaDao.update(nota);
                                        mostrarMensaje("Datos guardados localmente");
                                    } finally {
                                        isLoading.postValue(false);
                                    }
                                });
                            });
                } else {
                    // Offline, the note stays flagged as unsynced so a later sincronizarPendientes
                    // picks it up.
                    nota.setSincronizado(false);
                    notaDao.update(nota);
                    mostrarMensaje("Datos guardados localmente. Se sincronizarán cuando haya conexión");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al guardar nota", e);
                mostrarMensaje("Error al guardar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    /**
     * Deletes locally first, so the note leaves the local list even when Firebase is unreachable;
     * if the remote delete fails or there is no network, the id is queued for
     * verificarYSincronizar to resend.
     */
    public void eliminarNota(Nota nota) {
        executorService.execute(() -> {
            try {
                isLoading.postValue(true);

                // Eliminar localmente
                notaDao.delete(nota);

                // Intentar eliminar en Firebase si hay conexión
                if (hayConexion()) {
                    firebaseRef.child(nota.getId()).removeValue()
                            .addOnSuccessListener(aVoid -> {
                                mostrarMensaje("Nota eliminada correctamente");
                                isLoading.postValue(false);
                            })
                            .addOnFailureListener(e -> {
                                eliminacionesPendientes.agregar(nota.getId());
                                mostrarMensaje("Error al sincronizar eliminación");
                                isLoading.postValue(false);
                            });
                } else {
                    eliminacionesPendientes.agregar(nota.getId());
                    mostrarMensaje("Eliminación guardada localmente");
                    isLoading.postValue(false);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error al eliminar nota", e);
                mostrarMensaje("Error al eliminar: " + e.getMessage());
                isLoading.postValue(false);
            }
        });
    }

    /**
     * Returns the DAO's observable list as is; no query is queued on the executor here.
     */
    public LiveData<List<Nota>> getAllNotas() {
        return notaDao.getAllNotas();
    }

    /**
     * Connectivity is checked on the caller's thread before anything is queued. isSincronizando is
     * cleared when nothing is pending, on the first failed write, or after the last successful
     * one.
     */
    public void sincronizarPendientes() {
        if (!hayConexion()) {
            mostrarMensaje("No hay conexión para sincronizar");
            return;
        }

        executorService.execute(() -> {
            try {
                isSincronizando.postValue(true);
                List<Nota> noSincronizadas = notaDao.getNotasNoSincronizadas();

                if (noSincronizadas.isEmpty()) {
                    isSincronizando.postValue(false);
                    return;
                }

                final int total = noSincronizadas.size();
                // One-element array so the lambdas can count successes; it changes only on the
                // executor thread. Example: with 3 pending notes, the third successful update
                // brings completados[0] to 3, equal to total, so the completion toast appears
                // once.
                final int[] completados = {0};

                for (Nota nota : noSincronizadas) {
                    firebaseRef.child(nota.getId()).setValue(nota)
                            .addOnSuccessListener(aVoid -> {
                                executorService.execute(() -> {
                                    try {
                                        nota.setSincronizado(true);
                                        notaDao.update(nota);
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
                                Log.e(TAG, "Error sincronizando nota: " + nota.getId(), e);
                                // A failed write clears the flag at once; the note keeps
                                // sincronizado false and is retried on the next call.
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
     * Reads the whole notas node once and inserts each child locally marked as synced. Ids in
     * eliminacionesPendientes are skipped, so a note deleted offline is not restored before its
     * deletion reaches Firebase.
     */
    public void cargarDatosDeFirebase() {
        if (!hayConexion()) return;

        isLoading.postValue(true);
        firebaseRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The snapshot is processed on the executor; isLoading is cleared in finally even
                // if an insert throws and ends the loop early.
                executorService.execute(() -> {
                    try {
                        for (DataSnapshot ds : snapshot.getChildren()) {
                            Nota nota = ds.getValue(Nota.class);
                            if (nota != null && !eliminacionesPendientes.contiene(nota.getId())) {
                                nota.setSincronizado(true);
                                notaDao.insert(nota);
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
     * Pending deletions are sent before unsynced notes are checked. The nested
     * sincronizarPendientes call only queues another task, which runs after this one returns.
     */
    public void verificarYSincronizar() {
        if (hayConexion()) {
            executorService.execute(() -> {
                try {
                    eliminacionesPendientes.enviar(firebaseRef);
                    List<Nota> noSincronizadas = notaDao.getNotasNoSincronizadas();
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
     * A network that is still connecting counts as available; a null ConnectivityManager or any
     * other exception is treated as offline.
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
     * Callable from any thread, because the toast itself is always created on the main looper.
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
