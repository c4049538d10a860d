/*
 * Keeps decoded bitmaps in memory, keyed by URL and bounded by their total byte size rather than
 * by entry count. Volley's ImageLoader reads them through getBitmap and stores them through
 * putBitmap.
 */
package video.videoplayer.vmplayer.network;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache(int maxSizeInBytes) {
        super(maxSizeInBytes);
    }

    // Size of an entry in bytes
    @Override
    public int sizeOf(String key, Bitmap value) {
        // Row bytes times height is the pixel buffer size: 100 rows of 400 bytes count as 40,000
        // toward maxSizeInBytes.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

}
