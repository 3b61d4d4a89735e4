/*
 * Keeps three SQLite tables of the same shape behind one static database handle, which open sets
 * and every getter and setter uses. Each public get and set pair only names its table, and the
 * private read and write do the work. The column order fixed in onCreate is therefore what read's
 * column indexes rely on. open must run first, or the handle is null and any read or write throws.
 */
package zalravo.in.rguhs.utilities;

import zalravo.in.rguhs.models.LatestNewsModel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The SQLite cache of the last lists read from the site: the latest news of the notifications
 * page, the exam notifications page and the home tab's notifications. Each set replaces its list;
 * each get returns it in the order it was set, empty before the first set.
 */
public class MySqlite extends SQLiteOpenHelper {
    private static final String LATEST_NEWS = "latest_news";
    private static final String NOTIFICATIONS = "notifications";
    private static final String EXAM_NOTIFICATIONS = "exam_notifications";
    /**
     * Shared by all callers; each call to open replaces it with a handle from a new helper.
     */
    private static SQLiteDatabase database;

    private MySqlite(Context context) {
        // onCreate runs only when rguhs.db does not exist yet; a raised version number goes to
        // onUpgrade instead.
        super(context, "rguhs.db", null, 1);
    }

    /**
     * Opens the cache. The app calls it at start, before any screen that reads or writes it.
     */
    public static void open(Context context) {
        // The application context keeps the helper from holding on to the activity that called
        // open.
        database = new MySqlite(context.getApplicationContext()).getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns are title, url and image_url in that order, and read takes them back by index 0,
        // 1 and 2.
        db.execSQL("CREATE TABLE " + LATEST_NEWS + " (title TEXT, url TEXT, image_url TEXT)");
        db.execSQL("CREATE TABLE " + NOTIFICATIONS + " (title TEXT, url TEXT, image_url TEXT)");
        db.execSQL("CREATE TABLE " + EXAM_NOTIFICATIONS + " (title TEXT, url TEXT, image_url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static ArrayList<LatestNewsModel> getLatestNews() {
        return read(LATEST_NEWS);
    }

    public static void setLatestNews(ArrayList<LatestNewsModel> latestNewsModels) {
        write(LATEST_NEWS, latestNewsModels);
    }

    public static ArrayList<LatestNewsModel> getNotifications() {
        return read(NOTIFICATIONS);
    }

    public static void setNotifications(ArrayList<LatestNewsModel> latestNewsModels) {
        write(NOTIFICATIONS, latestNewsModels);
    }

    public static ArrayList<LatestNewsModel> getExamNotifications() {
        return read(EXAM_NOTIFICATIONS);
    }

    public static void setExamNotifications(ArrayList<LatestNewsModel> latestNewsModels) {
        write(EXAM_NOTIFICATIONS, latestNewsModels);
    }

    private static ArrayList<LatestNewsModel> read(String table) {
        ArrayList<LatestNewsModel> latestNewsModels = new ArrayList<>();
        // Ordering by rowid returns rows in insertion order. That is list order, because write
        // empties the table and then inserts from the first element on. The cursor is closed by
        // try-with-resources.
        try (Cursor cursor = database.query(table, null, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                LatestNewsModel latestNewsModel = new LatestNewsModel();
                latestNewsModel.setTitle(cursor.getString(0));
                latestNewsModel.setUrl(cursor.getString(1));
                latestNewsModel.setImageUrl(cursor.getString(2));
                latestNewsModels.add(latestNewsModel);
            }
        }
        return latestNewsModels;
    }

    private static void write(String table, ArrayList<LatestNewsModel> latestNewsModels) {
        // The delete and the inserts commit together. If anything throws before
        // setTransactionSuccessful, such as a null list reaching the loop, endTransaction rolls
        // back and the previous rows stay. An empty list commits an empty table.
        database.beginTransaction();
        try {
            database.delete(table, null, null);
            for (LatestNewsModel latestNewsModel : latestNewsModels) {
                ContentValues values = new ContentValues();
                values.put("title", latestNewsModel.getTitle());
                values.put("url", latestNewsModel.getUrl());
                values.put("image_url", latestNewsModel.getImageUrl());
                database.insert(table, null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
