/*
 * Dialog button handler that only dismisses its dialog and does not keep the activity.
 */
package view;

import android.content.DialogInterface;

final class SilentDismissListener implements DialogInterface.OnClickListener
{
	SilentDismissListener(AMIDesignerForVideoActivity activity)
	{

	}
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
