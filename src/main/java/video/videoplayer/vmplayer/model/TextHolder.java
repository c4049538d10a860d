/*
 * Keeps the raw response text unchanged for getText, never asks for caching, and returns false
 * from parse.
 */
package video.videoplayer.vmplayer.model;

import video.videoplayer.vmplayer.network.XmlResponse;

public class TextHolder implements XmlResponse {

  private String text;

  public boolean isCacheable() {
    return false;
  }

  @Override
  public boolean parse(String response) {
    text = response;
    return false;
  }

  public String getText() {
    return text;
  }
}
