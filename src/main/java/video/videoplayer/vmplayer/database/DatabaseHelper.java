/*
 * Creates and upgrades the SQLite file that holds three tables: comments for saved streams, and
 * Favorate and History, which share one column layout of id, name, time, thumbnail, URL and
 * subtitle path.
 */
package video.videoplayer.vmplayer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Schema version 1. Raising it runs onUpgrade, which drops comments, Favorate and History before
 * calling onCreate, so their rows are lost.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
  public DatabaseHelper(Context context) {
    // The file name is fixed, so every instance opens the same database.
    super(context, "commments.db", null, 1);
  }

  public void onCreate(SQLiteDatabase db) {
    // The _id columns are declared int, not integer, so they are not rowid aliases: ids come from
    // the inserted items, and inserting an id that already exists fails on the primary key.
    db.execSQL("create table comments( _id int primary key, stream_name text not null, stream_url text not null);");
    db.execSQL("create table Favorate( _id int primary key, NAME text not null, favouratetime long, THUMBURL text, URL text not null, FAV_SUBTITLE_PATH text);");
    db.execSQL("create table History( _id int primary key, NAME text not null, favouratetime long, THUMBURL text, URL text not null, FAV_SUBTITLE_PATH text);");

  }

  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("DROP TABLE IF EXISTS comments");
    db.execSQL("DROP TABLE IF EXISTS Favorate");
    db.execSQL("DROP TABLE IF EXISTS History");
    onCreate(db);
  }
}
