package listeners;

/**
 * Rename and delete requests for one playlist.
 */
public interface OnDeleteListener {

	public abstract void onPlaylistRenameRequested(int index);

	public abstract void onPlaylistDeleteRequested(int index);
}
