/*
 * Shows video folders in a RecyclerView grid of one or three columns, with banner ads configured
 * around a FolderAdapter. Loading goes through startVideoLoad: non-empty cached folders from
 * VideoScanner are delivered at once with isCached true, then a VideoLoaderThread is started with
 * this fragment as its FoldersLoadedCallback. onFoldersLoaded posts all UI work to the main
 * thread. At most one loader thread runs at a time, and the column choice lives in a PrefsHelper
 * boolean that drives the span count, the switch icon and toggleLayout.
 */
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

import androidx.fragment.app.Fragment;

import com.clockbyte.admobadapter.bannerads.AdmobBannerRecyclerAdapterWrapper;
import com.clockbyte.admobadapter.bannerads.BannerAdViewWrappingStrategyBase;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;

import video.videoplayer.vmplayer.R;
import video.videoplayer.vmplayer.adapter.FolderAdapter;
import video.videoplayer.vmplayer.callback.FoldersLoadedCallback;
import video.videoplayer.vmplayer.loader.VideoLoaderThread;
import video.videoplayer.vmplayer.model.VideoInfo;
import video.videoplayer.vmplayer.model.VideoPlaylist;
import video.videoplayer.vmplayer.utils2.VideoScanner;
import video.videoplayer.vmplayer.utils.PrefsHelper;

public class VideoGridFragment extends Fragment implements FoldersLoadedCallback, SwipeRefreshLayout.OnRefreshListener{

    private FolderAdapter folderAdapter;
    private GridLayoutManager layoutManager;
    private View progressIndicator;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyText;

    /**
     * Set in onAttach from the host activity and handed to FolderAdapter in onCreateView, which
     * runs after onAttach.
     */
    private OnListFragmentInteractionListener listener;

    /**
     * The most recently started loader; startVideoLoad checks isAlive on it so two loads never run
     * together.
     */
    private VideoLoaderThread loadingThread;

