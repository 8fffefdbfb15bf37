/*
 * Tracks browsing history in memory, with only part of it in the "history" table at any moment.
 * addHistory puts a new entry at the front of historyList and also into pendingHistory. Once 20
 * entries are pending, flushPending inserts them and gives each its row id. removeHistory and
 * clearHistory drop entries from both lists and from the table, and updateHistoryName renames
 * stored rows and the cached entry. The Observable methods work on the io scheduler when
 * subscribed, while direct calls to clearHistory and flushPending run on the caller's thread.
 */
package videodownload.player.free.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import videodownload.player.free.entity.History;

/**
 * History is cached in static copy-on-write lists, newest first. New entries are buffered in
 * pendingHistory and written to the database in batches.
 */
public class HistoryService {

    private static String tag = "HistoryService";

    /**
     * Null until loadHistory or addHistory has been subscribed. findHistory and containsUrl
     * iterate it directly, so one of those must run first.
     */
    public static List<History> historyList;
    /**
     * Holds the entries of historyList not yet written to the table. Their ids stay whatever the
     * caller set until flushPending stores the row id.
     */
    private static List<History> pendingHistory;


    /**
     * 加载历史纪录
     *
     * @param context 上下文
     * @return Observable
     */
    public static Observable<List<History>> loadHistory(final Context context) {
        Observable<List<History>> observable = null;

        try {
            observable = Observable.create(new ObservableOnSubscribe<List<History>>() {
                        @Override
                        public void subscribe(ObservableEmitter<List<History>> emitter) {
                            // Only a subscription that finds the list null reads the table. Each
                            // subscription emits the shared list object itself, so later changes
                            // show up in lists already handed out.
                            if (historyList == null) {
                                historyList = new CopyOnWriteArrayList<>();

                                loadFromDatabase(context);
                            }

                            emitter.onNext(historyList);
                        }
                    }

            ).subscribeOn(Schedulers.io());

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return observable;
    }

    public static History findHistory(String url) {
        Log.e(tag, "getHistory: " );
        // The list is newest first, so if a url repeats, the newest entry is returned. Matching
        // uses exact String.equals.
        for (History history : historyList) {
            if (history.getUrl().equals(url)) {
                return history;
            }
        }

        return null;
    }


    public static Observable<String> updateHistoryName(final String url, final String name, final Context context) {

        Observable<String> observable = null;

        // Returns null instead of an Observable when the cached entry for this url already has the
        // same name, so callers must null-check before subscribing. For example, a cached name
        // "News" with new name "News" gives null, while a null cached name always goes ahead.
        if (findHistory(url) != null && findHistory(url).getName() != null) {
            if (findHistory(url).getName().equals(name)) {
                return null;
            }
        }



        try {
            observable = Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                    DatabaseManager.initialize(BrowserDbHelper.getInstance(context));
                    SQLiteDatabase database = DatabaseManager.getInstance().getDatabase(context, "browser");
                    ContentValues values = new ContentValues();
                    values.put("url", url);
                    values.put("name", name);
                    // Only rows already flushed to the database can match; a still-pending entry
                    // is renamed in place below and written with the new name when flushed.
                    database.update("history", values, "url = ?", new String[]{url});
                    DatabaseManager.getInstance().closeDatabase();

                    // Only the first cached entry with this url is renamed. addHistory keeps urls
                    // unique among the entries it adds.
                    for (int i = 0; i < historyList.size(); i++) {
                        if (historyList.get(i).getUrl().equals(url)) {
                            historyList.get(i).setName(name);
                            break;
                        }
                    }
                    emitter.onNext("");
                }

            }).subscribeOn(Schedulers.io());

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return observable;
    }

    /**
     * 添加历史纪录
     *
     * @param context 上下文
     * @param history 历史纪录
     * @return Observable
     */
    public static Observable<String> addHistory(final Context context, final History history) {


        Observable<String> observable = null;


        try {
            observable = Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                            if (historyList == null) {
                                historyList = new CopyOnWriteArrayList<>();

                                loadFromDatabase(context);
                            }

                            if (pendingHistory == null) {
                                pendingHistory = new CopyOnWriteArrayList<>();
                            }

                            // A url already in the cache is ignored and emits "", so revisiting a
                            // page neither moves it to the front nor stores it again.
                            if (containsUrl(history.getUrl())) {
                                emitter.onNext("");
                                return;
                            }

                            // Inserting at index 0 keeps the list newest first, the same order
                            // loadFromDatabase gets by sorting on descending id.
                            historyList.add(0, history);
                            pendingHistory.add(history);
                            // The 20th pending entry triggers a flush of all of them on this io
                            // thread. After a full flush pendingHistory is empty and counting
                            // starts again.
                            if (pendingHistory.size() >= 20) {
                                flushPending(context);
                            }

                            emitter.onNext("");
                        }
                    }

            ).subscribeOn(Schedulers.io());

        } catch (Throwable e) {
            e.printStackTrace();
        }


        return observable;

    }

    /**
     * 删除历史纪录
     *
     * @param context 上下文
     * @param history 历史纪录
     * @return Observable
     */
    public static Observable<String> removeHistory(final Context context, final History history) {

        Observable<String> observable = null;


        try {
            observable = Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> emitter) {
                            // An id of -1 marks an entry with no row to delete. Entries written by
                            // flushPending carry their row id, so they are deleted from the table.
                            if (history.getId() != -1) {
                                DatabaseManager.initialize(BrowserDbHelper.getInstance(context));
                                DatabaseManager.getInstance().getDatabase(context, "browser").delete("history", "id=?", new String[]{String.valueOf(history.getId())});
                                DatabaseManager.getInstance().closeDatabase();
                            }

                            if (historyList != null) {
                                // Both lists use List.remove(Object), which drops the first
                                // element equal to the given entry by History.equals.
                                historyList.remove(history);
                            }

                            if (pendingHistory != null) {
                                pendingHistory.remove(history);
                            }
                            emitter.onNext("");
                        }
                    }

            ).subscribeOn(Schedulers.io());

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return observable;

    }

    public static void clearHistory(final Context context) {

        try {
            DatabaseManager.initialize(BrowserDbHelper.getInstance(context));
            // Runs synchronously on the calling thread, and the returned count of deleted rows is
            // only logged. Pending entries are cleared too, so none of them reach the table later.
            int i = DatabaseManager.getInstance().getDatabase(context, "browser").delete("history", null, null);
            if (historyList != null) {
                historyList.clear();
            }
            if (pendingHistory != null) {
                pendingHistory.clear();
            }



            Log.e("tag", "subscribe: "+i );
            DatabaseManager.getInstance().closeDatabase();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public static void flushPending(final Context context) {
        if (pendingHistory == null) {
            return;
        }
        try {
            DatabaseManager.initialize(BrowserDbHelper.getInstance(context));
            SQLiteDatabase database = DatabaseManager.getInstance().getDatabase(context, "browser");

            // Only url and name are written for each entry. An entry leaves the pending list only
            // after its insert, so if an insert throws, the loop stops and that entry and the rest
            // stay pending for the next flush.
            for (int i = 0; i < pendingHistory.size(); i++) {

                int id = 0;
                History h = pendingHistory.get(i);

                ContentValues values = new ContentValues();
                values.put("url", h.getUrl());
                values.put("name", h.getName());

                database.insert("history", null, values);
                String sql = "select last_insert_rowid() from history";
                Cursor cursor = database.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(0);
                }
                cursor.close();
                // Trace with pending [a, b]: a is inserted and removed, i goes to -1 and then 0,
                // so b is read at index 0. b is then inserted and removed, and the loop ends at
                // size 0.
                pendingHistory.remove(h);
                // the next entry moved to the removed one's position
                i--;
                // Storing the row id here lets removeHistory delete this entry's row later.
                h.setId(id);
            }
            DatabaseManager.getInstance().closeDatabase();
        } catch (Throwable e) {
            e.printStackTrace();
        }


    }

    public static boolean containsUrl(String url) {
        // The size is read once before the loop. Null entries and entries with a null url are
        // skipped rather than compared.
        int historyListSize = historyList.size();

        for (int i = 0; i < historyListSize; i++) {
            if (historyList.get(i) != null && historyList.get(i).getUrl() != null && historyList.get(i).getUrl().equals(url)) {
                return true;
            }

        }

        return false;
    }

    /**
     * Fills the existing historyList, newest first, so the caller must create it first. Errors are
     * only printed, which can leave the list partly filled.
     */
    private static void loadFromDatabase(final Context context) {
        try {

            DatabaseManager.initialize(BrowserDbHelper.getInstance(context));

            SQLiteDatabase database = DatabaseManager.getInstance().getDatabase(context, "browser");

            // Sorting by descending AUTOINCREMENT id puts the most recently inserted row first.
            Cursor cursor = database.query("history", null, null, null, null, null, "id DESC");

            int idIndex = cursor.getColumnIndex("id");
            int urlIndex = cursor.getColumnIndex("url");
            int iconIndex = cursor.getColumnIndex("iconResId");
            int nameIndex = cursor.getColumnIndex("name");

            while (cursor.moveToNext()) {
                // The constructor takes id, icon, name and url in that order, and the icon column
                // is read as a string.
                History history = new History(cursor.getInt(idIndex), cursor.getString(iconIndex), cursor.getString(nameIndex), cursor.getString(urlIndex));
                historyList.add(history);
            }
            DatabaseManager.getInstance().closeDatabase();
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
