/*
 * Turns each battery broadcast into a percentage and label on the activity, but only while
 * activityPaused is false.
 */
package view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class BatteryLevelReceiver extends BroadcastReceiver {

	private AMIDesignerForVideoActivity activity;
	public BatteryLevelReceiver(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
		
	}
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if (!activity.activityPaused)
		{
			int level = intent.getIntExtra("level", -1);
			int scale = intent.getIntExtra("scale", -1);
			// The float cast avoids integer division; level 45 with scale 50 gives 45 / 50.0 * 100
			// = 90, so the label becomes "90%".
			activity.batteryLevel = (int) (level / (float) scale * 100);
			activity.batteryLabel = activity.batteryLevel + "%";
		}

	}
}
