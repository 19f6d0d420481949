/*
 * Single callback receiving the index of a playlist item to remove.
 */
package listeners;

/**
 * Delete requests for one item of the open playlist.
 */
public interface OnItemDeleteListener {

	void onItemDeleteRequested(int index);
}
