/*
 * Checks the name typed into the search dialog and either passes it to searchFor or dismisses the
 * dialog with a toast explaining the rejection.
 */
package view;

import android.content.DialogInterface;
import android.widget.EditText;

final class NameInputConfirmListener implements DialogInterface.OnClickListener
{
	private AMIDesignerForVideoActivity activity;
	private EditText text;
	NameInputConfirmListener(AMIDesignerForVideoActivity activity, EditText text)
	{
		this.activity = activity;
		this.text = text;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.enteredName = text.getText().toString();
		// Whitespace-only input such as "   " trims to length zero and takes the "No results
		// found!" branch. On the valid path the dialog is not dismissed here.
		if (activity.enteredName != "" && !activity.enteredName.isEmpty() && activity.enteredName.trim().length() != 0)
		{
			// no special characters
			if(model.NameValidator.isValid(activity.enteredName))
			{
					activity.searchFor(activity.enteredName);
			}
			else
			{
				dialog.dismiss();
				activity.showToast("Please provide name without special characters !");
			}

		} else
		{
			dialog.dismiss();
			activity.showToast("No results found!");
		}
	}
}
