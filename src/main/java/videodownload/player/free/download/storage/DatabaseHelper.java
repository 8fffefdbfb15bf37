/*
 * Opens the app's SQLite database named videodownloader. On first creation it makes the
 * downloadinfo table, with one row per download task; every column except the autoincrement id is
 * stored as VARCHAR text.
 */
package videodownload.player.free.download.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static SQLiteDatabase.CursorFactory cursorFactory;

    public DatabaseHelper(Context context) {
        // Passes the static cursorFactory, which this class never assigns, so it is null and
        // SQLite's default cursors are used.
        this(context, "videodownloader", cursorFactory, 10031);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS downloadinfo (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , userID VARCHAR, taskID VARCHAR, url VARCHAR, domain VARCHAR, filePath VARCHAR, fileName VARCHAR, fileSize VARCHAR, downLoadSize VARCHAR )");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
