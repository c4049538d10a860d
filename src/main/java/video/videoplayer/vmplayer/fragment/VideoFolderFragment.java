/*
 * Shows favourite folder items in a RecyclerView, loaded by a FolderLoadTask that receives this
 * fragment, an ItemsLoadedCallback, together with the shared StreamDao. Every load, whether from
 * onResume, a swipe refresh or the refresh menu item, goes through loadFolders, which reports
 * whether a task began so each caller can set the swipe spinner. onItemsLoaded fills the adapter,
 * shows the empty message for a null or empty result and clears both spinners.
 */
package video.videoplayer.vmplayer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import video.videoplayer.vmplayer.R;
import video.videoplayer.vmplayer.adapter.FavouriteFolderAdapter;
import video.videoplayer.vmplayer.callback.ItemsLoadedCallback;
import video.videoplayer.vmplayer.database.StreamDao;
import video.videoplayer.vmplayer.model.FolderItem;
import video.videoplayer.vmplayer.task.FolderLoadTask;

public class VideoFolderFragment extends Fragment implements ItemsLoadedCallback, SwipeRefreshLayout.OnRefreshListener {

    private FavouriteFolderAdapter folderAdapter;
    protected TextView emptyText;
    private View progressIndicator;
    private SwipeRefreshLayout refreshLayout;

    protected StreamDao repository;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_folder_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.list);
        progressIndicator = view.findViewById(R.id.progess_indicator);
        emptyText = view.findViewById(R.id.txt_no_content_msg);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        refreshLayout.setOnRefreshListener(this);

        // Only the message text is set here; whether it is visible is decided by onItemsLoaded.
        showEmptyMessage();

        repository = StreamDao.getInstance();

        folderAdapter = new FavouriteFolderAdapter();
        recyclerView.setAdapter(folderAdapter);
    }

    @Override
    public void onItemsLoaded(ArrayList<FolderItem> folderItems) {
        try {
            folderAdapter.setVideos(folderItems);
            folderAdapter.notifyDataSetChanged();

            // A null or empty list shows the empty message; any other list hides it.
            if(folderItems == null || folderItems.isEmpty()){
                emptyText.setVisibility(View.VISIBLE);
            }else{
                emptyText.setVisibility(View.GONE);
            }

            if (progressIndicator != null) {
                progressIndicator.setVisibility(View.GONE);
            }
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }catch (Exception e){

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_refresh:
                loadFolders();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The swipe spinner is turned on only when a task actually started, so a detached fragment
        // shows no spinner.
        if(loadFolders()){
            if(refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onRefresh() {
        // If no task started, the spinner the swipe turned on is cleared here, since no load
        // result will arrive to clear it.
        if(!loadFolders()) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Returns true only when a task was started. When getActivity() is null it returns false and touches no
     * views. Callers use the result to set the spinner.
     */
    public boolean loadFolders(){

        if(getActivity() == null){
            return false;
        }

        // The progress view is shown before the task runs; onItemsLoaded hides it again when
        // results are applied.
        progressIndicator.setVisibility(View.VISIBLE);

        FolderLoadTask task = new FolderLoadTask(this, repository);
        task.execute();

        return true;
    }

    public void showEmptyMessage(){
        emptyText.setText(R.string.no_favourite_selected);
    }
}
