/*
 * Shows video thumbnails for views, keeping at most one ThumbnailThread for misses. The thread
 * writes each result back through putBitmap and calls stopLoader when it is done, so the next miss
 * starts a fresh thread. An empty URL hides the view and a hit shows it. A miss returns before the
 * visibility is touched, leaving the thread to set the image later.
 */
package video.videoplayer.videodownloader.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import video.videoplayer.videodownloader.download.ThumbnailThread;
import video.videoplayer.videodownloader.entity.ImageDownloadbleView;

/**
 * Simple thumbnail image loader with {@link Bitmap} memory cache.
 *
 * <p>Uses a static {@link HashMap} to cache loaded bitmaps by URL.
 * If a bitmap is in cache, it's displayed immediately; otherwise
 * a {@link ThumbnailThread} is started to load it asynchronously.
 */
public class ImageLoader {

    private static HashMap<String, WeakReference<Bitmap>> bitmapCache;
    private static ThumbnailThread loaderThread;

    /**
     * Clears whichever thread is stored, not only the one that calls it.
     */
    public static void stopLoader() {
        loaderThread = null;
    }

    public static void putBitmap(String key, Bitmap bitmap) {
        if (bitmapCache == null) {
            bitmapCache = new HashMap<>();
        }
        if (key != null) {
            // A null bitmap is stored too, as a weak reference that reads as a miss next time.
            bitmapCache.put(key, new WeakReference<>(bitmap));
        }
    }

    public static void showImage(ImageDownloadbleView imageDownloadbleView) {
        if (bitmapCache == null) {
            bitmapCache = new HashMap<>();
        }
        String url = imageDownloadbleView.getUrl();
        int visibility;
        if (TextUtils.isEmpty(url)) {
            visibility = View.GONE;
        } else {
            WeakReference<Bitmap> cachedRef = bitmapCache.get(url);
            if ( cachedRef == null || cachedRef.get() == null) {
                queueLoad(imageDownloadbleView);
                return;
            }

            imageDownloadbleView.setImageBitmap(cachedRef.get());
            visibility = View.VISIBLE;
        }
        imageDownloadbleView.setVisibility(visibility);
    }

    private static void queueLoad(ImageDownloadbleView imageDownloadableView) {
        try {
            // A running thread takes the view onto its queue, so no second thread is started.
            if (loaderThread != null && loaderThread.isAlive()) {
                if (loaderThread != null)
                    loaderThread.addView(imageDownloadableView);
                return;
            }
            loaderThread = new ThumbnailThread(imageDownloadableView);
            loaderThread.start();
        } catch (Exception e) {
        }
    }
}
