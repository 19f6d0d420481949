package view;

import android.content.DialogInterface;

final class ResumeConfirmListener implements DialogInterface.OnClickListener
{
	private AMIDesignerForVideoActivity activity;
	
	ResumeConfirmListener(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		// The flag is set before togglePlayPause, so that call passes the warning once.
		activity.warningShown = true;
		activity.togglePlayPause();
	}
}
