package listeners;

/**
 * Delete requests for one item of the open playlist.
 */
public interface OnItemDeleteListener {

	public abstract void onItemDeleteRequested(int index);
}
