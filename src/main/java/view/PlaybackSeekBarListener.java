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
			activity.prevSeekPos = (long) (((float) progress * activity.durationMs) / activity.durationSec) * 1000;
			activity.leftTimeText.setText(activity.formatTime(activity.prevSeekPos / 1000));
		}
		else{
			activity.prevSeekPos = (long) (((float) progress * activity.durationMs) / activity.durationSec) * 1000;
			// Zero is bumped to 1 because the decode thread reads a seek position of 0 as no
			// pending seek.
			if(activity.prevSeekPos == 0){
				activity.prevSeekPos = 1;
			}
			activity.seekTimeText.setText(activity.formatTime(activity.prevSeekPos / 1000));
		}
	}

	/** Implemented entry point of the listener method.  */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		activity.seekTimeLayout.setVisibility(View.VISIBLE);
		activity.cancelAutoHide();
	}

	/** Implemented entry point of the listener method. */
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// Called when tracking stops, i.e. jumps to new position.
		activity.postAutoHide();
		seekBar.setEnabled(false);
		// A non-null videoSeekExtractor means the video pipeline is running.
		if(activity.videoSeekExtractor != null){
			// Video is playing.
			// isSeeking idles the decode threads. The wait lasts up to 30 passes of 20 ms, about
			// 600 ms, for all three idle flags, and stops early when paused.
			activity.seekInProgress = true; 
			int counter = 0;
			while((activity.audioDecodeIdle == false) || (activity.playbackIdle == false) || (activity.videoDecodeIdle == false) ){
				try{ 
					Thread.sleep(20); 
				}
				catch(InterruptedException e){
				}
				counter++;
				if (counter >= 30){
					break;
				}
				if(activity.playing == false){
					break;
				}
			}
			// Audio is paused, its decoder reset and the track flushed, so no audio from the old
			// position remains.
			activity.audioTrack.pause();
			activity.waitForAudioFlush(); 
			activity.clearAudioChunks();
			activity.audioTrack.flush();
			activity.waitForAudioFlush();			
			// The seek extractor finds the keyframe at or after the target. For example, target
			// 30,000,000 us and keyframe 30,480,000 us give a skip of 480,000 us. A time of -1
			// means no skip.
			activity.videoSeekExtractor.seekTo(activity.prevSeekPos, MediaExtractor.SEEK_TO_NEXT_SYNC);
			long timetemp = activity.videoSeekExtractor.getSampleTime();
			long skipAudioTrack = 0;
			if(timetemp > 0){
				skipAudioTrack = timetemp - activity.prevSeekPos;
			}
			else{
				skipAudioTrack = 0;
			}
			// Keeps the old offset so the decode thread can apply the change to its synthesized
			// position.
			activity.resumePos = activity.accumulatedPos;
			// While paused, the jump is stored in pausedOffsetUs; otherwise it shifts
			// clockOffsetUs directly.
			if(activity.playing == false){
				activity.pendingPos = (activity.prevSeekPos - activity.lastPos) + skipAudioTrack;
			}
			else{
				activity.accumulatedPos = activity.accumulatedPos + (activity.prevSeekPos - activity.lastPos) + skipAudioTrack;
			}
			long seekPositionUs = activity.prevSeekPos + skipAudioTrack;
			// The nonzero values trigger the seek inside both decode loops.
			activity.lastSeekPos = seekPositionUs;
			activity.audioSeekPos = seekPositionUs;
			activity.audioPosition = seekPositionUs;
			activity.lastHeadPos = 0;
			activity.firstFrame = true;
			activity.headPos = 0;
			// Cleared last, after every field the decode threads read has been set.
			activity.seekInProgress = false;
		}
		else if(activity.audioExtractor != null){
			// Audio is playing.
			activity.seekInProgress = true; 
			int counter = 0;
			while((activity.audioDecodeIdle == false) || (activity.playbackIdle == false) ){
				try{ 
					Thread.sleep(20); 
				}
				catch(InterruptedException e){
				}
				counter++;
				if (counter >= 30){
					break;
				}
				if(activity.playing == false){
					break;
				}
			}
			activity.audioTrack.pause();
			activity.waitForAudioFlush(); 
			activity.clearAudioChunks();
			activity.audioTrack.flush();
			activity.waitForAudioFlush();			
			activity.audioExtractor.seekTo(activity.prevSeekPos, MediaExtractor.SEEK_TO_NEXT_SYNC);
			long timetemp = activity.audioExtractor.getSampleTime();
			long skipAudioTrack = 0;
			if(timetemp > 0){
				skipAudioTrack = timetemp - activity.prevSeekPos;
			}
			else{
				skipAudioTrack = 0;
			}
			long seekPositionUs = activity.prevSeekPos + skipAudioTrack;
			activity.audioSeekPos = seekPositionUs;
			activity.lastHeadPos = 0;
			activity.firstFrame = true;
			activity.headPos = 0;
			activity.seekInProgress = false;
		}
		activity.seekTimeLayout.setVisibility(View.GONE);
		// During playback, the bar stays disabled until the decode thread publishes -2.
		if(activity.playing == false){
			seekBar.setEnabled(true);
		}
	}	
}
