package video.videoplayer.vmplayer.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import b.k.a.d_2;

import c.c.a.f.a_2;
import c.c.a.f.f;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.e_2;

import java.util.ArrayList;

import video.videoplayer.vmplayer.R;
import video.videoplayer.vmplayer.adapter.FolderAdapter;
import video.videoplayer.vmplayer.callback.FoldersLoadedCallback;
import video.videoplayer.vmplayer.loader.VideoLoaderThread;
import video.videoplayer.vmplayer.model.VideoInfo;
import video.videoplayer.vmplayer.model.VideoPlaylist;
import video.videoplayer.vmplayer.utils2.VideoScanner;
import video.videoplayer.vmplayer.utils.PrefsHelper;

/**
 * Shows video folders in one or three columns, with banner ads placed through the ad builder.
 * onFoldersLoaded may be called off the UI thread.
 */
public class VideoGridFragment extends d_2 implements FoldersLoadedCallback, SwipeRefreshLayout.OnRefreshListener{

    private FolderAdapter videoAdapter;
    private GridLayoutManager layoutManager;
    private View progressIndicator;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyText;

    private OnListFragmentInteractionListener listener;

    private VideoLoaderThread loadingThread;

    Menu optionsMenu;

    @Override
    public void Z() {
        super.Z();
        // Cleared here. a(Context) sets it again.
        listener = null;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_folder_list, container, false);
        progressIndicator = view.findViewById(R.id.progess_indicator);
        emptyText = (TextView) view.findViewById(R.id.txt_no_content_msg);
        emptyText.setText(R.string.no_videos_present);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        view.getContext();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // Starts with a span of 1. The saved preference replaces it before the manager is
        // attached.
        layoutManager = new GridLayoutManager(o(), 1);
        videoAdapter = new FolderAdapter(o(), layoutManager, listener);

        a_2.b_2 adBuilder = a_2.a(o());
        adBuilder.b(10);
        adBuilder.a(2);
        adBuilder.c(9);
        adBuilder.a(e_2.k);

        adBuilder.a(videoAdapter);
        adBuilder.a(this.a(R.string.adUnitID));
        // banner_ad_container must contain an ad_container view, because both callbacks look it
        // up.
        adBuilder.a(new f() {

            @Override
            protected ViewGroup a(ViewGroup parent) {
                return (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.banner_ad_container, parent, false);
            }

            @Override
            protected void a(ViewGroup parent, AdView adView) {
                ViewGroup adHolder = (ViewGroup)parent.findViewById(R.id.ad_container);
                adHolder.addView(adView);
            }

            // Removes only the first AdView child. The loop stops right after removing it, so the
            // shifted indexes are never read.
            @Override
            protected void b(ViewGroup parent, AdView adView) {
                ViewGroup adHolder = (ViewGroup)parent.findViewById(R.id.ad_container);
                for(int i = 0; i < adHolder.getChildCount(); i++) {
                    View v = adHolder.getChildAt(i);
                    if(v instanceof AdView) {
                        adHolder.removeViewAt(i);
                        break;
                    }
                }
            }
        });
        adBuilder.a();
        recyclerView.setAdapter(videoAdapter);
        // A true preference means three columns, and any other value means one. toggleLayout
        // writes the same key.
        if(PrefsHelper.loadBoolean(o(), PrefsHelper.folderListTypeKey)){
            layoutManager.j(3);
        }else{
            layoutManager.j(1);
        }
        recyclerView.setLayoutManager(layoutManager);

