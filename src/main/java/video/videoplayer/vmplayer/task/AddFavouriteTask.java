package video.videoplayer.vmplayer.task;

import android.os.AsyncTask;

import video.videoplayer.vmplayer.database.StreamDao;
import video.videoplayer.vmplayer.model.FolderItem;

/**
 * Stores the given items off the main thread: in History when isHistory is set, otherwise as
 * favourites. The DAO is opened for the run and closed after it.
 */
public class AddFavouriteTask extends AsyncTask<FolderItem, Void, Void> {
    private final StreamDao repository;
    private final boolean isHistory;

    public AddFavouriteTask(StreamDao repository, boolean isHistory) {
        this.repository = repository;
        this.isHistory = isHistory;
    }

    @Override
    protected Void doInBackground(FolderItem... items) {
        repository.open();
        for (FolderItem item : items) {
            if (isHistory) {
                repository.insertHistory(item);
            } else {
                repository.insertFavorite(item);
            }
        }
        repository.close();
        return null;
    }
}
