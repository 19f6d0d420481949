/*
 * Each click flips volumeBoostOn and restarts the controls' auto-hide timer. It then shows the
 * matching icon and calls the native enable or disable method, so the icon and the native booster
 * both follow the flag.
 */
package view;

import amiTechnologies.products.amiPlayerPro.R;

import android.view.View;

/** Listener for the VolumeBoost button.*/
final class VolumeBoostClickListener implements View.OnClickListener{

	private AMIDesignerForVideoActivity activity;		// Outer class instance.

	VolumeBoostClickListener(AMIDesignerForVideoActivity activity){
		this.activity = activity;
	}
	
	/** Implemented entry point of the listener method. */
	@Override
	public void onClick(View v) {
		activity.volumeBoostOn = !activity.volumeBoostOn;
		activity.scheduleAutoHide();
		if(activity.volumeBoostOn){
			activity.volumeBoosterImage.setImageResource(R.drawable.volumeboost_s);
			activity.nativeEnableVolumeBooster();
		}
		else{
			activity.volumeBoosterImage.setImageResource(R.drawable.volumeboost);
			activity.nativeDisableVolumeBooster();
		}	
	}
}