        // Starting the load here lets cached folders appear before the loader thread finishes.
        refreshVideos();
        return view;
    }

    @Override
    public void a(Context context) {
        super.a(context);
        // The host must implement the listener, or attaching fails with a RuntimeException.
        if (context instanceof OnListFragmentInteractionListener) {
            listener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    public void updateVideoItem(VideoPlaylist folder, ArrayList<VideoInfo> videoItems){
        if(videoAdapter != null) {
            videoAdapter.removeVideos(folder, videoItems);
        }
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        // Kept so updateSwitchIcon can set the icon later, for example from b0.
        optionsMenu = menu;
        updateSwitchIcon();
        super.a(menu, inflater);
    }

    @Override
    public void onFoldersLoaded(final ArrayList<VideoPlaylist> playlists, final boolean isCached) {
        // The UI work is posted with runOnUiThread because the loader thread may call this. When
        // o() is null the result is dropped.
        Activity activity = o();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoAdapter.setFolders(playlists);
                    videoAdapter.e();
                    try {
                        // The indicator is hidden once folders exist or the result is final. A
                        // cached empty result leaves it showing while the fresh load runs.
                        if (progressIndicator != null && playlists != null && playlists.size() > 0) {
                            progressIndicator.setVisibility(View.GONE);
                        } else if (progressIndicator != null && !isCached) {
                            progressIndicator.setVisibility(View.GONE);
                        }
                        if (playlists == null || playlists.size() == 0) {
                            if (emptyText != null) {
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (emptyText != null) {
                                emptyText.setVisibility(View.GONE);
                            }
                        }
                        // Only a final result stops the spinner, because cached results arrive
                        // before the thread ends.
                        if (refreshLayout != null && !isCached) {
                            refreshLayout.setRefreshing(false);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    private void setLoadingState(boolean isCached){
    }

    @Override
    public boolean b(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.menu_switch_layout) {
            toggleLayout();
            updateLayoutIcon(item);
        }
        return true;
    }

    private void updateLayoutIcon(MenuItem item) {
        // Reads the span after toggleLayout, so the icon matches the new layout.
        item.setIcon(layoutManager.K() == 3 ?
                H().getDrawable(R.drawable.ic_span_3) :
                H().getDrawable(R.drawable.ic_span_1));
    }

    private void updateSwitchIcon() {
        if (optionsMenu != null) {

            MenuItem idItem = optionsMenu.findItem(R.id.menu_switch_layout);
            idItem.setIcon(PrefsHelper.loadBoolean(o(), PrefsHelper.folderListTypeKey) ?
                    H().getDrawable(R.drawable.ic_span_3) :
                    H().getDrawable(R.drawable.ic_span_1));
        }
    }

    @Override
    public void b0() {

        Log.e("DEBUG", "onResume of LoginFragment");
        updateSwitchIcon();
        // Re-reads the preference so the span matches the saved choice.
        if(PrefsHelper.loadBoolean(o(), PrefsHelper.folderListTypeKey)){
            layoutManager.j(3);
        }else{
            layoutManager.j(1);
        }
        videoAdapter.b(0, videoAdapter.a());
        super.b0();
    }

    private void refreshVideos() {
        b.k.a.e_2 activity = o();
        if (activity != null) {
          if(startVideoLoad(activity)){
              // The spinner starts only when a load actually began.
              refreshLayout.setRefreshing(true);
          }
        }
    }

    private void toggleLayout() {
        // A span of 1 becomes 3, and any other span becomes 1. The choice is saved for the next
        // view creation and b0.
        if(layoutManager.K() == 1) {
            layoutManager.j(3);
            PrefsHelper.saveBoolean(o(), PrefsHelper.folderListTypeKey, true);
        } else {
            layoutManager.j(1);
            PrefsHelper.saveBoolean(o(), PrefsHelper.folderListTypeKey, false);
        }
        videoAdapter.b(0, videoAdapter.a());
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        if (t() != null) {
            t().getInt("column-count");
        }
        f(true);
    }

    /**
     * Returns false when the activity is null or a loader thread is still alive, so only one
     * VideoLoaderThread runs at a time. Cached folders from VideoScanner are delivered first with
     * isCached true, and the thread is told whether they existed.
     */
    private boolean startVideoLoad(b.k.a.e_2 activity){

        if(activity == null || (loadingThread != null && loadingThread.isAlive()))
        {
            return false;
        }

        boolean hasData = false;
        ArrayList<VideoPlaylist> oldPlaylists = VideoScanner.getVideoFolders();
        if(oldPlaylists != null && !oldPlaylists.isEmpty()) {
            hasData = true;
            onFoldersLoaded(oldPlaylists, true);
        }

        setLoadingState(hasData);

        loadingThread = new VideoLoaderThread(this, hasData);
        loadingThread.start();
        return true;
    }

    @Override
    public void onRefresh() {
        // When no load starts, the swipe's spinner is stopped here. A running load stops it when
        // its final result arrives.
        if(!startVideoLoad(o())){
            refreshLayout.setRefreshing(false);
        }
    }


    public interface OnListFragmentInteractionListener {
        void onDownloadRemoved(VideoPlaylist videoItem);
    }
}
