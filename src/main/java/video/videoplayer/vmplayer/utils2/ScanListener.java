/*
 * Empty callback type taken by VideoScanner's loading methods; it declares no methods.
 */
package video.videoplayer.vmplayer.utils2;

public interface ScanListener {
}
