/*
 * Persists DownloadTask objects as Gson JSON in the videoentry table, one row per task. saveEntry
 * inserts a task whose rowId is -1 and writes the new row id back onto it; otherwise it rewrites
 * the existing row. loadEntries reads rows newest first, rebuilds each task and merges its pending
 * segments. It keeps only tasks that are not removed and whose file still exists.
 */
package video.videoplayer.videodownloader.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import video.videoplayer.videodownloader.entity.DownloadTask;

public class VideoEntryDao {

    public static int deleteEntry(long rowId, SQLiteDatabase db) {
        return db.delete("videoentry", "_id LIKE ?", new String[]{String.valueOf(rowId)});
    }

    private static long updateEntry(long rowId, String json, SQLiteDatabase db) {
        ContentValues value = new ContentValues();
        value.put("download_json", json);
        return db.update("videoentry", value, "_id LIKE ?", new String[]{String.valueOf(rowId)});
    }

    private static long insertEntry(String json, SQLiteDatabase db) {
        ContentValues value = new ContentValues();
        value.put("download_json", json);
        return db.insert("videoentry", null, value);
    }

    public static ArrayList<DownloadTask> loadEntries(SQLiteDatabase database) {
        ArrayList<DownloadTask> downloadList = new ArrayList<>();
        // Ordering by _id DESC lists the most recently inserted tasks first.
        Cursor rs = database.query("videoentry", new String[]{"_id", "download_json"}, null, null, null, null, "_id DESC");
        if (rs.moveToFirst()) {
            Gson gson = new Gson();
            do {
                long rowId = rs.getLong(rs.getColumnIndexOrThrow("_id"));
                String json = rs.getString(rs.getColumnIndex("download_json"));
                DownloadTask entry = gson.fromJson(json, DownloadTask.class);
                entry.mergeSegments();
                // The column value overrides any rowId carried inside the JSON.
                entry.setRowId(rowId);
                if (!entry.isRemoved() && hasDownloadedFile(entry)) {
                    downloadList.add(entry);
                }
            } while (rs.moveToNext());
        }
        rs.close();
        return downloadList;
    }

    public static void saveEntry(DownloadTask task, SQLiteDatabase database) {
        String json = null;
        long rowId = -1;
        if (task == null || task.getSegments() == null || task.isRemoved()) {
            return;
        }
        // Serialization and the rowId read both happen while holding the segment list's monitor,
        // so code that changes the list under the same lock cannot alter it mid-write.
        synchronized (task.getSegments()) {
            json = new Gson().toJson(task);
            rowId = task.getRowId();
        }
        if (json == null) {
            return;
        }
        if (rowId == -1) {
            // SQLiteDatabase.insert returns -1 on failure, which leaves rowId at -1, so the next
            // save tries an insert again.
            task.setRowId(insertEntry(json, database));
        } else {
            updateEntry(rowId, json, database);
        }
    }

    private static boolean hasDownloadedFile(DownloadTask task) {
        try {
            // Checks folder + "/" + fileName; for example, "dl" and "a.mp4" give "dl/a.mp4". If
            // building the path throws, the task is kept.
            return new File(new StringBuilder(String.valueOf(task.getFolder())).append("/").append(task.getFileName()).toString()).exists();
        } catch (Exception e) {
            return true;
        }
    }
}
