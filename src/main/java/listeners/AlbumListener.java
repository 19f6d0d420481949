/*
 * Callback for album-grid taps, receiving the tapped position and a view code.
 */
package listeners;

/**
 * Play requests from the album grid. viewCode 0 starts album position, any other code toggles
 * play and pause.
 */
public interface AlbumListener {

	void onItemPlayRequested(int position, int viewCode);
}
