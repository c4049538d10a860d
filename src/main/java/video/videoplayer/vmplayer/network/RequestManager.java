package video.videoplayer.vmplayer.network;

import android.content.Context;

import c.a.a.o;
import c.a.a.w.h;
import c.a.a.w.i;

import java.io.File;

import video.videoplayer.vmplayer.HDVideoPlayerApplication;

public class RequestManager {
    private static RequestManager instance;
    private o requestQueue;

    private RequestManager(Context context) {
        initialize(context);
    }

    private void initialize(Context context) {
        // 25 * 1024 * 1024 = 26,214,400, the budget in the byte units BitmapLruCache.b reports.
        BitmapLruCache bitmapLruCache = new BitmapLruCache(25 * 1024 * 1024);
        this.requestQueue = createRequestQueue(context);
        new i(this.requestQueue, bitmapLruCache);
    }

    private static o createRequestQueue(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so internal cache
        // is used instead.
        if(dir == null)
            dir = context.getCacheDir();
        dir = new File(dir, "logos");
        dir.mkdirs();
        o requestQueue = new o(new c.a.a.w.d_2(dir), new c.a.a.w.b_2(new h()));
        requestQueue.b();
        return requestQueue;
    }

    /**
     * Built lazily on first call, always from the application context.
     */
    public static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager(HDVideoPlayerApplication.getAppContext());
        }

        return instance;
    }

    public o getRequestQueue() {
        if (requestQueue != null) {
            return requestQueue;
        } else {
            throw new IllegalStateException("RequestQueue is not initialized");
        }
    }
}
