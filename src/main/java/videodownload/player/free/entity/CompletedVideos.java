/*
 * Keeps finished-download rows in the shared downloadinfo table through DatabaseHelper and tags
 * each row with userID "completed", so every query here touches only those rows. Update and delete
 * find a row by that tag plus its filePath. A separate private preferences file, completedVideos,
 * holds the one-time badge flag.
 */
package videodownload.player.free.entity;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.ArrayList;

import videodownload.player.free.download.storage.DatabaseHelper;

/**
 * The records of finished downloads: rows of "downloadinfo" with userID "completed" (filePath,
 * fileName, fileSize as shown, url = source page, domain = video URL), newest first. Each call
 * closes its connection.
 */
public class CompletedVideos {
    private static final String COMPLETED = "completed";
    private final DatabaseHelper db;
    private final SharedPreferences prefs;

    public CompletedVideos(Context context) {
        // Both the helper and the preferences are built from the application context, so no
        // activity is held.
        db = new DatabaseHelper(context.getApplicationContext());
        prefs = context.getApplicationContext().getSharedPreferences("completedVideos", Context.MODE_PRIVATE);
    }

    public ArrayList<VideoEntity> getAllCompleteVideo(Context context) {
        ArrayList<VideoEntity> videos = new ArrayList<>();
        // Columns are read by index in this order (filePath, fileSize, domain, url), which is the
        // order of VideoEntity's constructor arguments.
        try (Cursor c = db.getReadableDatabase().query("downloadinfo",
                new String[]{"filePath", "fileSize", "domain", "url"}, "userID = ?",
                new String[]{COMPLETED}, null, null, "id desc")) {
            while (c.moveToNext()) {
                videos.add(new VideoEntity(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
            }
        }
        // The cursor is closed by try-with-resources before the helper closes the database.
        db.close();
        return videos;
    }

    public void addCompleteVideo(String path, String domain, String url, String size) {
        ContentValues values = new ContentValues();
        values.put("userID", COMPLETED);
        values.put("filePath", path);
        // The name is the text after the last slash; a path without a slash is kept whole, because
        // lastIndexOf gives -1 and substring starts at 0. Example: /sdcard/Video/a.mp4 gives
        // a.mp4.
        values.put("fileName", path.substring(path.lastIndexOf('/') + 1));
        values.put("domain", domain);
        values.put("url", url);
        values.put("fileSize", size);
        db.getWritableDatabase().insert("downloadinfo", null, values);
        db.close();
    }

    public void updateCompleteInfo(String oldPath, String newPath, String domain, String url, String size) {
        ContentValues values = new ContentValues();
        values.put("filePath", newPath);
        values.put("fileName", newPath.substring(newPath.lastIndexOf('/') + 1));
        values.put("domain", domain);
        values.put("url", url);
        values.put("fileSize", size);
        // Matches on the old path, so a rename must pass the previous path. If no row matches,
        // nothing changes and no error is raised.
        db.getWritableDatabase().update("downloadinfo", values, "userID = ? and filePath = ?",
                new String[]{COMPLETED, oldPath});
        db.close();
    }

    public void deleteCompleteVideo(String path) {
        // Removes every completed row with this path, including any duplicates inserted for the
        // same file.
        db.getWritableDatabase().delete("downloadinfo", "userID = ? and filePath = ?", new String[]{COMPLETED, path});
        db.close();
    }

    /** True until the completed tab has reported its count to the badge once. */
    public boolean showBadge() {
        // Defaults to true when the flag was never saved.
        return prefs.getBoolean("showBadge", true);
    }

    public void setShowBadge(boolean show) {
        prefs.edit().putBoolean("showBadge", show).apply();
    }
}
