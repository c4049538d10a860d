/*
 * Builds video thumbnails for queued views on a background thread, newest view first. For each
 * view, the URL's hashCode as a decimal string is the key into the VideoThumbImages disk cache. On
 * a miss, ThumbnailUtils makes a MINI_KIND frame, which is stored there as JPEG. The view gets the
 * bitmap only if its URL is unchanged, while ImageLoader's memory cache gets it in every case. Up
 * to 6 views are handled per thread, after which stopLoader lets ImageLoader start a new thread.
 */
package video.videoplayer.videodownloader.download;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.util.Stack;

import video.videoplayer.videodownloader.entity.ImageDownloadbleView;
import video.videoplayer.videodownloader.util.FileUtils;
import video.videoplayer.videodownloader.util.BitmapLoader;
import video.videoplayer.videodownloader.util.ImageLoader;

public class ThumbnailThread extends Thread {
    private boolean cancelled;

    private int budget = 6;
    private Stack<ImageDownloadbleView> pendingViews;
    
    public ThumbnailThread(ImageDownloadbleView imageDownloadableView) {

        if (imageDownloadableView != null) {
            pendingViews = new Stack<>();
            pendingViews.push(imageDownloadableView);

        }
    }
    public void addView(ImageDownloadbleView imageDownloadableView) {
        // More than 10 waiting views are dropped at once, and a view already queued is not pushed
        // twice.
        if (pendingViews.size() > 10){
            pendingViews.clear();
        }

        if (pendingViews != null && imageDownloadableView != null && !pendingViews.contains(imageDownloadableView)) {
            pendingViews.push(imageDownloadableView);
        }
    }
    public void run() {
        while (!pendingViews.isEmpty() && budget > 0  && !cancelled){
            try{
                ImageDownloadbleView imageDownloadableView= this.pendingViews.pop();
                if (imageDownloadableView != null){
                    // Errors are caught along with exceptions, so an out-of-memory failure while
                    // making one thumbnail does not end the thread.
                    try{
                        String url =imageDownloadableView.getUrl();
                        String cacheKey=String.valueOf(url.hashCode());
                        Bitmap rectBitmap = BitmapLoader.loadCachedBitmap(cacheKey,"VideoThumbImages");
                        if (rectBitmap == null) {
                            rectBitmap = ThumbnailUtils.createVideoThumbnail(url,MediaStore.Video.Thumbnails.MINI_KIND);
                            if (rectBitmap != null) {
                                FileUtils.writeCache(cacheKey,FileUtils.bitmapToJpeg(rectBitmap),"VideoThumbImages");
                            }
                        }
                        String currentUrl = imageDownloadableView.getUrl();
                        if (currentUrl != null && currentUrl.equalsIgnoreCase(url))
                            imageDownloadableView.setBitmapImage(rectBitmap);
                        // A failed thumbnail is stored as an empty weak reference, which
                        // ImageLoader.showImage treats as a miss and queues again.
                        ImageLoader.putBitmap(url, rectBitmap);
                    }catch (Error | Exception exception){

                    }
                }
                budget--;
            }catch (Exception exception){

            }
        }
        ImageLoader.stopLoader();
    }
}
