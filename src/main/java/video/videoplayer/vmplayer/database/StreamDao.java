/*
 * Reads and writes the saved streams, favorites and history held in DatabaseHelper's tables. A
 * caller gets an instance from getInstance and calls open before any query or write, because every
 * method uses the db field that open sets; close ends the session. Favorites and history act as
 * upserts keyed by the item's id: a new id is inserted, and an existing one only has its time
 * refreshed. Favorites are read back newest first by that time.
 */
package video.videoplayer.vmplayer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import video.videoplayer.vmplayer.HDVideoPlayerApplication;
import video.videoplayer.vmplayer.model.FolderItem;
import video.videoplayer.vmplayer.model.StreamItem;

public class StreamDao {
  /**
   * The column order here fixes the cursor indexes that readStreamItem reads.
   */
  private String[] commentColumns = {"_id", "stream_name", "stream_url"};
  /**
   * This order is what readMediaEntry relies on: index 2 is the time, 3 the thumbnail and 4 the
   * URL.
   */
  private String[] favoriteColumns ={"_id","NAME","favouratetime","THUMBURL","URL","FAV_SUBTITLE_PATH"};
  private DatabaseHelper helper;
  /**
   * Null until open sets it to the writable handle.
   */
  private SQLiteDatabase db;

  private StreamDao(Context context) {
    helper = new DatabaseHelper(context);
  }

  /**
   * Builds a new DAO on each call rather than sharing one; any exception during construction
   * yields null, so callers must check for it.
   */
  public static StreamDao getInstance() {
    try {
      return new StreamDao(HDVideoPlayerApplication.getAppContext());
    } catch (Exception e) {
      return null;
    }
  }

  public void open() {
    db = helper.getWritableDatabase();
  }

  public void close() {
    // Closing the helper also closes the handle held in db, so open must be called again before
    // further use.
    helper.close();
  }

  public long insertStream(StreamItem streamItem) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("_id", streamItem.getId());
    contentValues.put("stream_name", streamItem.getName());
    contentValues.put("stream_url", streamItem.getUrl());
    // db.insert returns the new row id, or -1 on failure, such as a repeated _id.
    return db.insert("comments", null, contentValues);
  }

  public long insertFavorite(FolderItem entry){
    long rowId = -1;
    // An id that is already stored skips the insert and leaves rowId at -1.
    if(!hasRecord(entry.getId(), "Favorate")) {
      ContentValues contentValues = new ContentValues();
      contentValues.put("_id", entry.getId());
      contentValues.put("NAME", entry.getName());
      contentValues.put("THUMBURL", entry.getThumbUrl());
      contentValues.put("URL",entry.getUrl());
      contentValues.put("favouratetime", entry.getTime());
      contentValues.put("FAV_SUBTITLE_PATH", entry.getSubtitlePath());
      rowId = db.insert("Favorate", null, contentValues);
    }
        // If the record already exists or the insert failed, update its time.
        if (rowId < 0) {
            updateFavoriteTime(entry);
        }
    // Returns -1 both for an existing entry and for a failed insert, so this value cannot tell a
    // refresh from an error.
    return rowId;
  }

   public long insertHistory(FolderItem entry){
    long rowId = -1;
    // Same flow as insertFavorite, but against the History table.
    if(!hasRecord(entry.getId(), "History")) {
      ContentValues contentValues = new ContentValues();
      contentValues.put("_id", entry.getId());
      contentValues.put("NAME", entry.getName());
      contentValues.put("THUMBURL", entry.getThumbUrl());
      contentValues.put("URL",entry.getUrl());
      contentValues.put("favouratetime", entry.getTime());
      contentValues.put("FAV_SUBTITLE_PATH", entry.getSubtitlePath());
      rowId = db.insert("History", null, contentValues);
    }
        // If the record already exists or the insert failed, just update its time.
        if (rowId < 0) {
            updateHistoryTime(entry);
        }
    return rowId;
  }

  private StreamItem readStreamItem(Cursor cursor) {
    return new StreamItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
  }

  private FolderItem readMediaEntry(Cursor cursor){
    // Maps columns from favoriteColumns' order into the FolderItem constructor order: id, name,
    // thumbnail, URL, time, subtitle path.
    return new FolderItem(cursor.getInt(0),cursor.getString(1),cursor.getString(3),cursor.getString(4),cursor.getLong(2),cursor.getString(5));
  }

  public List<StreamItem> getStreams() {
    List<StreamItem> streams = new ArrayList<StreamItem>();
    Cursor cursor = db.query("comments", commentColumns, null, null, null, null, null);
    // On an empty result, moveToFirst leaves the cursor after the last row, so the loop runs zero
    // times and an empty list is returned.
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      streams.add(readStreamItem(cursor));
      cursor.moveToNext();
    }
    cursor.close();
    return streams;
  }

  public ArrayList<FolderItem> getFavorites(){
    try{
      ArrayList<FolderItem> results = new ArrayList<FolderItem>();
      // Sorted by favouratetime descending, so the most recently added or refreshed favorite comes
      // first.
      Cursor cursor = db.query("Favorate", favoriteColumns, null, null, null, null, "favouratetime DESC");
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        try{
          results.add(readMediaEntry(cursor));
        }catch (Exception ignored){}
        cursor.moveToNext();
      }
    cursor.close();
    return results;
    }catch (Exception e){
      // A failure of the query itself returns null instead of an empty list.
      return null;
    }

  }

  /**
   * Rewrites the name and URL of the row with the item's _id.
   */
  public int updateStream(StreamItem streamItem) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("stream_name", streamItem.getName());
    contentValues.put("stream_url", streamItem.getUrl());
    return db.update("comments", contentValues, "_id = ?", new String[]{String.valueOf(streamItem.getId())});
  }

  public void deleteStream(StreamItem streamItem) {
    long id = streamItem.getId();
    // The id is a long concatenated into the where clause, so it needs no quoting; when no row
    // matches, nothing is deleted.
    db.delete("comments", "_id = " + id, null);
  }

  public void deleteFavorite(FolderItem entry) {
    long id = entry.getId();
    db.delete("Favorate", "_id = " + id, null);
  }

  public void deleteHistory(FolderItem entry) {
    long id = entry.getId();
    db.delete("History", "_id = " + id, null);
  }

  /**
   * The table name is concatenated into the SQL, so it must be one of the schema's tables; the id
   * is bound as a parameter.
   */
  public boolean hasRecord(long id, String table) {

    try {
      SQLiteDatabase db = this.db;

      Cursor cursor = db.rawQuery("select 1 from "+table+" where _id=?", new
              String[]{Long.toString(id)});

      boolean exists = (cursor.getCount() > 0);
      cursor.close();
      return exists;
    }catch (Exception e){
      e.printStackTrace();
      // Any error reports false, which makes insertFavorite or insertHistory attempt an insert.
      return false;
    }



  }

  private int updateFavoriteTime(FolderItem entry) {
    ContentValues values = new ContentValues();
    values.put("favouratetime",entry.getTime());
    String[] whereArgs = new String[] { String.valueOf(entry.getId()) };
    // Runs only when the id is present or the insert failed; only the time changes, while the name
    // and URL stay as first stored.
    return db.update("Favorate", values, "_id LIKE ?", whereArgs);
  }

   private int updateHistoryTime(FolderItem entry) {
    ContentValues values = new ContentValues();
    values.put("favouratetime",entry.getTime());
    String[] whereArgs = new String[] { String.valueOf(entry.getId()) };
    return db.update("History", values, "_id LIKE ?", whereArgs);
  }

}
