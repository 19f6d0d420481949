package view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

public final class PhoneStateReceiver extends BroadcastReceiver
{
	private AMIDesignerForVideoActivity activity;
	
	public PhoneStateReceiver(AMIDesignerForVideoActivity a) { 
		super();
		activity = a;
	}

	@Override 
	public final void onReceive(Context context, Intent intent) { 
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

		if (activity.handlePhoneCalls == true) {   
			// Ringing and off-hook both pause playback.
			if (state.equals(TelephonyManager.EXTRA_STATE_RINGING) || state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				//PhoneCall
				if (activity.audioOnly) {
					activity.pausePlayback();
					activity.audioTrack.pause();	
					try{
						Thread.sleep(300);
					} catch(InterruptedException e){	
						Log.e("onPause:", e.toString());
					}
				} else{
					if(activity.timeSeekBar.getProgress() < activity.seekBarMax) {
						// Seek bar position to microseconds: 250 of 1000 over 120000 ms gives
						// 30000 ms, or 30,000,000 us. A bar at its maximum saves nothing.
						activity.startPositionUs = (long)(( (float)activity.timeSeekBar.getProgress()* activity.durationMs)/activity.seekBarMax)*1000;
						activity.seekOnResume = true;// seek back to this position when the video resumes
					}
					activity.pausePlayback();
					
					try{
						Thread.sleep(100);
					} catch(InterruptedException e){	
						Log.e("onPause:", e.toString());
					}
					activity.videoRunning = false;
					activity.stopVideo();
				}
			} else if(state.equals(TelephonyManager.EXTRA_STATE_IDLE)){
				//phone idle
				if (activity.audioOnly) {
					// Only audio-only playback resumes here; stopped video is restarted through
					// seekOnResume elsewhere.
					activity.resumePlayback();
					activity.audioTrack.play();
				}
			}
		}
	}
}
