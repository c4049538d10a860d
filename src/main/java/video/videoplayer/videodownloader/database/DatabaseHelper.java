/*
 * Opens VideoDownloader.db through one lazily created, process-wide SQLiteOpenHelper. Its single
 * table, videoentry, stores each download as a JSON text row keyed by _id.
 */
package video.videoplayer.videodownloader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import video.videoplayer.videodownloader.PrefsHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "VideoDownloader.db";
    private static final int DATABASE_VERSION = 1 ;

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls create only one helper; it is built from
     * PrefsHelper.getAppContext rather than from a caller's context.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (instance == null)
            instance = new DatabaseHelper(PrefsHelper.getAppContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE videoentry (" +
                "_id INTEGER PRIMARY KEY," +
                "download_json TEXT " +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Routing downgrades to the empty onUpgrade keeps SQLiteOpenHelper's default downgrade
     * handler, which throws, from running.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
