package view;

import android.content.DialogInterface;

final class EnableAndStartListener implements DialogInterface.OnClickListener
{
	private AMIDesignerForVideoActivity activity;
	
	EnableAndStartListener(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		// Turns audio output on if it was off, then resumes output either way.
		if (!activity.outputEnabled)
		{
			activity.outputEnabled = true;
		}
		activity.resumeOutput();
		// As the warning says, Cancel goes back to the previous view.
		activity.hideBlankScreen(false);
		activity.handleBack();
	}
}
