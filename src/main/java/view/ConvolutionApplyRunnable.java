/*
 * Runnable that applies a reverb preset chosen by index. It reads lastConvIndex when it runs, not
 * when it is created, so the latest choice wins, and it brackets the native switch with the
 * effectChanging flag.
 */
package view;

/**
 * Switches the native reverb preset while flagging the change to the playback loop.
 */
final class ConvolutionApplyRunnable implements Runnable
{
	private AMIDesignerForVideoActivity activity;
	ConvolutionApplyRunnable(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Blocks the calling thread for at least 200 ms in total.
	 */
	@Override
	public final void run()
	{
		// While effectChanging is true, the playback loop skips nativeAudioProcessor.
		activity.effectChanging = true;
		try
		{
			// Waits 200 ms after raising the flag before switching. An interrupt only shortens the
			// wait.
			Thread.sleep(200);
		}catch(InterruptedException e){}
		
		// Preset 2 bypasses effects. Values outside 0 to 13 change nothing but still clear the
		// flag.
		switch (activity.lastConvIndex)
		{
		case 0:
			activity.nativeConvSmallHall();
			break;
		case 1:
			activity.nativeConvMusicRoom();
			break;
		case 2:
			// Bypass sits at index 2 between two rooms, so not every index is a convolution
			// preset.
			activity.nativeBypassEffects();
			break;
		case 3:
			activity.nativeConvLargeHall();
			break;
		case 4:
			activity.nativeConvCarParking();
			break;
		case 5:
			activity.nativeConvCinemaRoom();
			break;
		case 6:
			activity.nativeConvConcertHall();
			break;
		case 7:
			activity.nativeConvEchoPlates();
			break;
		case 8:
			activity.nativeConvGatedChamber();
			break;
		case 9:
			activity.nativeConvHillSide();
			break;
		case 10:
			activity.nativeConvLargeWoodenRoom();
			break;
		case 11:
			activity.nativeConvMyDream();
			break;
		case 12:
			activity.nativeConvNorthChurch();
			break;
		case 13:
			activity.nativeConvShortHall();
			break;
		}

		// Lowering the flag after the switch lets the playback loop call nativeAudioProcessor
		// again.
		activity.effectChanging = false;
	}
}
