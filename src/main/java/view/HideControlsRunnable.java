package view;

/**
 * Runnable to hide the controls from the playback window. 
 */
final class HideControlsRunnable implements Runnable{

	private AMIDesignerForVideoActivity activity;		// Outer class instance.

	HideControlsRunnable(AMIDesignerForVideoActivity activity){
		this.activity = activity;
	}

	/** Runnable entry point. */
	@Override
	public final void run()
	{
		// Pending hide callbacks are removed first, so no queued copy runs a second hide.
		activity.controlsHandler.removeCallbacks(activity.hideControlsRunnable);
		activity.hideAllControls();
	}
}
