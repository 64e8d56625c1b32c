/*
 * SQLite helper storing favorite anime locations and per-episode watch counts, with purchases and
 * offline_videos tables also in the schema. Each public method opens its own database handle, does
 * one piece of work and closes it. Favorites are kept only as location strings and are turned back
 * into products through AppState.animeByLocation, so that map must be filled first. Watch counts
 * are stored as text and parsed when incremented.
 */
package com.ralvano.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvano.app.common.AppState;
import com.ralvano.app.bean.AnimeProduct;
import com.ralvano.app.bean.WatchedEpisode;

import java.util.ArrayList;
import java.util.Collections;

public class AppDatabase extends SQLiteOpenHelper {
    public AppDatabase(Context context) {
        // Schema version 3: opening an older file runs onUpgrade, a newer one runs onDowngrade.
        super(context, "watchanime_v2.db", null, 3);
    }

    /**
     * Adds one to the stored count, parsing it as a long: "4" becomes "5"; a non-numeric count
     * throws NumberFormatException. Also refreshes LAST_UPDATED and returns the number of rows
     * changed.
     */
    private int updateWatchCount(WatchedEpisode watchedEpisode) {
        SQLiteDatabase db = getWritableDatabase();
        long newWatchCount = Long.parseLong(watchedEpisode.getWatchCount()) + 1;
        ContentValues values = new ContentValues();
        values.put("LAST_UPDATED", String.valueOf(System.currentTimeMillis()));
        values.put("WATCH_COUNT", String.valueOf(newWatchCount));
        int result = db.update("watched_list", values, "ANIME_PATH = ? AND EPISODE_NAME = ? ", new String[]{watchedEpisode.getAnimePath(), watchedEpisode.getEpisodeName()});
        if (db != null) {
            db.close();
        }
        return result;
    }

    /**
     * Writes all four columns as taken from the object.
     */
    private void insertWatched(WatchedEpisode we) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ANIME_PATH", we.getAnimePath());
        values.put("EPISODE_NAME", we.getEpisodeName());
        values.put("LAST_UPDATED", we.getLastUpdated());
        values.put("WATCH_COUNT", we.getWatchCount());
        db.insert("watched_list", null, values);
        if (db != null) {
            db.close();
        }
    }

    /**
     * Reads every row, keeps only locations present in AppState.animeByLocation, then reverses the
     * list, so the last row read comes first. Locations with no loaded product are skipped, not
     * returned as null.
     */
    public ArrayList<AnimeProduct> getFavorites() {
        ArrayList<AnimeProduct> result = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM myfavorites", null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String location = cursor.getString(cursor.getColumnIndex("location"));
                if (!(AppState.animeByLocation == null || !AppState.animeByLocation.containsKey(location))) {
                    result.add(AppState.animeByLocation.get(location));
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        Collections.reverse(result);
        if (db != null) {
            db.close();
        }
        return result;
    }

    /**
     * No duplicate check: adding the same location twice stores two rows, and removeFavorite then
     * deletes both.
     */
    public void addFavorite(String location) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("location", location);
        db.insert("myfavorites", null, values);
        if (db != null) {
            db.close();
        }
    }

    /**
     * Lookup and write use separate handles: a missing row is inserted fresh, an existing one has
     * its count raised by one.
     */
    public void recordWatch(String animePath, String episodeName) {
        WatchedEpisode we = findWatched(animePath, episodeName);
        if (we == null) {
            insertWatched(new WatchedEpisode(animePath, episodeName));
        } else {
            updateWatchCount(we);
        }
    }

    /**
     * Returns the first matching row as an object, or null when nothing matches.
     */
    public WatchedEpisode findWatched(String animePath, String episodeName) {
        WatchedEpisode result = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("watched_list", new String[]{"ANIME_PATH", "EPISODE_NAME", "LAST_UPDATED", "WATCH_COUNT"}, "ANIME_PATH = ? AND EPISODE_NAME = ? ", new String[]{animePath, episodeName}, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                result = new WatchedEpisode(cursor.getString(cursor.getColumnIndex("ANIME_PATH")), cursor.getString(cursor.getColumnIndex("EPISODE_NAME")), cursor.getString(cursor.getColumnIndex("LAST_UPDATED")), cursor.getString(cursor.getColumnIndex("WATCH_COUNT")));
                if (db != null) {
                    db.close();
                }
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
        return result;
    }

    /**
     * Deletes every row with this location; nothing happens if there is none.
     */
    public void removeFavorite(String location) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("myfavorites", "location = ?", new String[]{location});
        if (db != null) {
            db.close();
        }
    }

    /**
     * True when at least one row matches, and also when the query gives no cursor. String.valueOf
     * turns a null location into the text "null" for the query.
     */
    public boolean isFavorite(String location) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("Select * from myfavorites where location = ?", new String[]{String.valueOf(location)});
        if (cursor == null || cursor.getCount() > 0) {
            if (cursor != null) {
                cursor.close();
            }
            if (db == null) {
                return true;
            }
            db.close();
            return true;
        }
        cursor.close();
        if (db != null) {
            db.close();
        }
        return false;
    }

    /**
     * Runs only for a new file and creates all four tables at the current schema, so onUpgrade is
     * not needed afterwards.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE myfavorites (_id INTEGER PRIMARY KEY,location TEXT )");
        db.execSQL("CREATE TABLE watched_list (_id INTEGER PRIMARY KEY,ANIME_PATH TEXT,EPISODE_NAME TEXT,WATCH_COUNT TEXT,LAST_UPDATED TEXT )");
        db.execSQL("create table purchases(receipt_id text primary key not null, user_id text not null, status text not null );");
        db.execSQL("create table offline_videos(key text primary key not null, name text not null, access_file text not null, download_status text not null, local_location text not null, email text not null, cost text not null, purchase_date text not null );");
    }

    /**
     * Delegates to onUpgrade; with oldVersion 3 or more neither step runs, so a downgrade leaves
     * the tables as they are.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Each step adds a table that older files lack: from version 1 both purchases and
     * offline_videos are created, from version 2 only offline_videos.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            db.execSQL("create table purchases(receipt_id text primary key not null, user_id text not null, status text not null );");
        }
        if (oldVersion < 3) {
            db.execSQL("create table offline_videos(key text primary key not null, name text not null, access_file text not null, download_status text not null, local_location text not null, email text not null, cost text not null, purchase_date text not null );");
        }
    }
}
