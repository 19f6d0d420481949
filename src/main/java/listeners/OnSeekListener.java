package listeners;

/**
 * Delete requests for one item of the open playlist.
 */
public interface OnSeekListener {

	public abstract void onItemDeleteRequested(int index);
}
