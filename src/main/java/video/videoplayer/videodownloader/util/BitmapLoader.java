/*
 * Loads images for views, using a weak-reference memory cache keyed by URL and at most one
 * ImageLoadThread at a time. loadIntoView shows a cached bitmap at once or queues the view. The
 * thread then calls loadBitmap, which reads bytes from the disk cache or the network and decodes
 * them downsampled, and stores the result with putBitmap. When the thread ends it calls
 * onLoaderFinished, so the next miss starts a new thread. loadCachedBitmap reads only a named
 * cache folder, with no network and no downsampling.
 */
package video.videoplayer.videodownloader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import video.videoplayer.videodownloader.PrefsHelper;
import video.videoplayer.videodownloader.download.ImageLoadThread;
import video.videoplayer.videodownloader.entity.ImageDownloadbleView;

/**
 * Async bitmap loader with in-memory cache and download-capable support.
 */
public class BitmapLoader {

    private static ImageLoadThread loaderThread;

    /**
     * Entries are weak, so a bitmap that no view still holds can be collected, and its entry then
     * reads as a miss.
     */
    public static HashMap<String, WeakReference<Bitmap>> bitmapCache;

    public static Bitmap loadBitmap(String url, boolean addToCache) {
        Bitmap bitmap = null;
        try {
            byte[] data = loadFromDisk(PrefsHelper.getAppContext(), url, addToCache);
            if (data != null) {
                bitmap = decodeSampled(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private static Bitmap decodeSampled(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sampleSize = 1;
        options.inJustDecodeBounds = true;
        // This pass only fills outWidth and outHeight; no pixels are decoded.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // Halves while both sides exceed 480. A 2000x1500 image becomes 1000x750, then 500x375,
        // giving a sample size of 4; a 3000x400 image stays at 1 because its height is already
        // small.
        while (width > 480 && height > 480) {
            width /= 2;
            height /= 2;
            sampleSize *= 2;
        }
        BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
        sampleOptions.inSampleSize = sampleSize;
        options.inScaled = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, sampleOptions);
    }

    public static void putBitmap(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        if (bitmapCache == null) {
            bitmapCache = new HashMap<>();
        }
        // Null keys and null bitmaps are skipped, unlike in ImageLoader.putBitmap, which stores a
        // null bitmap.
        bitmapCache.put(key, new WeakReference<>(bitmap));
    }

    private static void queueLoad(ImageDownloadbleView imageDownloadbleView, boolean addToCache) {
        // A running thread takes the view onto its queue, so no second loader is started.
        if (loaderThread != null && loaderThread.isAlive()) {
            if (loaderThread != null) {

                loaderThread.addView(imageDownloadbleView, addToCache);

                return;
            }
            return;
        }

        loaderThread = new ImageLoadThread(imageDownloadbleView, addToCache);
        loaderThread.start();

    }

    public static void onLoaderFinished(ImageLoadThread loaderThread) {
        // Only the thread that is still registered clears the field, so a newer thread started in
        // the meantime is kept.
        if (BitmapLoader.loaderThread != null &&BitmapLoader.loaderThread == loaderThread) {
            BitmapLoader.loaderThread = null;
        }
    }


    public static boolean loadIntoView(String urlName, ImageDownloadbleView imageDownloadableView, boolean addToCache) {
        synchronized (BitmapLoader.class) {
            synchronized (BitmapLoader.class) {
                if (urlName != null) {
                    try {
                        if (bitmapCache == null) {
                            bitmapCache = new HashMap<>();
                        }
                        WeakReference<Bitmap> bitmapRef = bitmapCache.get(urlName);
                        // A missing entry and a collected bitmap both count as misses and queue
                        // the view.
                        if (bitmapRef == null || bitmapRef.get() == null) {
                            if (imageDownloadableView != null) {
                                queueLoad(imageDownloadableView, addToCache);
                            }
                        } else {
                            imageDownloadableView.setImageBitmap(bitmapRef.get());
                        }
                    } catch (Exception e) {
                    }
                }
                return false;
            }
        }

    }

    private static byte[] loadFromDisk(Context context, String url, boolean addToCache) {
        try {
            StringBuilder nameBuilder = new StringBuilder();
            // The disk-cache file is named by the URL's hashCode as a decimal string.
            nameBuilder.append(url.hashCode());
            final String urlName = nameBuilder.toString();

            String cachePath = null;
            // Without mounted external storage there is no cache path, and nothing is loaded even
            // when a network is available.
            if (Environment.getExternalStorageState().equals("mounted")) {
                cachePath = FileUtils.getExternalCachePath(urlName, PrefsHelper.getAppContext(), "imagecache");
            }

            if (cachePath == null) {
                return null;
            }
            File cacheFile = new File(cachePath);
            if (!cacheFile.exists()) {
                // A file not yet cached is fetched only when the device has a network; otherwise
                // the result is null.
                if (FileUtils.isNetworkConnected(context)) {
                    byte[] remoteBytes = FileUtils.downloadBytes(url);
                    if (addToCache) {
                        FileUtils.writeCache(url, remoteBytes, "imagecache");
                    }
                    return remoteBytes;
                }
                return null;
            }
            return FileUtils.readFileBytes(cacheFile);
        } catch (Exception e) {
            return null;
        }
    }
    public static Bitmap loadCachedBitmap(String cacheKey,String folder) {

        try {
            String cachePath = null;
            if (Environment.getExternalStorageState().equals("mounted")) {
                cachePath = FileUtils.getExternalCachePath(cacheKey, PrefsHelper.getAppContext(),folder);
            }

            if (cachePath == null) {
                return null;
            }
            File cacheFile = new File(cachePath);
            if (!cacheFile.exists()) {
                return null;
            }
            byte[] localBytes = FileUtils.readFileBytes(cacheFile);
            // Cached images are decoded at full size, without the sampling that decodeSampled
            // applies.
            return BitmapFactory.decodeByteArray(localBytes, 0, localBytes.length);

        } catch (Exception e) {
            return null;
        }
    }

}
