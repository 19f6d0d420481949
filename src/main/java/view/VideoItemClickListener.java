package view;

import android.view.View;
import android.widget.AdapterView;

/** Listener for ListView items that loads the clicked item and switches the activity mode.*/
final class VideoItemClickListener implements AdapterView.OnItemClickListener{

	private AMIDesignerForVideoActivity activity;		// Outer class instance.

	VideoItemClickListener(AMIDesignerForVideoActivity activity){
		this.activity = activity;
	}

	/** Implemented entry point of the listener method. */
	@Override
	public void onItemClick(AdapterView<?> parentView,  View selectedItemView,  int position,  long id) {
		// Builds the playlist for the clicked position first. updateMode then applies SHORTCUTS,
		// so it must come after the assignment.
		activity.videoPlaylistFactory(position);
		activity.mode = Mode.SHORTCUTS;
		activity.updateMode();
	}	
}
