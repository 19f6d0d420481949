/*
 * Confirm handler for deleting a whole playlist, carrying the index of the playlist it acts on.
 */
package view;

import android.content.DialogInterface;

/**
 * Dismisses the dialog and deletes the playlist at the index fixed at construction. The clicked
 * position is ignored.
 */
final class DeletePlaylistConfirmListener implements DialogInterface.OnClickListener
{
	private AMIDesignerForVideoActivity activity;
	private int index;
	DeletePlaylistConfirmListener(AMIDesignerForVideoActivity activity, int index)
	{
		this.activity = activity;
		this.index = index;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// The dialog closes before deletePlaylist runs, so it is already closed if deletePlaylist
		// throws.
		dialog.dismiss();
		activity.deletePlaylist(index);
	}
}
