/*
 * Shows the videos of one folder in a single-column list. VideoAdapter calls back into this screen
 * for taps, details and deletions. A tap opens the player at that index with the folder passed
 * along. Every deletion rewrites the activity result, so the caller gets the full list of removed
 * videos whenever the screen closes.
 */
package video.videoplayer.vmplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import video.videoplayer.vmplayer.adapter.VideoAdapter;
import video.videoplayer.vmplayer.model.VideoInfo;
import video.videoplayer.vmplayer.model.VideoPlaylist;
import video.videoplayer.vmplayer.utils.ActivityLauncher;

/**
 * Lists the videos of the folder passed as "mediaitems". The videos deleted here go back to the
 * caller as "FOLDER_DELETED_VIDEOS_EXTRA", with the folder, so the folder list can drop them.
 */
public class FolderVideoActivity extends AppCompatActivity implements VideoAdapter.VideoListener {
    /**
     * Set once in onCreate from the intent, then sent back unchanged in the result.
     */
    private VideoPlaylist folder;
    /**
     * Grows for the life of the screen and is never cleared, so each result holds every deletion
     * so far.
     */
    private final ArrayList<VideoInfo> deletedVideos = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_video);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The caller must put a VideoPlaylist under "mediaitems". It is read back through Java
        // serialization.
        folder = (VideoPlaylist) getIntent().getSerializableExtra("mediaitems");
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(folder.getName());
            ab.setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = findViewById(R.id.list);
        // A span count of 1 gives one column. The same manager is also handed to the adapter.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new VideoAdapter(folder.getVideos(), this, this, layoutManager));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up just finishes. The caller then receives whatever result onDeleted last set.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(VideoInfo video, int position) {
        // position is the index within folder.getVideos(), because that list is what the adapter
        // shows.
        ActivityLauncher.openPlayerAtPosition(this, video, position, folder);
    }

    @Override
    public void onDetails(VideoInfo video) {
        ActivityLauncher.openVideoDetails(this, video);
    }

    @Override
    public void onDeleted(VideoInfo v, int position) {
        // If nothing is deleted, setResult is never called and the caller sees the default
        // RESULT_CANCELED. After two deletions, the extra carries both videos.
        deletedVideos.add(v);
        Intent result = new Intent();
        result.putExtra("mediaitems", folder);
        result.putExtra("FOLDER_DELETED_VIDEOS_EXTRA", deletedVideos);
        setResult(RESULT_OK, result);
    }
}
