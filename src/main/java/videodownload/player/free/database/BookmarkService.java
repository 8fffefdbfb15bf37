/*
 * Keeps the browser's bookmarks in a static in-memory list mirrored from the "bookmark" table of
 * the "browser" database. Each method that returns an Observable does its work on the io scheduler
 * only when subscribed. That work gets the shared connection from DatabaseManager after
 * initializing it with the BrowserDbHelper singleton. loadBookmarks fills the list once and later
 * subscriptions reuse it. addBookmark and removeBookmark change both the table and the list,
 * updateBookmark rewrites a row, and containsLink only reads the list.
 */
package videodownload.player.free.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import videodownload.player.free.R;
import videodownload.player.free.entity.Bookmark;

public class BookmarkService {

    /**
     * null until the first load or add; containsLink reports false until then.
     */
    public static ArrayList<Bookmark> bookmarks;

    /**
     * 加载书签
     *
     * @param context 上下文
     * @return Observable
     */
    public static Observable<ArrayList<Bookmark>> loadBookmarks(final Context context) {

        // The body runs on each subscription. Only a subscription that finds the list null reads
        // the table; later ones emit the cached list without touching the database.
        return Observable.create(new ObservableOnSubscribe<ArrayList<Bookmark>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<Bookmark>> emitter) throws Exception {

                if (BookmarkService.bookmarks == null) {
                    BookmarkService.bookmarks = new ArrayList<>();

                    DatabaseManager.initialize(BrowserDbHelper.getInstance(context));

                    SQLiteDatabase database = DatabaseManager.getInstance().getDatabase(context, "browser");

                    // Reads every row with no ordering clause. Columns are looked up by name, and
                    // each row becomes a Bookmark built from id, icon resource, name and link, in
                    // that argument order.
                    Cursor cursor = database.query("bookmark", null, null, null, null, null, null);
                    int idIndex = cursor.getColumnIndex("id");
                    int nameIndex = cursor.getColumnIndex("name");
                    int linkIndex = cursor.getColumnIndex("link");
                    int iconIndex = cursor.getColumnIndex("iconResId");

                    while (cursor.moveToNext()) {
                        Bookmark bookmark = new Bookmark(cursor.getInt(idIndex), cursor.getInt(iconIndex), cursor.getString(nameIndex), cursor.getString(linkIndex));
                        BookmarkService.bookmarks.add(bookmark);
                    }
                    cursor.close();
                    DatabaseManager.getInstance().closeDatabase();
                }

                // One item is emitted, the shared list itself, so later adds and removes are
                // visible to anyone still holding it. addBookmark relies on this single item
                // through blockingFirst.
                emitter.onNext(BookmarkService.bookmarks);
            }
        }).subscribeOn(Schedulers.io());
    }


    /**
     * 添加书签
     *
     * @param context  上下文
     * @param bookmark 书签
     * @return Observable
     */
    public static Observable<String> addBookmark(final Context context, final Bookmark bookmark) {

        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Adding before any load reads the stored bookmarks first, so containsLink sees them
                // all and a later load still lists them.
                if (BookmarkService.bookmarks == null) {
                    // Runs the load on this io thread and waits for it, since blockingFirst blocks
                    // until the first list is emitted.
                    loadBookmarks(context).blockingFirst();
                }

                if (containsLink(bookmark.getLink())) {
                    emitter.onNext("");
                    return;
                }

                // id stays 0 unless the rowid query below returns a row, and 0 is then reported as
                // a failed add.
                int id = 0;
                DatabaseManager.initialize(BrowserDbHelper.getInstance(context));

                SQLiteDatabase database = DatabaseManager.getInstance().getDatabase(context, "browser");

                ContentValues values = new ContentValues();
                values.put("name", bookmark.getName());
                values.put("link", bookmark.getLink());
                values.put("iconResId", bookmark.getIconResId());

                database.insert("bookmark", null, values);
                // last_insert_rowid() gives the rowid of the latest insert on this connection.
                // Selecting it "from bookmark" repeats that value once per table row, and only the
                // first row is read.
                String sql = "select last_insert_rowid() from bookmark";
                Cursor cursor = database.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(0);
                }
                cursor.close();
                DatabaseManager.getInstance().closeDatabase();
                // A non-empty result carries the localized error text. Success and a duplicate
                // link both emit "".
                if (id == 0) {
                    emitter.onNext(context.getResources().getString(R.string.addbookmark_err));
                } else {
                    // The new id is set before caching, so removeBookmark and updateBookmark can
                    // later match this row by id.
                    bookmark.setId(id);
                    BookmarkService.bookmarks.add(bookmark);
                    emitter.onNext("");
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 是否有对应的链接
     *
     * @param link 链接
     * @return 是否包含
     */
    public static boolean containsLink(String link) {
        if (bookmarks == null) {
            return false;
        }
        // Only the cache is scanned, never the database. Each cached link is compared with equals,
        // so a null argument never matches.
        for (Bookmark bookmark : bookmarks) {
            if (bookmark.getLink().equals(link)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 删除书签
     *
     * @param context  上下文
     * @param bookmark 对应的书签
     * @return Observable
     */
    public static Observable<String> removeBookmark(final Context context, final Bookmark bookmark) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                DatabaseManager.initialize(BrowserDbHelper.getInstance(context));
                // The delete matches on id only. A bookmark whose id does not match a stored row
                // deletes nothing, but the list removal below still runs.
                DatabaseManager.getInstance().getDatabase(context, "browser").delete("bookmark", "id=?", new String[]{String.valueOf(bookmark.getId())});
                if (BookmarkService.bookmarks != null) {
                    // List.remove(Object) drops the first element equal to the given bookmark, as
                    // decided by Bookmark.equals.
                    BookmarkService.bookmarks.remove(bookmark);
                }
                DatabaseManager.getInstance().closeDatabase();
                emitter.onNext("");
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 更新书签
     *
     * @param context   上下文
     * @param name      书签名
     * @param bookmark 需要值类
     * @return Observable
     */
    public static Observable<String> updateBookmark(final Context context, final String name, final Bookmark bookmark) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                DatabaseManager.initialize(BrowserDbHelper.getInstance(context));
                SQLiteDatabase database = DatabaseManager.getInstance().getDatabase(context, "browser");

                ContentValues values = new ContentValues();
                // All three stored columns are overwritten with the bookmark's current values. The
                // cached list is not changed here.
                values.put("name", bookmark.getName());
                values.put("link", bookmark.getLink());
                values.put("iconResId", bookmark.getIconResId());

                // The row is matched on the bookmark's id, so other bookmarks with the same name stay
                // as they are.
                database.update("bookmark", values, "id = ?", new String[]{String.valueOf(bookmark.getId())});
                DatabaseManager.getInstance().closeDatabase();
                emitter.onNext("");
            }
        }).subscribeOn(Schedulers.io());
    }


}
