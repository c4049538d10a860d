/*
 * Lists saved streams in a RecyclerView, reading them from the StreamDao singleton on a background
 * thread through LoadStreamsTask, once when the view is created and again on each swipe refresh.
 * When a load yields no items or fails, the empty-state button is shown and wired to open
 * AddStreamDialog; otherwise the items go into StreamAdapter. The add-stream menu item and that
 * button both reach showAddStreamDialog, which hands the dialog the same repository, adapter and
 * button the fragment itself uses.
 */
package video.videoplayer.vmplayer.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.fragment.app.Fragment;

import java.util.List;

import video.videoplayer.vmplayer.R;
import video.videoplayer.vmplayer.adapter.StreamAdapter;
import video.videoplayer.vmplayer.database.StreamDao;
import video.videoplayer.vmplayer.dialog.AddStreamDialog;
import video.videoplayer.vmplayer.model.StreamItem;

public class StreamListFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * These views and the adapter are all assigned in onViewCreated before the first
     * LoadStreamsTask starts, so onPostExecute can use them.
     */
    private StreamAdapter streamAdapter;
    private View progressIndicator;
    private SwipeRefreshLayout refreshLayout;
    private Button addStreamButton;

    private StreamDao repository;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_folder_list, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.your_stream_options_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.list);
        progressIndicator = view.findViewById(R.id.progess_indicator);

        repository = StreamDao.getInstance();

        // The layout's retry button is reused as the add-stream button; its visibility and click
        // listener are set later by onPostExecute.
        addStreamButton = view.findViewById(R.id.btn_no_content_retry);
        addStreamButton.setText(R.string.add_stream);

        streamAdapter = new StreamAdapter(getActivity(), view);
        recyclerView.setAdapter(streamAdapter);

        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        refreshLayout.setOnRefreshListener(this);

        // When getActivity() is null, the first load is skipped and only a swipe will load the streams.
        if(getActivity() != null) {
            new LoadStreamsTask().execute(getActivity());
        }

        final Context context = view.getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));
    }

    /**
     * Called from doInBackground, so it runs off the main thread. The repository is opened, read
     * and closed in that order, and any exception makes it return null, which onPostExecute
     * handles the same way as an empty list.
     */
    private List<StreamItem> loadStreams(){
        try {
            repository.open();
            List<StreamItem> list = repository.getStreams();
            repository.close();

            return list;
        }catch (Exception ex){
            return null;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_refresh:
                return true;

            case R.id.action_addstream:
                showAddStreamDialog();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onRefresh() {
        // Unlike the first load, getActivity() is not checked here. doInBackground never reads the context
        // it is given.
        new LoadStreamsTask().execute(getActivity());
    }

    /**
     * The Context argument is ignored: doInBackground only calls loadStreams, and onPostExecute
     * applies the result on the main thread.
     */
    private class LoadStreamsTask extends AsyncTask<Context, Integer, List<StreamItem>> {
        @Override
        public List<StreamItem> doInBackground(Context... contexts) {
            return loadStreams();
        }

        @Override
        public void onPostExecute(List<StreamItem> items) {
            // A null or empty result shows the button and routes its clicks to onClick, which
            // opens the add-stream dialog.
            if(items == null || items.size() == 0){
                addStreamButton.setVisibility(View.VISIBLE);
                addStreamButton.setOnClickListener(StreamListFragment.this);
                addStreamButton.setClickable(true);
            }else{
                // Only a non-empty result replaces the adapter's items; for example, with 3
                // streams the button is hidden and all 3 rows are rebound.
                addStreamButton.setVisibility(View.GONE);
                streamAdapter.setStreams(items);
                streamAdapter.notifyDataSetChanged();
            }

            // Both spinners are cleared after every load, whatever the result.
            if (progressIndicator != null) {
                progressIndicator.setVisibility(View.GONE);
            }
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        showAddStreamDialog();
    }

    private void showAddStreamDialog(){

        // The dialog receives the fragment's own repository, adapter and button, so the list and
        // the dialog share these objects.
        AddStreamDialog dialog = AddStreamDialog.create(null, 0, getActivity(), repository, streamAdapter, addStreamButton);
        dialog.show();
    }
}
