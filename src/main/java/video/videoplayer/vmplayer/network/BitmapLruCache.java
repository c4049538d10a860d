package video.videoplayer.vmplayer.network;

import android.graphics.Bitmap;

import c.a.a.w.i;

public class BitmapLruCache extends b.e.e_2<String, Bitmap> implements i.a_2 {

    public BitmapLruCache(int maxSizeInBytes) {
        super(maxSizeInBytes);
    }

    // Size of an entry in bytes
    @Override
    public int b(String key, Bitmap value) {
        // Weight is row bytes times height, e.g. 400 * 200 = 80,000 bytes.
        return value.getRowBytes() * value.getHeight();
    }

}
