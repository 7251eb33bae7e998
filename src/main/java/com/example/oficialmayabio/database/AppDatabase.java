/*
 * Provides one process-wide Room database over the fourteen entity tables listed below and hands
 * out a DAO for each. Callers go through getInstance, which builds the database on first use and
 * then returns the cached object. destroyInstance clears that cache, so the next getInstance call
 * builds a fresh one. Construction errors are logged and rethrown unchecked, so a failed build
 * leaves the cache empty and a later call tries again.
 */
package com.example.oficialmayabio.database;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.example.oficialmayabio.dao.ActividadDao;
import com.example.oficialmayabio.dao.CosechaDao;
import com.example.oficialmayabio.dao.CultivoDao;
import com.example.oficialmayabio.dao.EnvioDao;
import com.example.oficialmayabio.dao.InsumoDao;
import com.example.oficialmayabio.dao.InventarioDao;
import com.example.oficialmayabio.dao.NotaDao;
import com.example.oficialmayabio.dao.ParcelaDao;
import com.example.oficialmayabio.dao.PedidoDao;
import com.example.oficialmayabio.dao.PersonalDao;
import com.example.oficialmayabio.dao.ResumenAnualDao;
import com.example.oficialmayabio.dao.SemillaDao;
import com.example.oficialmayabio.dao.SiembraDao;
import com.example.oficialmayabio.dao.VentaDao;
import com.example.oficialmayabio.models.Actividad;
import com.example.oficialmayabio.models.Cosecha;
import com.example.oficialmayabio.models.Cultivo;
import com.example.oficialmayabio.models.Envio;
import com.example.oficialmayabio.models.Insumo;
import com.example.oficialmayabio.models.Inventario;
import com.example.oficialmayabio.models.Nota;
import com.example.oficialmayabio.models.Parcela;
import com.example.oficialmayabio.models.Pedido;
import com.example.oficialmayabio.models.Personal;
import com.example.oficialmayabio.models.ResumenAnual;
import com.example.oficialmayabio.models.Semilla;
import com.example.oficialmayabio.models.Siembra;
import com.example.oficialmayabio.models.Venta;

/**
 * Each entity class here becomes a table. Changing any entity's fields or this list requires
 * raising version, and with the destructive fallback below that drops the existing rows on
 * devices. exportSchema false means no schema file is written at build time.
 */
@Database(entities = {Actividad.class, Cosecha.class, Cultivo.class, Envio.class, Insumo.class,
        Inventario.class, Nota.class, Parcela.class, Pedido.class, Personal.class,
        ResumenAnual.class, Semilla.class, Siembra.class, Venta.class},
        version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    // volatile together with the synchronized getInstance lets a reader on another thread see the
    // fully built instance once it is assigned.
    private static volatile AppDatabase instance;
    private static final String DB_NAME = "mayabio_db";
    private static final String TAG = "AppDatabase";

    // DAOs
    public abstract ActividadDao actividadDao();
    // Room generates the implementing subclass at build time, and each accessor returns the DAO
    // bound to this database.
    public abstract CosechaDao cosechaDao();
    public abstract CultivoDao cultivoDao();
    public abstract EnvioDao envioDao();
    public abstract InsumoDao insumoDao();
    public abstract InventarioDao inventarioDao();
    public abstract PersonalDao personalDao();
    public abstract SemillaDao semillaDao();
    public abstract ParcelaDao parcelaDao();
    public abstract ResumenAnualDao resumenAnualDao();
    public abstract SiembraDao siembraDao();
    public abstract NotaDao notaDao();
    public abstract PedidoDao pedidoDao();
    public abstract VentaDao ventaDao();

    // Singleton thread-safe
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            try {
                // Passing the application context keeps the singleton from holding an Activity.
                // build() does not open the file; Room opens it on the first query, so the
                // onCreate and onOpen logs come after the success log below.
                instance = Room.databaseBuilder(context.getApplicationContext(),
                        AppDatabase.class, DB_NAME)
                        .fallbackToDestructiveMigration() // Recrea la BD en cada cambio de esquema
                .allowMainThreadQueries()
                        .addCallback(new RoomDatabase.Callback() {
                            // onCreate runs only when the database file is first created, not on
                            // later launches, while onOpen runs each time the file is opened.
                            @Override
                            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                                super.onCreate(db);
                                Log.d(TAG, "Base de datos creada");
                            }

                            @Override
                            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                                super.onOpen(db);
                                Log.d(TAG, "Base de datos abierta");
                            }
                        })
                        .build();
                Log.d(TAG, "Base de datos inicializada correctamente");
            } catch (Exception e) {
                Log.e(TAG, "Error al crear la base de datos", e);
                // instance is still null at this point, so the next call retries the build.
                throw new RuntimeException("Error al inicializar la base de datos", e);
            }
        }
        return instance;
    }

    // Descarta la instancia actual; la siguiente llamada a getInstance crea una nueva
    public static void destroyInstance() {
        instance = null;
    }
}
