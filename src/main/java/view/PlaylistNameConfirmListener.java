/*
 * Checks the name typed for a new playlist and creates it when the name is acceptable. Otherwise
 * the dialog is dismissed and onNewPlaylistRequested receives a message saying why.
 */
package view;

import android.content.DialogInterface;
import android.widget.EditText;

final class PlaylistNameConfirmListener implements DialogInterface.OnClickListener
{
	
	private AMIDesignerForVideoActivity activity;
	private EditText editText;
	PlaylistNameConfirmListener(AMIDesignerForVideoActivity activity, EditText editText)
	{
		this.activity = activity;
		this.editText = editText;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.enteredName = editText.getText().toString();
		// Empty or whitespace-only input, such as "  ", trims to length zero and takes the
		// "without spaces" message in the else branch.
		if (activity.enteredName != "" && !activity.enteredName.isEmpty() && activity.enteredName.trim().length() != 0)
		{
			// A name that is not blank but fails NameValidator gets the "special characters"
			// message instead.
			if(model.NameValidator.isValid(activity.enteredName))
			{
					activity.createPlaylist(activity.enteredName);
			}
			else
			{
				dialog.dismiss();
				activity.onNewPlaylistRequested("Please provide playlist name without special characters !");
			}

		} else
		{
			dialog.dismiss();
			activity.onNewPlaylistRequested("Please provide playlist name without spaces !");
		}
	}
}
