/*
 * Serializable record of one video: title, video URL, thumbnail, subtitle path, a timestamp and a
 * duration, all set through the constructor.
 */
package video.videoplayer.vmplayer.model;

import java.io.Serializable;

import video.videoplayer.vmplayer.utils.TimeUtils;

public class VideoInfo implements Serializable {
  private final long duration;
  private final long timestamp;
  private String subtitlePath;
  private String title;
  private String thumbUrl;
  private String videoUrl;

  public VideoInfo(String title, String videoUrl, String thumbUrl, String subtitlePath, long timestamp, long duration) {
    this.title = title;
    this.videoUrl = videoUrl;
    this.thumbUrl = thumbUrl;
    this.subtitlePath = subtitlePath;
    this.timestamp = timestamp;
    TimeUtils.convertToVideoTime(timestamp);
    this.duration = duration;
  }

  public long getDuration() {
    return duration;
  }

  public String getTitle() {
    return title;
  }

  public String getThumbUrl() {
    return thumbUrl;
  }

  public String getVideoUrl() {
    return videoUrl;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public String getSubtitlePath() {
    return subtitlePath;
  }

  public boolean equals(Object obj) {
    if (obj instanceof VideoInfo) {
      String url = ((VideoInfo) obj).videoUrl;
      // Two instances match when both video URLs are non-null and equal ignoring case, so "A.mp4"
      // equals "a.mp4". Otherwise the comparison falls back to Object's identity check, so an
      // instance with a null URL equals only itself.
      if (!(url == null || videoUrl == null || !url.equalsIgnoreCase(videoUrl))) {
        return true;
      }
    }
    return super.equals(obj);
  }
}
