package video.videoplayer.vmplayer.model;

/**
 * Row model for the Favorate and History tables. id maps to the int _id column, time to
 * favouratetime.
 */
public class FolderItem {
  private int id;
  private String name;
  private String thumbUrl;
  private String url;
  private long time;
  private String subtitlePath;

  public FolderItem(int id, String name, String thumbUrl, String url, long time, String subtitlePath) {
    this.id = id;
    this.name = name;
    this.thumbUrl = thumbUrl;
    this.url = url;
    this.time = time;
    this.subtitlePath = subtitlePath;
  }

  /**
   * The id comes from the video's path, so the same video always maps to the same row; the time
   * is now. Returns null when there is no video or it has no path.
   */
  public static FolderItem fromVideo(VideoInfo video) {
    if (video == null || video.getVideoUrl() == null) {
      return null;
    }
    return new FolderItem(video.getVideoUrl().hashCode(), video.getTitle(), video.getVideoUrl(),
            video.getVideoUrl(), System.currentTimeMillis(), video.getSubtitlePath());
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getThumbUrl() {
    return thumbUrl;
  }

  public String getUrl() {
    return url;
  }

  public long getTime() {
    return time;
  }

  public String getSubtitlePath() {
    return subtitlePath;
  }
}
