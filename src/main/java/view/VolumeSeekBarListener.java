package view;

import android.media.AudioManager;
import android.widget.SeekBar;

/** Listener for the video / audio playback volume SeekBar.*/
final class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener{

	private AudioManager audioManager;

	VolumeSeekBarListener(AMIDesignerForVideoActivity activity, AudioManager audio){
		this.audioManager = audio;
	}

	/** Implemented entry point of the listener method. 
	 * Informs about the SeekBar slider position. */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Set volume according to progress seek bar.
		if(fromUser){
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		}
	}

	/** Implemented entry point of the listener method. */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	/** Implemented entry point of the listener method. */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {	
	}	
}