    /**
     * Null until onCreateOptionsMenu runs, so updateSwitchIcon does nothing before then.
     */
    Menu optionsMenu;

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here. onAttach(Context) sets it again.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_folder_list, container, false);
        progressIndicator = view.findViewById(R.id.progess_indicator);
        emptyText = view.findViewById(R.id.txt_no_content_msg);
        emptyText.setText(R.string.no_videos_present);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        view.getContext();
        RecyclerView recyclerView = view.findViewById(R.id.list);
        // The span starts at 1 here and is set from the saved preference below, before the manager
        // is attached to the list.
        layoutManager = new GridLayoutManager(getActivity(), 1);
        folderAdapter = new FolderAdapter(getActivity(), layoutManager, listener);

        AdmobBannerRecyclerAdapterWrapper.Builder adBuilder = AdmobBannerRecyclerAdapterWrapper.builder(getActivity());
        adBuilder.setLimitOfAds(10);
        adBuilder.setFirstAdIndex(2);
        adBuilder.setNoOfDataBetweenAds(9);
        adBuilder.setSingleAdSize(AdSize.SMART_BANNER);

        adBuilder.setAdapter(folderAdapter);
        adBuilder.setSingleAdUnitId(this.getString(R.string.adUnitID));
        adBuilder.setAdViewWrappingStrategy(new BannerAdViewWrappingStrategyBase() {

            // Each ad is placed inside an inflated banner_ad_container, and its ad_container child
            // is what holds the AdView.
            @Override
            protected ViewGroup getAdViewWrapper(ViewGroup parent) {
                return (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.banner_ad_container, parent, false);
            }

            @Override
            protected void addAdViewToWrapper(ViewGroup parent, AdView adView) {
                ViewGroup adHolder = parent.findViewById(R.id.ad_container);
                adHolder.addView(adView);
            }

            @Override
            protected void recycleAdViewWrapper(ViewGroup parent, AdView adView) {
                ViewGroup adHolder = parent.findViewById(R.id.ad_container);
                // Removes the first AdView child found and stops; breaking right away also avoids
                // reading indices shifted by the removal.
                for(int i = 0; i < adHolder.getChildCount(); i++) {
                    View v = adHolder.getChildAt(i);
                    if(v instanceof AdView) {
                        adHolder.removeViewAt(i);
                        break;
                    }
                }
            }
        });
        adBuilder.build();
        recyclerView.setAdapter(folderAdapter);
        // A true preference means three columns, false means one.
        if(PrefsHelper.loadBoolean(getActivity(), PrefsHelper.folderListTypeKey)){
            layoutManager.setSpanCount(3);
        }else{
            layoutManager.setSpanCount(1);
        }
        recyclerView.setLayoutManager(layoutManager);

        // The first load starts while the view is being created; refreshVideos turns on the swipe
        // spinner only if a loader actually began.
        refreshVideos();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnListFragmentInteractionListener; otherwise attaching throws a
        // RuntimeException.
        if (context instanceof OnListFragmentInteractionListener) {
            listener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    public void updateVideoItem(VideoPlaylist folder, ArrayList<VideoInfo> videoItems){
        // Before onCreateView has run, the adapter is null and the call does nothing.
        if(folderAdapter != null) {
            folderAdapter.removeVideos(folder, videoItems);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Kept so updateSwitchIcon can set the icon later, for example from onResume.
        optionsMenu = menu;
        updateSwitchIcon();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onFoldersLoaded(final ArrayList<VideoPlaylist> playlists, final boolean isCached) {
        // The UI work is posted with runOnUiThread because the loader thread may call this. When
        // getActivity() is null the result is dropped.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    folderAdapter.setFolders(playlists);
                    folderAdapter.notifyDataSetChanged();
                    try {
                        // The progress view is hidden for any non-empty list, or for an empty list
                        // when isCached is false; for example, 5 cached folders hide it at once,
                        // while an empty cached list keeps it showing.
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
                        // Only a result with isCached false stops the swipe spinner, so a cached
                        // delivery leaves it running until a later call with isCached false.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.menu_switch_layout) {
            toggleLayout();
            updateLayoutIcon(item);
        }
        return true;
    }

    private void updateLayoutIcon(MenuItem item) {
        // A span of 3 picks ic_span_3; any other span picks ic_span_1.
        item.setIcon(layoutManager.getSpanCount() == 3 ?
                getResources().getDrawable(R.drawable.ic_span_3) :
                getResources().getDrawable(R.drawable.ic_span_1));
    }

    private void updateSwitchIcon() {
        if (optionsMenu != null) {

            MenuItem switchItem = optionsMenu.findItem(R.id.menu_switch_layout);
            // Here the icon follows the saved preference rather than the current span count.
            switchItem.setIcon(PrefsHelper.loadBoolean(getActivity(), PrefsHelper.folderListTypeKey) ?
                    getResources().getDrawable(R.drawable.ic_span_3) :
                    getResources().getDrawable(R.drawable.ic_span_1));
        }
    }

    @Override
    public void onResume() {

        Log.e("DEBUG", "onResume of LoginFragment");
        updateSwitchIcon();
        // The span is re-read from the preference on every resume and all current items are
        // rebound, so the grid matches the saved choice.
        if(PrefsHelper.loadBoolean(getActivity(), PrefsHelper.folderListTypeKey)){
            layoutManager.setSpanCount(3);
        }else{
            layoutManager.setSpanCount(1);
        }
        folderAdapter.notifyItemRangeChanged(0, folderAdapter.getItemCount());
        super.onResume();
    }

    private void refreshVideos() {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity != null) {
          if(startVideoLoad(activity)){
              refreshLayout.setRefreshing(true);
          }
        }
    }

    private void toggleLayout() {
        // A span of 1 becomes 3, and any other span becomes 1. The choice is saved for the next
        // view creation and onResume.
        if(layoutManager.getSpanCount() == 1) {
            layoutManager.setSpanCount(3);
            PrefsHelper.saveBoolean(getActivity(), PrefsHelper.folderListTypeKey, true);
        } else {
            layoutManager.setSpanCount(1);
            PrefsHelper.saveBoolean(getActivity(), PrefsHelper.folderListTypeKey, false);
        }
        folderAdapter.notifyItemRangeChanged(0, folderAdapter.getItemCount());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getInt("column-count");
        }
        setHasOptionsMenu(true);
    }

    private boolean startVideoLoad(androidx.fragment.app.FragmentActivity activity){

        // No load starts without an activity or while the previous loader thread is still alive,
        // and callers then get false.
        if(activity == null || (loadingThread != null && loadingThread.isAlive()))
        {
            return false;
        }

        boolean hasData = false;
        // Non-empty cached folders are shown at once with isCached true, and hasData tells the new
        // thread whether that happened.
        ArrayList<VideoPlaylist> cachedPlaylists = VideoScanner.getVideoFolders();
        if(cachedPlaylists != null && !cachedPlaylists.isEmpty()) {
            hasData = true;
            onFoldersLoaded(cachedPlaylists, true);
        }

        setLoadingState(hasData);

        loadingThread = new VideoLoaderThread(this, hasData);
        loadingThread.start();
        return true;
    }

    @Override
    public void onRefresh() {
        // When no new loader starts, the spinner the swipe turned on is cleared right away.
        if(!startVideoLoad(getActivity())){
            refreshLayout.setRefreshing(false);
        }
    }


    /**
     * Implemented by the host activity, which onAttach enforces; the instance is passed to
     * FolderAdapter.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(VideoPlaylist videoItem);
    }
}
