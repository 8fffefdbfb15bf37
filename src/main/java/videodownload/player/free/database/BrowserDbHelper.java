/*
 * Creates the "browser" SQLite database through one shared SQLiteOpenHelper. When the helper
 * creates the database it builds the bookmark, download and history tables and seeds six default
 * site bookmarks. DatabaseManager goes through this helper only when the database file does not
 * exist yet.
 */
package videodownload.player.free.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import videodownload.player.free.R;
import videodownload.player.free.entity.Bookmark;

public class BrowserDbHelper extends SQLiteOpenHelper {
    /**
     * Set by the first getInstance call, so the helper keeps the context passed then and ignores
     * the context of any later call.
     */
    private static BrowserDbHelper instance;

    private BrowserDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static BrowserDbHelper getInstance(Context context) {
        if (instance == null) {
            // The name "browser" matches the file name DatabaseManager looks for on disk.
            instance = new BrowserDbHelper(context, "browser", null, 10031);
        }

        return instance;
    }

    /**
     * Runs only when the helper itself creates the database file, so these tables and default
     * bookmarks appear once per fresh database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create bookmark table
        db.execSQL("CREATE TABLE IF NOT EXISTS bookmark(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` varchar(100), `link` varchar(500), `iconResId` int(50))");

        // create download table
        db.execSQL("CREATE TABLE IF NOT EXISTS download(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `url` varchar(200), `fileName` varchar(100), `fileSize` int(50), `downloadedSize` int(50), `status` int(2))");

        // create history table
        db.execSQL("CREATE TABLE IF NOT EXISTS history(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `url` varchar(200), `name` varchar(100),`iconResId` varchar(100))");

        // The -1 ids are never written. Only name, link and icon are inserted, so on a fresh table
        // AUTOINCREMENT gives ids 1 to 6 in list order.
        List<Bookmark> bookmarkList = new ArrayList<>();
        bookmarkList.add(new Bookmark(-1, R.drawable.fb_nor, "Facebook", "https://m.facebook.com"));
        bookmarkList.add(new Bookmark(-1, R.drawable.ins_nor, "Instagram", "https://www.instagram.com"));
        bookmarkList.add(new Bookmark(-1, R.drawable.vimeo_nor, "vimeo", "https://vimeo.com"));
        bookmarkList.add(new Bookmark(-1, R.drawable.dmotion_nor, "Dailymotion", "https://www.dailymotion.com"));
        bookmarkList.add(new Bookmark(-1, R.drawable.liveleak_nor, "Liveleak", "https://www.liveleak.com"));
        bookmarkList.add(new Bookmark(-1, R.drawable.tubidy_nor, "Tubidy", "https://tubidy.mobi/"));

        for (int i = 0; i < bookmarkList.size(); i++) {
            Bookmark bmk = bookmarkList.get(i);
            ContentValues values = new ContentValues();
            values.put("name", bmk.getName());
            values.put("link", bmk.getLink());
            values.put("iconResId", bmk.getIconResId());
            db.insert("bookmark", null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
