package view;

import android.media.MediaExtractor;
import android.view.View;
import android.widget.SeekBar;

/** Listener for the video / audio playback SeekBar.*/
final class PlaybackSeekBarListener implements SeekBar.OnSeekBarChangeListener{

	private AMIDesignerForVideoActivity activity;		// Outer class instance.

	PlaybackSeekBarListener(AMIDesignerForVideoActivity activity){
		this.activity = activity;
	}

	/** Implemented entry point of the listener method. Informs about the SeekBar slider position. */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Programmatic updates refresh the position text, while user drags refresh only the seek
		// text. The actual jump happens in onStopTrackingTouch.
		if(fromUser == false){
			// For example, progress 250 with durationMs 120000 and progressMax 1000 gives 30000
			// ms, which is 30,000,000 us.
			activity.seekTargetUs = (long) (((float) progress * activity.durationMs) / activity.progressMax) * 1000;
			activity.positionText.setText(activity.toTimestamp(activity.seekTargetUs / 1000));
		}
		else{
			activity.seekTargetUs = (long) (((float) progress * activity.durationMs) / activity.progressMax) * 1000;
			long lTmp = 1;
			// Zero is bumped to 1 because the decode thread reads a seekRequestUs of 0 as no
			// pending seek.
			if(activity.seekTargetUs == 0){
				activity.seekTargetUs = lTmp;
			}
			activity.seekText.setText(activity.toTimestamp(activity.seekTargetUs / 1000));
		}
	}

	/** Implemented entry point of the listener method.  */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		activity.seekProgressView.setVisibility(View.VISIBLE);
		activity.beginControlsInteraction();
	}

	/** Implemented entry point of the listener method. */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// Called when tracking stops, i.e. jumps to new position.
		activity.resetVideoState();
		seekBar.setEnabled(false);
		// A non-null videoSeekExtractor means the video pipeline is running.
		if(activity.videoSeekExtractor != null){
			// Video is playing.
			activity.videoStarted = false;
			// isSeeking idles the decode threads. The wait lasts up to 30 passes of 20 ms, about
			// 600 ms, for all three idle flags, and stops early when paused.
			activity.isSeeking = true; 
			int counter = 0;
			while((activity.audioThreadIdle == false) || (activity.audioOutputIdle == false) || (activity.videoThreadIdle == false) ){
				try{ 
					Thread.sleep(20); 
				}
				catch(InterruptedException e){
				}
				counter++;
				if (counter >= 30){
					break;
				}
				if(activity.isPlaying == false){
					break;
				}
			}
			// Audio is paused, its decoder reset and the track flushed, so no audio from the old
			// position remains.
			activity.audioTrack.pause();
			activity.syncAudioTrack(); 
			activity.resetAudioDecoder();
			activity.audioTrack.flush();
			activity.syncAudioTrack();			
			// The seek extractor finds the keyframe at or after the target. For example, target
			// 30,000,000 us and keyframe 30,480,000 us give a skip of 480,000 us. A time of -1
			// means no skip.
			activity.videoSeekExtractor.seekTo(activity.seekTargetUs, MediaExtractor.SEEK_TO_NEXT_SYNC);
			long timetemp = activity.videoSeekExtractor.getSampleTime();
			long skipAudioTrack = 0;
			if(timetemp > 0){
				skipAudioTrack = timetemp - activity.seekTargetUs;
			}
			else{
				skipAudioTrack = 0;
			}
			// Keeps the old offset so the decode thread can apply the change to its synthesized
			// position.
			activity.previousClockOffsetUs = activity.clockOffsetUs;
			// While paused, the jump is stored in pausedOffsetUs; otherwise it shifts
			// clockOffsetUs directly.
			if(activity.isPlaying == false){
				activity.pausedOffsetUs = (activity.seekTargetUs - activity.videoTimeUs) + skipAudioTrack;
			}
			else{
				activity.clockOffsetUs = activity.clockOffsetUs + (activity.seekTargetUs - activity.videoTimeUs) + skipAudioTrack;
			}
			activity.seekPositionUs = activity.seekTargetUs + skipAudioTrack;
			// The nonzero value triggers the seek inside the decode loop.
			activity.seekRequestUs = activity.seekPositionUs;
			activity.audioTimeUs = activity.seekPositionUs;
			activity.syncBaseUs = 0;
			activity.fpsComputed = true;
			activity.syncDriftUs = 0;
			activity.syncElapsedUs = 0;
			// Cleared last, after every field the decode threads read has been set.
			activity.isSeeking = false;
		}
		else if(activity.audioExtractor != null){
			// Audio is playing.
			activity.videoStarted = false;
			activity.isSeeking = true; 
			int counter = 0;
			while((activity.audioThreadIdle == false) || (activity.audioOutputIdle == false) ){
				try{ 
					Thread.sleep(20); 
				}
				catch(InterruptedException e){
				}
				counter++;
				if (counter >= 30){
					break;
				}
				if(activity.isPlaying == false){
					break;
				}
			}
			activity.audioTrack.pause();
			activity.syncAudioTrack(); 
			activity.resetAudioDecoder();
			activity.audioTrack.flush();
			activity.syncAudioTrack();			
			activity.audioExtractor.seekTo(activity.seekTargetUs, MediaExtractor.SEEK_TO_NEXT_SYNC);
			long timetemp = activity.audioExtractor.getSampleTime();
			long skipAudioTrack = 0;
			if(timetemp > 0){
				skipAudioTrack = timetemp - activity.seekTargetUs;
			}
			else{
				skipAudioTrack = 0;
			}
			activity.seekPositionUs = activity.seekTargetUs + skipAudioTrack;
			activity.seekRequestUs = activity.seekPositionUs;
			activity.syncBaseUs = 0;
			activity.fpsComputed = true;
			activity.syncDriftUs = 0;
			activity.syncElapsedUs = 0;
			activity.isSeeking = false;
		}
		activity.seekProgressView.setVisibility(View.GONE);
		// During playback, the bar stays disabled until the decode thread publishes -2.
		if(activity.isPlaying == false){
			seekBar.setEnabled(true);
		}
	}	
}
