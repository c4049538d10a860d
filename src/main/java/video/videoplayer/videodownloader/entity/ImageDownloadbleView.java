/*
 * ImageView that remembers a URL and accepts bitmaps from any thread by posting each update to its
 * own handler, so the image is changed on the thread that owns the view.
 */
package video.videoplayer.videodownloader.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ImageDownloadbleView extends ImageView {

    private String url;

    public ImageDownloadbleView(Context context) {
        super(context);
    }

    public ImageDownloadbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageDownloadbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageDownloadbleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public String getUrl() {
        return this.url;
    }

    public void setBitmapImage(Bitmap bitmap) {
        // getHandler returns null while the view is not attached to a window, and the bitmap is
        // then dropped.
        Handler handler = getHandler();
        if (null != handler) {
            handler.post(new BitmapUpdater(bitmap));
        }
    }

    public void setmUrl(String url) {
        this.url = url;
    }


    class BitmapUpdater implements Runnable {
        private Bitmap bitmap;

        public BitmapUpdater(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void run() {
            // A null bitmap clears the image without changing visibility; a real bitmap also makes
            // the view visible.
            if (this.bitmap != null) {
                ImageDownloadbleView.this.setVisibility(View.VISIBLE);
            }
            ImageDownloadbleView.this.setImageBitmap(bitmap);
        }
    }
}
