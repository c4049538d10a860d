/*
 * Loads a list of web videos from a remote plugin list and shows it with pull-to-refresh, a
 * progress view and an empty view with a retry button. refresh runs loadRemote on a background
 * thread. The cached plugin list is parsed and shown first. The remote meta page is then compared
 * with the copy stored in preferences under its own URL, and the plugin list is fetched again when
 * that copy is missing or differs, or when the cached list gave no items. Results reach the
 * adapter through addVideos, which posts to the UI thread, and failures show a message with a
 * retry button.
 */
package video.videoplayer.videodownloader.adapter2;

import android.app.Activity;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.fragment.app.Fragment;
import video.videoplayer.videodownloader.PrefsHelper;
import video.videoplayer.videodownloader.entity.SearchResponse;
import video.videoplayer.videodownloader.entity.WebVideoItem;
import video.videoplayer.videodownloader.util.FileUtils;
import video.videoplayer.videodownloader.util.SearchUrls;
import video.videoplayer.vmplayer.R;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link
 * WebVideoListener} interface.
 */
public class WebVideoListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private WebVideoAdapter adapter;
    private WebVideoListener listener;
    /**
     * Read from the column-count argument in onCreate. Values above 1 give a grid.
     */
    private int columnCount = 1;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyText;
    /**
     * Set in onCreateView together with hotVideosUrl. Shown when no plugin response can be
     * fetched.
     */
    private String noPluginsMessage;
    private String hotVideosUrl;
    private View progressView;
    private View emptyView;

    private Button retryButton;

    public WebVideoListFragment() {
    }

    /**
     * When the fragment has no activity the runnable is dropped, so background results that arrive
     * after detaching are discarded.
     */
    private void runOnUi(Runnable r) {
        Activity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(r);
    }


    private void showMessage(final String text, final String url) {
        // Progress is always hidden. The message and the retry wiring appear only while the
        // adapter holds no items; otherwise the loaded list stays on screen.
        runOnUi(new Runnable() {

            @Override
            public void run() {
                hideProgress();
                if (adapter != null && adapter.getItemCount() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyText.setText(text);
                    retryButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            refresh();
                        }
                    });
                }
            }
        });
    }

    /**
     * A null response shows the no-plugins message. A response that addVideos rejects for having
     * no items shows that response's own searchText.
     */
    private void loadPlugin(String url, boolean saveToCache) {
        SearchResponse response = FileUtils.fetchSearchResponse(url, saveToCache);
        if (response == null) {
            showMessage(noPluginsMessage, hotVideosUrl);
        } else if (!addVideos(response, false)) {
            showMessage(response.searchText, response.searchUrl);
        }
    }

    private void showResult(SearchResponse response) {
        // Posted after the UI update queued by addVideos. If the adapter then holds items, this
        // only hides the progress indicators.
        if (response != null) {
            showMessage(response.searchText, response.searchUrl);
        }
    }

    /**
     * Runs on the worker thread started by refresh. Cached results are shown first, so the list
     * appears before any network check.
     */
    private void loadRemote(String url, String pluginUrl) {

        boolean pluginSuccess = false;
        SearchResponse response = parsePlugin(pluginUrl);
        if (response != null)
            pluginSuccess = addVideos(response, true);

        String urlPref = PrefsHelper.getPrefs().getString(url, null);

        // On a first run no meta copy is stored, so the plugin list is fetched with caching. The
        // same happens whenever the cached list produced no items.
        if (urlPref == null || !pluginSuccess) {
            loadPlugin(pluginUrl, true);
            return;
        }

        // Reload the plugin list only when the remote meta content differs from the stored one
        byte[] pageBytes = FileUtils.fetchBytes(url);

        if (pageBytes != null) {
            String newUrlPage = new String(pageBytes);
            // The meta page is compared without regard to case. A match means the cached list is
            // current, so no refetch happens.
            if (urlPref != null && urlPref.equalsIgnoreCase(newUrlPage)) {
                showResult(response);
            } else {
                loadPlugin(pluginUrl, true);
                // The new meta page is stored only after the plugin list has been fetched, so the
                // next refresh with the same page uses the cache.
                PrefsHelper.getPrefs().edit()
                        .putString(url, newUrlPage).apply();
            }
        } else {
            // An unreachable meta page leads to the no-plugins message. That message only appears
            // if no cached videos were shown.
            showMessage(noPluginsMessage, hotVideosUrl);
        }

    }

    /**
     * Reads the cached copy stored under "appdata". Returns null when there is no cache, when
     * parsing throws, or when the parsed list has no items.
     */
    private SearchResponse parsePlugin(String pluginUrl) {
        try {
            byte[] bytes = FileUtils.readCachedBytes(pluginUrl, "appdata");
            if (bytes != null) {
                SearchResponse response = SearchResponse.parse(new String(bytes));
                return response.items == null || response.items.size() <= 0
                        ? null : response;
            }
        } catch (Exception e) {
        }
        return null;
    }

    private void refresh() {
        // The full-screen progress view is used only when the list is empty; otherwise the swipe
        // indicator shows the reload. The pref keys fall back to built-in URLs when unset.
        if (adapter == null || adapter.getItemCount() == 0) {
            progressView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                loadRemote(PrefsHelper.getPrefs().getString("plugins_meta_url", "https://config.example/plugin/downloader.meta.txt"),
                        PrefsHelper.getPrefs().getString("plugins_list_url", "https://config.example/plugin/downloader.txt"));
            }
        }).start();
    }

    private void hideProgress() {
        // Called from posted runnables, so both views are null-checked before use.
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface WebVideoListener {
        void onVideoSelected(WebVideoItem data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webvideodata_list, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.list);

        progressView = view.findViewById(R.id.progressWebVideos);
        emptyView = view.findViewById(R.id.ll_no_webvideos);
        emptyText = view.findViewById(R.id.txt_view_no_webvideos);
        retryButton = view.findViewById(R.id.btn_search_webvideos);
        noPluginsMessage = getString(R.string.msg_no_plugins_found);
        // The search phrase is appended to the base search URL in an already URL-encoded form.
        hotVideosUrl = SearchUrls.getSearchUrl() + "Hot%20Videos";
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        // Set the adapter
        if (recyclerView instanceof RecyclerView) {
            Context context = view.getContext();
            LinearLayoutManager dividerManager = new LinearLayoutManager(context);
            // With one column, the divider's manager also serves as the list's layout manager.
            LinearLayoutManager llm = columnCount <= 1 ? dividerManager : new GridLayoutManager(context, columnCount);
            recyclerView.setLayoutManager(llm);
            // Starts with no data until addVideos posts a response.
            adapter = new WebVideoAdapter(null, listener);
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(recyclerView.getContext(),
                    dividerManager.getOrientation()));
        }

        // Every view creation starts a fresh load.
        refresh();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof WebVideoListener) {
            listener = (WebVideoListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }


    /**
     * Returns true as soon as the update is posted, before the adapter actually changes. Returns
     * false for a null response, null items or an empty item list.
     */
    public boolean addVideos(final SearchResponse response, boolean updateRequired) {
        boolean itemsAdded = false;
        if (response != null && response.items != null
                && response.items.size() > 0) {

            runOnUi(new Runnable() {

                @Override
                public void run() {
                    adapter.setData(response);
                    hideProgress();
                }
            });
            itemsAdded = true;
        }
        return itemsAdded;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A bundle without the key reads as 0, which onCreateView treats as a single column.
            columnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public void onRefresh() {
        // Called by the swipe gesture and runs the same path as the retry button.
        refresh();
    }
}
