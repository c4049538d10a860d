package video.videoplayer.vmplayer.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import video.videoplayer.vmplayer.callback.ItemsLoadedCallback;
import video.videoplayer.vmplayer.database.StreamDao;
import video.videoplayer.vmplayer.model.FolderItem;

/**
 * Loads the favourites off the main thread and hands them to the callback on the main thread.
 * The list is null when the query fails.
 */
public class FolderLoadTask extends AsyncTask<Void, Void, ArrayList<FolderItem>> {
    private final ItemsLoadedCallback callback;
    private final StreamDao repository;

    public FolderLoadTask(ItemsLoadedCallback callback, StreamDao repository) {
        this.callback = callback;
        this.repository = repository;
    }

    @Override
    protected ArrayList<FolderItem> doInBackground(Void... voids) {
        repository.open();
        ArrayList<FolderItem> items = repository.getFavorites();
        repository.close();
        return items;
    }

    @Override
    protected void onPostExecute(ArrayList<FolderItem> items) {
        callback.onItemsLoaded(items);
    }
}
