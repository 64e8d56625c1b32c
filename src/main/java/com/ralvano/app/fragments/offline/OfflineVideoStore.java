/*
 * Keeps offline episodes in the offline_videos table through AppDatabase. Each row is found either
 * by the MD5 of its episode location (key) or by its receipt id (access_file), and download_status
 * "0" marks it pending and "1" downloaded. Every data method opens the writable database into the
 * static database field, runs one query or change, and closes the helper before returning, so no
 * connection is held between calls. getInstance creates one shared store on first use, with the
 * main activity as context.
 */
package com.ralvano.app.fragments.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralvano.app.bean.EpisodeProduct;
import com.ralvano.app.common.AppState;
import com.ralvano.app.db.AppDatabase;

import java.io.File;
import java.util.ArrayList;

public class OfflineVideoStore {

    /**
     * Log tag for every message this class writes.
     */
    private static String tag = OfflineVideoStore.class.getName();

    // Database fields
    private final AppDatabase dbHelper;
    /**
     * Static, so all instances share it; each openDatabase call replaces it.
     */
    private static SQLiteDatabase database;

    public static OfflineVideoStore instance;

    /**
     * Created on the first call with AppState.getMainActivity() as its context and reused after
     * that.
     */
    public static OfflineVideoStore getInstance() {
        if (instance == null) {
            instance = new OfflineVideoStore(AppState.getMainActivity());
        }

        return instance;
    }

    /**
     * Only builds the helper; nothing is opened until a method calls openDatabase.
     */
    public OfflineVideoStore(Context context) {
        dbHelper = new AppDatabase(context);
    }

