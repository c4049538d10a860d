/*
 * Holds one search result entry. In WebVideoAdapter, hasImage makes the row show only the image at
 * url, url otherwise supplies the logo, and linkUrl is shown only when isStreamUrl is set.
 */
package video.videoplayer.videodownloader.entity;

public class WebVideoItem {

    public boolean hasImage;
    public final boolean isStreamUrl;
    public String title;
    public String description;
    public String linkUrl;
    public String url;
    public  boolean hasAudio;
    public final String downloadMessage;

    public WebVideoItem(String title, String description, String linkUrl, String url, boolean hasAudio, boolean hasImage, String downloadMessage, boolean isStreamUrl) {
        this.title = title;
        this.description = description;
        this.linkUrl = linkUrl;
        this.url = url;
        this.hasAudio = hasAudio;
        this.hasImage = hasImage;
        this.downloadMessage = downloadMessage;
        this.isStreamUrl = isStreamUrl;
    }


}
