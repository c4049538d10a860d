package video.videoplayer.vmplayer.task;

import android.os.AsyncTask;

import video.videoplayer.vmplayer.database.StreamDao;
import video.videoplayer.vmplayer.model.FolderItem;

/**
 * Deletes the given items off the main thread: from History when isHistory is set, otherwise
 * from the favourites. The DAO is opened for the run and closed after it.
 */
public class RemoveFavouriteTask extends AsyncTask<FolderItem, Void, Void> {
    private final StreamDao repository;
    private final boolean isHistory;

    public RemoveFavouriteTask(StreamDao repository, boolean isHistory) {
        this.repository = repository;
        this.isHistory = isHistory;
    }

    @Override
    protected Void doInBackground(FolderItem... items) {
        repository.open();
        for (FolderItem item : items) {
            if (isHistory) {
                repository.deleteHistory(item);
            } else {
                repository.deleteFavorite(item);
            }
        }
        repository.close();
        return null;
    }
}
