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
		// Turns audio on if it was off, then starts audio playback either way.
		if (!activity.audioEnabled)
		{
			activity.audioEnabled = true;
		}
		activity.startAudioPlayback();
	}
}
