/*
 * Loads bitmaps for queued views on one background thread and hands them to the views and to
 * BitmapLoader's memory cache. Views are held weakly, so a view dropped while it waits is simply
 * skipped. Each pass of the loop spends one unit of retries, which caps how many views one thread
 * handles. When the loop ends, onLoaderFinished lets BitmapLoader start a fresh thread for the
 * next request.
 */
package video.videoplayer.videodownloader.download;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.Stack;

import video.videoplayer.videodownloader.entity.ImageDownloadbleView;
import video.videoplayer.videodownloader.util.BitmapLoader;

/**
 * Background thread that loads bitmaps asynchronously for {@link ImageDownloadbleView}s.
 *
 * <p>Internal queue uses LIFO ordering via {@link Stack} — most recently queued
 * views are loaded first.
 */
public class ImageLoadThread extends Thread {

    private int retries;
    private Stack<WeakReference<ImageDownloadbleView>> pendingViews = new Stack<WeakReference<ImageDownloadbleView>>();
    private boolean fromCache;

    public ImageLoadThread(ImageDownloadbleView view, boolean fromCache) {

        if (view != null) {
            pendingViews.add(new WeakReference<ImageDownloadbleView>(view));
        }
        retries = 15;
        this.fromCache = fromCache;
    }

    public void addView(ImageDownloadbleView view, boolean fromCache) {
        this.fromCache = fromCache;

        try {
            if (pendingViews != null) {
                // A queue of more than 15 is emptied before the new view is added, so only the
                // latest request survives.
                if (pendingViews.size() > 15) {
                    pendingViews.clear();
                }
                pendingViews.add(new WeakReference<ImageDownloadbleView>(view));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The budget is topped up by one only when it is below 5, for example from 3 to 4; a
        // thread started with 15 is not raised.
        if (retries < 5)
            retries += 1;
    }

    public void run() {
        while (pendingViews != null && !pendingViews.isEmpty() && retries > 0) {
            try {
                WeakReference<ImageDownloadbleView> ref = pendingViews.pop();
                ImageDownloadbleView view;

                if ((view = ref.get()) != null) {
                    String url = view.getUrl();
                    if (url != null) {
                        Bitmap localBitmap = BitmapLoader.loadBitmap(url, this.fromCache);
                        // The URL is read again because the view may have been given another URL
                        // during the load; the bitmap is still cached under the old one.
                        String currentUrl = view.getUrl();
                        if (view != null) {
                            if (currentUrl != null && url.equalsIgnoreCase(currentUrl)) {
                                view.setBitmapImage(localBitmap);
                            }
                            BitmapLoader.putBitmap(url, localBitmap);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            retries--;
        }
        BitmapLoader.onLoaderFinished(this);
    }
}
