/*
 * Runs the app's main screen: a navigation drawer swaps one fragment at a time into a single
 * holder and sets the matching title, and a download service is started and bound through one
 * connection object. That connection is shared by the add-URL dialog, the download-list callbacks,
 * getService and onActivityResult. Storage permission gates every fragment change. onCreate shows
 * the video grid only when permission is held and otherwise asks for it, and
 * onRequestPermissionsResult shows the grid once request 1001 is granted. Opening a playlist
 * folder shows an interstitial first when one is loaded. onDestroy releases and nulls the
 * connection, which turns the null-checked callbacks into no-ops.
 */
package video.videoplayer.vmplayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import video.videoplayer.videodownloader.ServiceHost;
import video.videoplayer.videodownloader.adapter2.DownloadListFragment;
import video.videoplayer.videodownloader.adapter2.WebVideoListFragment;
import video.videoplayer.videodownloader.entity.DownloadTask;
import video.videoplayer.videodownloader.entity.MediaConfig;
import video.videoplayer.videodownloader.entity.WebVideoItem;
import video.videoplayer.videodownloader.services.DownloaderService;
import video.videoplayer.videodownloader.util.AddUrlDialog;
import video.videoplayer.videodownloader.util.ConfigManager;
import video.videoplayer.videodownloader.util.Utils;
import video.videoplayer.vmplayer.fragment.StreamListFragment;
import video.videoplayer.vmplayer.fragment.VideoFolderFragment;
import video.videoplayer.vmplayer.fragment.VideoGridFragment;
import video.videoplayer.vmplayer.model.VideoPlaylist;
import video.videoplayer.vmplayer.utils.ActivityLauncher;
import video.videoplayer.vmplayer.utils.StoragePermissionHelper;

public class VPMainNavigation extends RateActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        VideoGridFragment.OnListFragmentInteractionListener, DownloadListFragment.DownloadListener2, ServiceHost, WebVideoListFragment.WebVideoListener {
    public static final boolean DEBUG_MODE = false;

    private static String TAG = VPMainNavigation.class.getSimpleName();
    /**
     * Created in startDownloadService during onCreate and nulled in onDestroy. getService and
     * onActivityResult use it directly, so they depend on being called inside that window.
     */
    private DownloaderServiceConnection serviceConnection;
    /**
     * Holds the most recent add-URL dialog so that a folder picked under request 101 can be
     * written into that dialog's download_location field.
     */
    private AlertDialog dialog;
    /**
     * Set to this activity in onCreate. The ad-closed callback uses it because inside the
     * anonymous AdListener, this refers to the listener.
     */
    Context context;
    /**
     * Stays null until loadNextInterstitial first runs, and each call replaces it with a fresh
     * instance. The first folder tap therefore never shows an ad.
     */
    InterstitialAd interstitialAd;
    AdRequest adRequest;


    /**
     * Without storage permission this only requests it and shows no dialog, so the user has to
     * trigger the action again after granting.
     */
    private void openAddUrlDialog() {
        if (StoragePermissionHelper.hasStoragePermission(VPMainNavigation.this)) {

            dialog = AddUrlDialog.showAddUrlDialog(this, serviceConnection, null);
        } else {
            StoragePermissionHelper.requestStoragePermission(this);
        }
    }


