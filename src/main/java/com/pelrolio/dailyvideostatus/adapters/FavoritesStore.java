/*
 * Keeps favorite videos in the SQLite table video_fav of the database "video_db", one row per add
 * call with id, title, thumb, url and category. Each method gets the database from the helper
 * again and stores it in db. The queries share the cursor field and close it before returning. add
 * does no duplicate check, so the same video can be stored more than once; remove clears every
 * copy, and isFavorite reports true if any copy exists.
 */
package com.pelrolio.dailyvideostatus.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrolio.dailyvideostatus.model.VideoItem;

import java.util.ArrayList;

public class FavoritesStore {
    private SQLiteDatabase db;
    private FavoritesDbHelper helper;
    private Cursor cursor;

    public FavoritesStore(Context context) {
        helper = new FavoritesDbHelper(context);
    }


    /**
     * Version 1 schema; because onUpgrade drops and recreates the table, raising the version
     * number deletes every stored favorite.
     */
    private static class FavoritesDbHelper extends SQLiteOpenHelper {
        FavoritesDbHelper(Context context) {
            super(context, "video_db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table video_fav " +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "_video_id VARCHAR(255)," +
                    "_video_title VARCHAR(255)," +
                    "_video_thumb VARCHAR(255)," +
                    "_video_url VARCHAR(255)," +
                    "_video_category VARCHAR(255))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS video_fav");
            onCreate(db);
        }
    }

    /**
     * Adding the same id twice gives two rows with different _id values, and getFavorites then
     * returns both.
     */
    public void add(String id, String title,String thumb, String url,String category) {
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_video_id", id);
        values.put("_video_title", title);
        values.put("_video_thumb",thumb);
        values.put("_video_url", url);
        values.put("_video_category", category);
        db.insert("video_fav", null, values);
    }

    public void remove(String id) {
        db = helper.getWritableDatabase();
        // This removes every row whose id matches exactly, including duplicates.
        db.delete("video_fav", "_video_id=?", new String[]{id});
    }

    /**
     * No ORDER BY is given, so the order of the list is not fixed by this query; an empty table
     * gives an empty list.
     */
    public ArrayList<VideoItem> getFavorites() {
        ArrayList<VideoItem> videoPojo = new ArrayList<>();
        db = helper.getReadableDatabase();
        cursor = db.query("video_fav",
                new String[]{"_video_id", "_video_title","_video_thumb", "_video_url", "_video_category"},
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            // The five columns are passed to VideoItem in the same order the query lists them: id,
            // title, thumb, url, category.
            videoPojo.add(new VideoItem(
                    cursor.getString(cursor.getColumnIndex("_video_id")),
                    cursor.getString(cursor.getColumnIndex("_video_title")),
                    cursor.getString(cursor.getColumnIndex("_video_thumb")),
                    cursor.getString(cursor.getColumnIndex("_video_url")),
                    cursor.getString(cursor.getColumnIndex("_video_category"))));
        }
        cursor.close();
        return videoPojo;
    }

    /**
     * Reads every stored id and compares each in Java instead of filtering in SQL, stopping at the
     * first match. A null id argument never equals a non-null stored value, so it returns false.
     */
    public boolean isFavorite(String id) {
        boolean found = false;
        db = helper.getReadableDatabase();
        cursor =
                db.query("video_fav", new String[]{"_video_id"}, null, null, null, null, null);

        while (cursor.moveToNext()) {
            // The ids must be equal, so "12" is no favorite when only "123" is stored. A null
            // stored id would throw here.
            if (cursor.getString(cursor.getColumnIndex("_video_id")).equals(id)) {
                found = true;
                break;
            }
        }
        cursor.close();
        return found;
    }
}
