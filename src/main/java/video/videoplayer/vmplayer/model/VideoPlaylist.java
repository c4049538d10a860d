/*
 * Named, serializable group of VideoInfo items with an id, a cover URL and a count label.
 * updateCount, run by the constructor, fills primaryUrl from the first video's thumbnail when it
 * is unset, and sets videoCount and a label such as "3 Videos"; refreshLabel recomputes the count
 * and label on demand.
 */
package video.videoplayer.vmplayer.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoPlaylist implements Serializable {

  private String name;

  private ArrayList<VideoInfo> videos;
  private final long id;

  private String primaryUrl;

  private String label;
  private int videoCount;

  public VideoPlaylist(String name, ArrayList<VideoInfo> videos, long id) {
    findFirstUrl(this.videos);
    this.name = name;
    this.videos = videos;
    this.id = id;
    updateCount();
  }

  /**
   * Returns the first non-null video URL in the list, skipping null entries and entries without a
   * URL; returns null for a null list or one with no usable URL.
   */
  private String findFirstUrl(ArrayList<VideoInfo> list) {
    if (list != null) {
      for (int i = 0; i < list.size(); i++) {
        VideoInfo video;
        video = list.get(i);
        if (video != null && video.getVideoUrl() != null) {
          return video.getVideoUrl();
        }
      }
    }
    return null;
  }

  public long getId() {
    return id;
  }

  public String refreshLabel(boolean force) {
    // Recomputes when forced or when no label exists yet. With a null list, the previous label,
    // possibly null, is returned; an empty list gives "0 Videos".
    if ((force || label == null) && videos != null) {
      int size = videos.size();
      videoCount = size;
      StringBuilder sb;
      if (size == 1) {
        sb = new StringBuilder();
        sb.append(size);
        sb.append(" Video");
      } else {
        sb = new StringBuilder();
        sb.append(size);
        sb.append(" Videos");
      }
      label = sb.toString();
    }
    return label;
  }

  public int getVideoCount() {
    return videoCount;
  }

  public String getPrimaryUrl() {
    return primaryUrl;
  }

  public String getName() {
    return name;
  }

  public boolean equals(Object obj) {
    try {
      if (obj instanceof VideoPlaylist) {
        VideoPlaylist videoCollection = (VideoPlaylist) obj;
        if (!(videoCollection.getName() == null ||
                name == null ||
                !videoCollection.getName().equals(name))) {
          // Lists with the same non-null name match when either side lacks a primaryUrl; otherwise
          // the primary URLs must also be equal.
          if (videoCollection.getPrimaryUrl() == null || primaryUrl == null) {
            return true;
          }
          return videoCollection.getPrimaryUrl().equals(primaryUrl);
        }
      }
    } catch (Exception ignored) {
    }
    return super.equals(obj);
  }

  public ArrayList<VideoInfo> getVideos() {
    return videos;
  }

  public void updateCount() {
    StringBuilder sb;
    try {
      // primaryUrl is filled once, from a thumbnail URL rather than a video URL, and later calls
      // do not replace it.
      if (primaryUrl == null &&
              videos != null &&
              videos.size() > 0) {
        primaryUrl = videos.get(0).getThumbUrl();
      }
      // A null or empty list leaves videoCount and label unchanged, whereas refreshLabel labels an
      // empty list "0 Videos".
      if (videos != null && videos.size() > 0) {
        int size = videos.size();
        videoCount = size;
        if (size == 1) {
          sb = new StringBuilder();
          sb.append(size);
          sb.append(" Video");
        } else {
          sb = new StringBuilder();
          sb.append(size);
          sb.append(" Videos");
        }
        label = sb.toString();
      }
    } catch (Exception e) {
    }
  }
}
