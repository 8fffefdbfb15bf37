/*
 * Hands out one SQLiteDatabase connection shared by the database services. initialize must run
 * before getInstance, which throws IllegalStateException otherwise. The services call initialize
 * before each use, and only the first call stores the instance and the helper.
 */
package videodownload.player.free.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class DatabaseManager {

    private static DatabaseManager instance;
    /**
     * Stored only by the first initialize call; helpers passed in later are ignored.
     */
    private static BrowserDbHelper dbHelper;

    private SQLiteDatabase mDatabase = null;

    public static synchronized void initialize(BrowserDbHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            dbHelper = helper;
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    /**
     * The connection is made once and then returned for every call, whatever dbName is passed. An
     * existing file is opened read-write directly, bypassing the helper's onCreate. A missing file
     * is created through the helper, which runs onCreate.
     */
    public synchronized SQLiteDatabase getDatabase(Context context, String dbName) {
        if (mDatabase == null) {
            if (databaseExists(context, dbName)) {
                mDatabase = SQLiteDatabase.openDatabase(getDatabasePath(context, dbName), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READWRITE);
                if (mDatabase != null) {
                    return mDatabase;
                }
            }

            mDatabase = dbHelper.getWritableDatabase();
        }

        return mDatabase;
    }

    // The shared database stays open
    public synchronized void closeDatabase() {
    }

    private static boolean databaseExists(Context context, String dbName) {
        return new File(getDatabasePath(context, dbName)).exists();
    }

    private static String getDatabasePath(Context context, String dbName) {
        return context.getDatabasePath(dbName).getPath();
    }
}
