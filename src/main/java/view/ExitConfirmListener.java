package view;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener
{
	private AMIDesignerForVideoActivity activity;
	
	ExitConfirmListener(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// The activity's resources are released by onDestroy once it is finished.
		dialog.dismiss();
		activity.finish();
	}
}
