/*
 * Reacts to phone-state broadcasts while handlePhoneCalls is set. On ringing or off-hook,
 * audio-only playback is muted and paused; for video, the current position is saved and playback
 * is stopped. On idle, only audio-only output is resumed.
 */
package view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

public final class PhoneStateReceiver extends BroadcastReceiver
{
	private AMIDesignerForVideoActivity activity;
	
	public PhoneStateReceiver(AMIDesignerForVideoActivity activity) { 
		this.activity = activity;
	}

	@Override 
	public final void onReceive(Context context, Intent intent) { 
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

		if (activity.handlePhoneCalls == true) {   
			if (state.equals(TelephonyManager.EXTRA_STATE_RINGING) || state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				//PhoneCall
				if (activity.onlyAudio) {
					activity.muteOutput();
					activity.audioTrack.pause();	
					try{
						Thread.sleep(300);
					} catch(InterruptedException e){	
						Log.e("onPause:", e.toString());
					}
				} else{
					if(activity.seekBar.getProgress() < activity.durationSec) {
						// Seek-bar seconds are converted to microseconds: progress 30 with
						// durationMs 120000 and durationSec 120 gives 30000 ms, times 1000 =
						// 30000000 µs.
						activity.seekPosition = (long)(( (float)activity.seekBar.getProgress()* activity.durationMs)/activity.durationSec)*1000;
						activity.pendingResume = true;// seek back to this position when the video resumes
					}
					activity.muteOutput();
					
					try{
						Thread.sleep(100);
					} catch(InterruptedException e){	
						Log.e("onPause:", e.toString());
					}
					// The stop flag is set before stopPlayback, so the video pipeline sees a
					// requested stop.
					activity.videoStopRequested = true;
					activity.stopPlayback();
				}
			} else if(state.equals(TelephonyManager.EXTRA_STATE_IDLE)){
				//phone idle
				if (activity.onlyAudio) {
					activity.resumeOutput();
					activity.audioTrack.play();
				}
			}
		}
	}
}
