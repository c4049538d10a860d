/*
 * Shows one video's details from a VideoInfo passed under "VIDEO_EXTRA": its title in the action
 * bar, a thumbnail loaded by Glide from the video path, and the full path. The floating button
 * opens the player at position 0. MetadataLoadTask reads duration, type, title, resolution and
 * file size off the main thread. On completion it always hides the progress indicator and fills
 * the detail views only if reading succeeded.
 */
package video.videoplayer.vmplayer;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;

import video.videoplayer.videodownloader.util.Utils;
import video.videoplayer.vmplayer.utils2.MediaUtility;
import video.videoplayer.vmplayer.model.VideoInfo;
import video.videoplayer.vmplayer.model.VideoMetadata;
import video.videoplayer.vmplayer.utils.ActivityLauncher;

public class VideoDetailsActivity extends AppCompatActivity {
    private TextView pathText;
    /**
     * Set once in onCreate. The click handler and the background task both read it, so the extra
     * must be present for the screen to work.
     */
    private VideoInfo videoItem;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);

        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Precondition: the launching intent carries a VideoInfo under "VIDEO_EXTRA". The title,
        // thumbnail, path text and metadata task all dereference it.
        videoItem = (VideoInfo)getIntent().getSerializableExtra("VIDEO_EXTRA");
        FloatingActionButton fab =  findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.openPlayerAtPosition(VideoDetailsActivity.this, videoItem, 0, null);
            }
        });

        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setTitle(videoItem.getTitle());
            ab.setDisplayHomeAsUpEnabled(true);
        }

        ImageView img = findViewById(R.id.imgview_log);
        new com.bumptech.glide.request.RequestOptions()
                .placeholder(R.color.black);
        // Glide ties the load to this activity's lifecycle and, for a local video file, decodes a
        // frame to use as the image.
        com.bumptech.glide.Glide
                .with(this)
                .load(videoItem.getVideoUrl())
                .into(img);

        pathText = findViewById(R.id.txt_video_full_path);
        pathText.setText(videoItem.getVideoUrl());

        // Started last, after every view exists, because onPostExecute looks the views up by id.
        MetadataLoadTask task = new MetadataLoadTask();
        task.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner class, so it can read videoItem and call the activity's findViewById.
     */
    class MetadataLoadTask extends AsyncTask<Void, Void, VideoMetadata> {
        @Override
        public VideoMetadata doInBackground(Void... args) {
            VideoMetadata ret = null;

            MediaMetadataRetriever retriever = null;
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoItem.getVideoUrl());
                // The duration arrives as a millisecond string and is formatted by MediaUtility.
                String duration = MediaUtility.formatDuration(
                        Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                String type = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                // Built only when both dimensions were read, e.g. height "1080" and width "1920"
                // give "1080 X 1920"; otherwise null.
                String resolution = (height != null && width != null) ? height + " X " + width
                        : null;

                // The size comes from File.length on the path, which is 0 when no such file
                // exists.
                ret = new VideoMetadata(duration, title, type, resolution, Utils.formatSize(new File(videoItem.getVideoUrl()).length()));
            } catch (Exception e) {
                ret = null;
            }

            // Released in its own try so an error during release cannot discard the result already
            // built.
            try {
                retriever.release();
            } catch (Exception e) {
                //ignore any exceptions, we are done with result already
            }

            return ret;
        }

        @Override
        public void onPostExecute(VideoMetadata result) {
            // Runs on the main thread. The spinner is hidden whether or not metadata was read.
            findViewById(R.id.progess_indicator).setVisibility(View.GONE);

            if (result != null) {
                TextView videoResolution = findViewById(R.id.txt_video_dimension);
                TextView videoFileSize = findViewById(R.id.txt_file_size);

                Utils.setTextOrHide(findViewById(R.id.txt_video_size), result.getDuration());

                // A null is passed rather than a prefixed string when no resolution was read, so
                // the label never shows a "null" value.
                Utils.setTextOrHide(videoResolution, result.getResolution() == null ? null : "Resoultion: "+ result.getResolution());
                Utils.setTextOrHide(videoFileSize,  "File size: " + result.getFileSize());
            }
        }
    }
}
