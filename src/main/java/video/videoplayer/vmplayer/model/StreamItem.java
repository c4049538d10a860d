/*
 * Serializable value holding a saved stream's id, name and URL, matching one row of the comments
 * table, with all fields set in the constructor.
 */
package video.videoplayer.vmplayer.model;

import java.io.Serializable;

public class StreamItem implements Serializable {
  private int id;
  private String name;
  private String url;

  public StreamItem(int id, String name, String url) {
    this.id = id;
    this.name = name;
    this.url = url;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getUrl() {
    return url;
  }
}
