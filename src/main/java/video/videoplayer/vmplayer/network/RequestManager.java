/*
 * Lazily creates one process-wide Volley RequestQueue with a disk cache and an HttpURLConnection
 * stack. The first getInstance call builds it from the application context, and getRequestQueue
 * hands it out. Initialization also builds a byte-bounded BitmapLruCache and an ImageLoader around
 * the queue.
 */
package video.videoplayer.vmplayer.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

import video.videoplayer.vmplayer.HDVideoPlayerApplication;

public class RequestManager {
    private static RequestManager instance;
    private RequestQueue requestQueue;

    private RequestManager(Context context) {
        initialize(context);
    }

    private void initialize(Context context) {
        // 25 * 1024 * 1024 = 26,214,400, the budget in the byte units BitmapLruCache.sizeOf reports.
        BitmapLruCache bitmapLruCache = new BitmapLruCache(25 * 1024 * 1024);
        this.requestQueue = createRequestQueue(context);
        new ImageLoader(this.requestQueue, bitmapLruCache);
    }

    private static RequestQueue createRequestQueue(Context context) {
        File dir = context.getExternalCacheDir();
        // If external storage is unavailable, it falls back to the internal cache directory, so
        // DiskBasedCache always gets a folder.
        if(dir == null)
            dir = context.getCacheDir();
        dir = new File(dir, "logos");
        dir.mkdirs();
        RequestQueue requestQueue = new RequestQueue(new DiskBasedCache(dir), new BasicNetwork(new HurlStack()));
        // start launches the cache and network dispatcher threads; queued requests are processed
        // only after it runs.
        requestQueue.start();
        return requestQueue;
    }

    public static RequestManager getInstance() {
        // The first call builds the instance, and later calls return the same one.
        if (instance == null) {
            instance = new RequestManager(HDVideoPlayerApplication.getAppContext());
        }

        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue != null) {
            return requestQueue;
        } else {
            throw new IllegalStateException("RequestQueue is not initialized");
        }
    }
}
