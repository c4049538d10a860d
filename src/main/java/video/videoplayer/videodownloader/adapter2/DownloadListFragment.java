/*
 * Shows the downloader service's downloads as a list, with an empty-state view, a search button
 * and a download button. onAttach throws unless the context implements DownloadListener2. The list
 * data comes from the activity as a ServiceHost; without it, the adapter starts with a null list.
 * On each resume the fragment registers itself with the host, which can then push a new list
 * through setDownloads and update the empty view through showDownloads. Button clicks and searches
 * are forwarded to the host.
 */
package video.videoplayer.videodownloader.adapter2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import video.videoplayer.videodownloader.ServiceHost;
import video.videoplayer.videodownloader.adapter.DownloadAdapter;
import video.videoplayer.videodownloader.entity.DownloadTask;
import video.videoplayer.videodownloader.services.DownloaderService;
import video.videoplayer.vmplayer.R;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link
 * DownloadListener2} interface.
 */
public class DownloadListFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach. onCreateView passes the current value to the
     * adapter.
     */
    private DownloadListener2 listener;
    private DownloadAdapter adapter;
    private Button downloadButton;
    private View progressView;
    private View emptyView;
    private TextView emptyText;
    /**
     * Values of 1 or less give a linear list; larger values give a grid with that many columns.
     */
    private int columnCount = 1;
    private Button searchButton;

    public DownloadListFragment() {
    }

    /**
     * Returns null when there is no activity, the activity is not a ServiceHost, or its service is
     * not yet available.
     */
    private List<DownloadTask> getDownloads(androidx.fragment.app.FragmentActivity activity) {
        if (activity == null || !(activity instanceof ServiceHost)) {
            return null;
        }
        ServiceHost host = ((ServiceHost) activity);

        DownloaderService dm = host.getService();

        return dm == null ? null : dm.getAllDownloads();
    }

    private void search(String site) {
        // Does nothing when the activity is gone or is not a ServiceHost. The search button passes
        // a null site.
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof ServiceHost) {
            ((ServiceHost) activity).search(site);
        }
    }

    private void hideEmptyView() {
        // Visibility is changed only when the view is not already gone.
        if (emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showEmptyView() {
        // The message text is reset each time the empty view is shown.
        emptyText.setText(R.string.no_downloads_msg1);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.downloadlistfragment_layout, container, false);

        emptyView = view.findViewById(R.id.no_downloads_view);
        emptyText = view.findViewById(R.id.txt_view_no_downloads_present);

        progressView = view.findViewById(R.id.progressDownloadInfo);
        downloadButton = view.findViewById(R.id.btn_download_videos);
        searchButton = view.findViewById(R.id.btn_search_video);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(null);
            }
        });

        downloadButton.setEnabled(true);
        downloadButton.setClickable(true);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadListFragment.this.onClick(v);
            }
        });

        // Set the adapter
        RecyclerView recyclerView = view.findViewById(R.id.download_recycle_view);
        // The check is also false when findViewById returns null. In that case the adapter stays
        // null and setDownloads does nothing.
        if (recyclerView instanceof RecyclerView) {
            Context context = view.getContext();
            // dividerManager only supplies the divider argument; the list itself gets a separate
            // manager.
            LinearLayoutManager dividerManager = new LinearLayoutManager(context);
            // For example, a column count of 3 gives a three-column grid, while 0 or 1 gives a
            // vertical list. GridLayoutManager extends LinearLayoutManager, so both fit the
            // variable.
            LinearLayoutManager llm = columnCount <= 1 ? new LinearLayoutManager(context) : new GridLayoutManager(context, columnCount);
            recyclerView.setLayoutManager(llm);
            // onAttach runs before onCreateView, so the listener is already set here.
            adapter = new DownloadAdapter(getDownloads(getActivity()), listener, this);
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(recyclerView.getContext(),
                    dividerManager.getOrientation()));
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DownloadListener2) {
            listener = (DownloadListener2) context;
        } else {
            // Thrown when the host activity lacks DownloadListener2, so the fragment cannot run
            // without it.
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }


    /**
     * Must only be called after onCreateView, because progressView is used with no null check.
     * Null and empty lists both show the empty view.
     */
    public void showDownloads(List<DownloadTask> downloads) {
        progressView.setVisibility(View.GONE);
        if (downloads == null || downloads.isEmpty()) {
            showEmptyView();
        } else {
            hideEmptyView();
        }

    }

    public void setDownloads(ArrayList<DownloadTask> downlods) {
        // Before the view exists, the adapter is null and the list is dropped. The adapter itself
        // ignores a null list.
        if (adapter != null) {
            adapter.setItems(downlods);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        androidx.fragment.app.FragmentActivity activity = getActivity();
        // Registers again on every resume, so the host always refers to the fragment that is
        // visible now.
        if (activity != null && activity instanceof ServiceHost) {
            ((ServiceHost) activity).setDownloadFragment(this);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When getArguments() gives a bundle, a missing column-count key reads as 0, which the layout check
        // treats as one column.
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
    }

    public void onClick(View v) {
        // Forwards the download button's click to the host. It does nothing without a ServiceHost
        // activity.
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof ServiceHost) {
            ((ServiceHost) activity).onClick(v);
        }
    }

    /**
     * onItemAction gets true from a row tap and false from the details menu entry. runOnUi is how
     * rows are rebound after a task completes.
     */
    public interface DownloadListener2 {
        void onDownloadRemoved(DownloadTask task);

        void onItemAction(DownloadTask task, boolean run);

        void runOnUi(Runnable runnable);
    }
}
