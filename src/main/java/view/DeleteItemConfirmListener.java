/*
 * Confirm handler for removing a playlist item, built with the index of the item it acts on.
 */
package view;

import android.content.DialogInterface;

/**
 * Dismisses the dialog, then calls deletePlaylistItem with the index bound at construction, not
 * the clicked position.
 */
final class DeleteItemConfirmListener implements DialogInterface.OnClickListener
{
	private AMIDesignerForVideoActivity activity;
	private int index;
	DeleteItemConfirmListener(AMIDesignerForVideoActivity activity, int index)
	{
		this.activity = activity;
		this.index = index;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Dismissed first, so the dialog is gone before the list changes.
		dialog.dismiss();
		activity.deletePlaylistItem(index);
	}
}