    /**
     * The service is started before it is bound. A started service keeps running after unbind,
     * until it is stopped. The connection gets this activity as its host before bindService, so
     * callbacks arriving on the connection can reach it.
     */
    private void startDownloadService() {
        //startservice for download service
        Intent intent = new Intent();
        intent.setClass(this, DownloaderService.class);
        startService(intent);

        //bind service to download service
        serviceConnection = new DownloaderServiceConnection();
        serviceConnection.setHost(this);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * commit throws if the activity's state has already been saved. The retry uses
     * commitAllowingStateLoss, which applies the swap but may lose it if the activity is later
     * recreated from saved state.
     */
    private void showFragment(Fragment fragment) {
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_nav_fragment_holder, fragment).commit();
        } catch (Exception ex) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_nav_fragment_holder, fragment).commitAllowingStateLoss();
        }
    }

    private boolean isDownloaderTabRequested(Intent intent) {
        // A missing extra defaults to -1, so only an explicit value of 2 selects the downloader,
        // and a null intent gives false.
        return intent != null && intent.getIntExtra("INT_EXTRA_CUR_TAB", -1) == 2;
    }

    /**
     * Does nothing, and requests nothing, without storage permission. Each call builds a new
     * fragment instance, and any unrecognised menu id falls back to the local video grid.
     */
    private void openFragmentForItem(int id) {
        if (StoragePermissionHelper.hasStoragePermission(this)) {
            Fragment frag;

            if (id == R.id.nav_local_videos) {
                frag = new VideoGridFragment();
            } else if (id == R.id.nav_downloader) {
                frag = new DownloadListFragment();
            } else if (id == R.id.nav_plugins) {
                frag = new WebVideoListFragment();
            } else if (id == R.id.nav_favourites) {
                frag = new VideoFolderFragment();
            } else if (id == R.id.nav_your_streams) {
                frag = new StreamListFragment();
            } else {
                frag = new VideoGridFragment();
            }

            showFragment(frag);
        }
    }

    private void navigateToItem(int id) {
        openFragmentForItem(id);
        // The title is updated even when openFragmentForItem skipped the swap for lack of
        // permission.
        updateTitle(id);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The chosen section opens with its title; true marks the item as the selected one.
        navigateToItem(item.getItemId());
        // Returning true lets the drawer mark the chosen entry as selected.
        return true;
    }


    /**
     * Builds a new request and a new ad object on every call. Loading is asynchronous, so isLoaded
     * stays false until the ad arrives; a tap made in between opens the folder directly.
     */
    public void loadNextInterstitial() {
        adRequest = new AdRequest.Builder().addTestDevice("10A638ADFD646B10726835A0DD4B3B77").build();
// Initialize the Interstitial Ad
        interstitialAd = new InterstitialAd(getApplicationContext());
// Add the Adunit ID.
        interstitialAd.setAdUnitId(getString(R.string.Interstitial));
// request a New Ad
        interstitialAd.loadAd(adRequest);


    }


    @Override
    public void runOnUi(Runnable fn) {
        // Lets service-side callbacks hop onto the main thread before they touch views.
        runOnUiThread(fn);
    }

    @Override
    public void setDownloadFragment(DownloadListFragment downloadFragment) {
        // The fragment argument is not kept. Registering a download list only asks the connection
        // to refresh, and that is skipped once onDestroy has nulled it.
        if (serviceConnection != null) {
            serviceConnection.refresh();
        }
    }

    @Override
    public void onDownloadRemoved(DownloadTask task) {
        if (serviceConnection != null) {
            serviceConnection.removeDownload(task);
        }
    }

    @Override
    public void onItemAction(DownloadTask item, boolean localOnly) {
        // Joins folder and file name, e.g. folder "/sdcard/Download" and file "a.mp4" give
        // "/sdcard/Download/a.mp4".
        String path = item.getFolder() + "/" + item.getFileName();

        // Because of short-circuit evaluation, ConfigManager.openFile is tried only when localOnly
        // is true. Whatever it returns, the player is opened next with this path and -1 for the
        // four trailing arguments.
        if (!localOnly || !ConfigManager.openFile(this, path, item.getUrl())) {
            path = item.getFolder() + "/" + item.getFileName();
        }

        ActivityLauncher.openPlayer(this, path, null, -1, -1, -1, -1);
    }

    @Override
    public void onVideoSelected(final WebVideoItem item) {

        // A non-null downloadMessage puts a confirmation in front of opening the link. "Yes" runs
        // the same audio/browser choice as the else branch, and "No" only dismisses.
        if (item.downloadMessage != null) {


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Alert");
            builder.setMessage(item.downloadMessage);


            // Set up the buttons
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (item.hasAudio) {
                        Utils.openUrl(VPMainNavigation.this, item.linkUrl);
                    } else {
                        ActivityLauncher.openPrivateBrowser(VPMainNavigation.this, item.linkUrl);
                    }
                }
            });


            builder.setNegativeButton("No", null);

            builder.show();
        } else {
            // Items with audio go to Utils.openUrl and all others to the private browser.
            if (item.hasAudio) {
                Utils.openUrl(this, item.linkUrl);
            } else {
                ActivityLauncher.openPrivateBrowser(this, item.linkUrl);
            }
        }

    }

    @Override
    public void onListFragmentInteraction(final VideoPlaylist item) {
        Log.e(TAG, "onListFragmentInteraction");
        // With a loaded ad, the folder opens only after the ad is closed, through the listener
        // attached right after show(). With no ad, the folder opens at once and the next ad starts
        // loading. Example: the first tap opens directly and loads an ad, and a later tap after
        // loading finishes shows it.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Uses the context field, set in onCreate, because this inside the listener is
                    // the AdListener.
                    ActivityLauncher.openFolderVideos(context, item);

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }


            });

        } else {
            ActivityLauncher.openFolderVideos(this, item);
            loadNextInterstitial();
        }

    }

    @Override
    public void search(String text) {
        // The search text is handed unchanged to the private browser.
        ActivityLauncher.openPrivateBrowser(this,text);

    }

    /**
     * Any id without a mapping returns early, so the current title is left as it was.
     */
    public void updateTitle(int id) {
        int title;

        if (id == R.id.nav_local_videos) {
            title = R.string.local_videos;
        } else if (id == R.id.nav_downloader) {
            title = R.string.video_downloader;
        } else if (id == R.id.nav_plugins) {
            title = R.string.plugins;
        } else if (id == R.id.nav_your_streams) {
            title = R.string.your_streams;
        } else if (id == R.id.nav_favourites) {
            title = R.string.favourite_videos;
        } else {
            return;
        }

        setTitle(title);
    }


    @Override
    public video.videoplayer.videodownloader.services.DownloaderService getService() {
        // Valid only while the connection exists, between startDownloadService in onCreate and
        // onDestroy.
        return serviceConnection.getService();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dispatches on request code. 200 refreshes downloads whatever the result. 101 with
        // RESULT_OK is a folder pick for the add-URL dialog. 201 with RESULT_OK and data updates
        // the video grid.
        if (requestCode == 200) {
            serviceConnection.refresh();
        } else if (requestCode == 101 && resultCode == RESULT_OK) {

            // Converts the picker's content URI into a file path through the file-picker library.
            String folder = com.nononsenseapps.filepicker.Utils.getFileForUri(data.getData()).getPath();

            if (folder != null) {
                if (folder.contains("file://")) {
                    folder = folder.replace("file://", "");
                }

                // The picked folder is written only if the add-URL dialog is still showing;
                // otherwise it is dropped.
                if (dialog != null && dialog.isShowing()) {
                    EditText editText = dialog.findViewById(R.id.download_location);

                    if (editText != null) {
                        editText.setText(folder);
                    }
                }
            }
        } else if (data != null && resultCode == RESULT_OK && requestCode == 201) {
            // Any failure here, such as a cast of an unexpected extra, is swallowed and leaves the
            // grid unchanged.
            try {
                Fragment frag = getSupportFragmentManager().findFragmentById(R.id.main_nav_fragment_holder);

                // Only a video grid currently in the holder receives the result; other sections
                // ignore it.
                if (frag != null && frag instanceof VideoGridFragment) {
                    VideoGridFragment gridFragment = (VideoGridFragment) frag;
                    VideoPlaylist mediaitem = (VideoPlaylist) data.getSerializableExtra("mediaitems");
                    // May be null when the extra is absent, and it is passed on as is.
                    final ArrayList deletedVideos = (ArrayList) data.getSerializableExtra("FOLDER_DELETED_VIDEOS_EXTRA");
                    if (mediaitem != null) {
                        gridFragment.updateVideoItem(mediaitem, deletedVideos);
                    }
                }
            } catch (Exception ex) {
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        // Any view routed to this handler opens the add-URL dialog, the same as the floating
        // button.
        openAddUrlDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_vpmain_navigation);
        context=this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The service is started early so the download list can reach it through getService once
        // shown.
        startDownloadService();

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAddUrlDialog();
            }
        });

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);



        if (StoragePermissionHelper.hasStoragePermission(VPMainNavigation.this)) {
            // A downloader request is only stored as a preference; the fragment shown here is
            // always the video grid.
            if (isDownloaderTabRequested(getIntent())) {
                HDVideoPlayerApplication.putIntPreference("VPMainNavigation.CUR_SELECTED_TAB", R.id.nav_downloader);
            }
            showFragment(new VideoGridFragment());
        } else {
            StoragePermissionHelper.requestStoragePermission(this);
        }

        MediaConfig.startBackgroundSync();

        initRating();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vpmain_navigation, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // The connection is released and nulled before super.onDestroy, so later null-checked
        // callbacks become no-ops.
        if (serviceConnection != null) {
            serviceConnection.release();
            serviceConnection = null;
        }

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // When an existing instance receives a new intent, it switches straight to the downloader
        // section and records that choice.
        if (isDownloaderTabRequested(intent)) {
            navigateToItem(R.id.nav_downloader);
            HDVideoPlayerApplication.putIntPreference("VPMainNavigation.CUR_SELECTED_TAB", R.id.nav_downloader);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Only settings returns true directly. The other actions run and then fall through to the
        // superclass's result.
        if (id == R.id.action_settings) {
            ActivityLauncher.openSettings(VPMainNavigation.this);
            return true;
        } else if (id == R.id.action_new_download) {
            openAddUrlDialog();
        } else if (id == R.id.action_search_video) {
            ActivityLauncher.openPrivateBrowser(this, ConfigManager.getMainBase());
        } else if (id == R.id.action_rateus) {
            openStore();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 1001 is handled, and other codes return without calling super. A
        // cancelled request arrives with an empty array and takes the snackbar path, and only the
        // first grant result is checked.
        if (requestCode == 1001) {
            // There will be one code each for the permissions you requested

            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                VideoGridFragment fragment = new VideoGridFragment();
                showFragment(fragment);
            } else {
                Snackbar snackbar =
                        Snackbar.make(findViewById(R.id.fab), getString(R.string.msg_provide_permission), Snackbar.LENGTH_LONG);
                snackbar.setAction("Action", null);
                snackbar.show();
            }
            return;
        }
    }
}