    public void openDatabase() {
        // Must run before any use of database, since close leaves the field pointing at a closed
        // connection.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Rows are keyed by the MD5 of episodeLocation; access_file holds receiptId and serves as the
     * id for later updates and deletes. New rows start with status "0" and local_location as the
     * text "null".
     */
    public void insertRecord(String episodeLocation, String title, String cost,
                             String email, String receiptId, String purchaseDate) {
        openDatabase();
        final ContentValues newValues = new ContentValues();

        newValues.put("key", AppState.md5Hex(episodeLocation));
        newValues.put("name", title);
        newValues.put("access_file", receiptId);
        newValues.put("download_status", "0");
        newValues.put("local_location", "null");
        newValues.put("email", email);
        newValues.put("cost", cost);
        newValues.put("purchase_date", purchaseDate);

        try {
            // Any SQLException from the insert is logged and the new values are dropped; the
            // database is still closed afterwards.
            database.insertOrThrow("offline_videos", null, newValues);
        } catch (SQLException e) {
            Log.w(tag,
                    "A purchase with given receipt id already exists, simply discard the new purchase record");
        }

        close();
    }

    /**
     * Matches rows by access_file; setting "1" moves the row from getPendingEpisodes to
     * getDownloadedEpisodes. The logged count is 0 when no row has that receipt id.
     */
    public void updateDownloadStatus(String receiptId, String downloadStatus) {
        openDatabase();
        String where = "access_file = ?";

        String[] whereArgs = {receiptId};

        ContentValues updateValues = new ContentValues();
        updateValues.put("download_status", downloadStatus);
        int affected = database
                .update("offline_videos", updateValues, where, whereArgs);

        Log.d(tag, "updateDownloadStatus: updated " + affected);
        close();
    }

    /**
     * Deletes the local file first, then the row.
     */
    public void deleteVideo(String receiptId) {

        String where = "access_file = ?";
        String[] whereArgs = {receiptId};

        try {
            // With no matching row getLocalLocation returns null and new File(null) throws, which
            // the catch absorbs so the row delete still runs; a pending row holds the text "null",
            // so delete() looks for a relative file of that name and returns false when none
            // exists.
            File file = new File(getLocalLocation(receiptId));
            if (file != null) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reopened here because getLocalLocation closed the database before returning.
        openDatabase();
        int affected = database.delete("offline_videos", where, whereArgs);

        Log.d(tag, "updateDownloadStatus: updated " + affected);
        close();
    }

    /**
     * id is matched against access_file, the receipt id given to insertRecord.
     */
    public void updateLocalLocation(String id, String location) {
        openDatabase();
        String where = "access_file = ?";

        String[] whereArgs = {id};

        ContentValues updateValues = new ContentValues();
        updateValues.put("local_location", location);
        int affected = database
                .update("offline_videos", updateValues, where, whereArgs);

        Log.d(tag, "updateDownloadStatus: updated " + affected);
        close();
    }

    /**
     * Looked up by the MD5 of episodeLocation. A missing row returns false; only the status "1"
     * counts as downloaded.
     */
    public boolean isDownloaded(String episodeLocation) {

        boolean value = false;

        openDatabase();

        Cursor cursor = database.query("offline_videos",
                new String[]{"download_status"}, "key = ?",
                new String[]{AppState.md5Hex(episodeLocation)}, null, null, null);

        // On an empty result moveToFirst leaves the cursor after the last row, so isAfterLast
        // detects the missing record.
        cursor.moveToFirst();

        if (cursor.isAfterLast()) {
            Log.d(tag, "getPurchaseRecord: no record found for receipt id (" + AppState.md5Hex(episodeLocation) + ")");
            cursor.close();
            close();
        } else {
            String status = cursor.getString(cursor
                    .getColumnIndex("download_status"));
            cursor.close();
            close();
            return status.equals("1");
        }

        return value;
    }

    /**
     * Returns the stored text, which is the string "null" until updateLocalLocation sets a path,
     * or a real null when no row has this receipt id.
     */
    public String getLocalLocation(String id) {
        openDatabase();
        String value = null;

        Cursor cursor = database.query("offline_videos",
                new String[]{"local_location"}, "access_file = ?", new String[]{id}, null, null, null);

        cursor.moveToFirst();

        if (cursor.isAfterLast()) {
            Log.d(tag, "getPurchaseRecord: no record found for receipt id (" + id + ")");
            cursor.close();
            close();
        } else {
            value = cursor.getString(cursor
                    .getColumnIndex("local_location"));
            cursor.close();
            close();
            return value;
        }

        return value;
    }

    /**
     * Rows with status "1", ordered by purchase_date descending; returns null, not an empty list,
     * when there are none.
     */
    public ArrayList<EpisodeProduct> getDownloadedEpisodes() {
        openDatabase();

        Cursor cursor = database.query("offline_videos",
                new String[]{"name", "local_location", "access_file"}, "download_status = ?",
                new String[]{"1"}, null, null, "purchase_date DESC");

        cursor.moveToFirst();

        if (cursor.isAfterLast()) {
            cursor.close();
            close();
        } else {
            ArrayList<EpisodeProduct> list = new ArrayList<EpisodeProduct>();
            // Copies name, local_location and access_file into one EpisodeProduct per row; other
            // columns are not read.
            do {

                EpisodeProduct product = new EpisodeProduct();

                String localLocation = cursor.getString(cursor.getColumnIndex("local_location"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String accessFile = cursor.getString(cursor.getColumnIndex("access_file"));

                product.setName(name);
                product.setLocalLocation(localLocation);
                product.setAccessFile(accessFile);

                list.add(product);
            } while (cursor.moveToNext());

            cursor.close();
            close();
            return list;
        }

        return null;
    }

    /**
     * Same shape as getDownloadedEpisodes but for status "0"; returns null when nothing is
     * pending.
     */
    public ArrayList<EpisodeProduct> getPendingEpisodes() {
        openDatabase();

        Cursor cursor = database.query("offline_videos",
                new String[]{"name", "local_location", "access_file"}, "download_status = ?",
                new String[]{"0"}, null, null, "purchase_date DESC");

        cursor.moveToFirst();

        if (cursor.isAfterLast()) {
            cursor.close();
            close();
        } else {
            ArrayList<EpisodeProduct> list = new ArrayList<EpisodeProduct>();
            do {

                EpisodeProduct product = new EpisodeProduct();

                String localLocation = cursor.getString(cursor.getColumnIndex("local_location"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String accessFile = cursor.getString(cursor.getColumnIndex("access_file"));

                product.setName(name);
                product.setLocalLocation(localLocation);
                product.setAccessFile(accessFile);

                list.add(product);
            } while (cursor.moveToNext());

            cursor.close();
            close();
            return list;
        }

        return null;
    }

    /**
     * Maps an episode location to its access_file through the MD5 key; returns null when no row
     * matches.
     */
    public String getAccessFile(String episodeLocation) {
        String value = null;
        openDatabase();

        Cursor cursor = database.query("offline_videos",
                new String[]{"access_file"}, "key = ?", new String[]{AppState.md5Hex(episodeLocation)}, null, null, null);

        // An empty result leaves value null, which is what the caller gets.
        cursor.moveToFirst();

        if (cursor.isAfterLast()) {
            Log.d(tag, "getPurchaseRecord: no record found for receipt id (" + AppState.md5Hex(episodeLocation) + ")");
            cursor.close();
            close();
        } else {
            value = cursor.getString(cursor
                    .getColumnIndex("access_file"));
            cursor.close();
            close();
            return value;
        }

        return value;
    }

    /**
     * Closes through the helper, which also ends the connection that openDatabase stored in the
     * static field.
     */
    public void close() {
        dbHelper.close();
    }

}
