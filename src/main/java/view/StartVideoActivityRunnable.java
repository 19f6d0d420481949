package view;

import android.content.Intent;

/**
 * Runnable that starts AMIDesignerForVideoActivity and finishes the AMIPlayerPro activity.
 */
final class StartVideoActivityRunnable implements Runnable{

	private AMIPlayerPro player;
	StartVideoActivityRunnable(AMIPlayerPro player)
	{
		this.player = player;
	}

	/** Runnable entry point. */
	@Override
	public final void run()
	{
		// The player finishes right after starting the video activity, so Back does not return to
		// it.
		Intent in = new Intent(player, AMIDesignerForVideoActivity.class);
		player.startActivity(in);
		player.finish();
	}
}
