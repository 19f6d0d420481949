/*
 * Responds to a tap on a track row. It plays the track at the tapped position, switches the
 * activity to the audio player screen and refreshes the adapter's highlighted row.
 */
package view;

import android.view.View;
import android.widget.AdapterView;

/** Listener for ListView items that loads the clicked item and switches the activity mode.*/
final class TrackItemClickListener implements AdapterView.OnItemClickListener{

	private AMIDesignerForVideoActivity activity;		// Outer class instance.

	TrackItemClickListener(AMIDesignerForVideoActivity activity){
		this.activity = activity;
	}

	/** Implemented entry point of the listener method. */
	@Override
	public void onItemClick(AdapterView<?> parentView,  View selectedItemView,  int position,  long id) {
		// Plays the clicked track first. refreshAdapterSelection then marks the track index that
		// playAudioTrack has just stored, so it must come after that call.
		activity.playAudioTrack(position);
		// viewMode is already AUDIO_PLAYER by the time refreshAdapterSelection runs.
		activity.viewMode = ViewMode.AUDIO_PLAYER;
		activity.refreshAdapterSelection();
	}	
}
