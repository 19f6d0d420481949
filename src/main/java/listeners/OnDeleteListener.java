/*
 * Callbacks that receive a playlist's index to rename or delete it.
 */
package listeners;

/**
 * Rename and delete requests for one playlist.
 */
public interface OnDeleteListener {

	void onPlaylistRenameRequested(int index);

	void onPlaylistDeleteRequested(int index);
}
