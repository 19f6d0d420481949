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
		// The flag is set before startPlayback, so that call sees a resume was requested.
		activity.resumeRequested = true;
		activity.startPlayback();
	}
}
