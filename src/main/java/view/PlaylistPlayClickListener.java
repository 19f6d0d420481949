package view;

import android.view.View;
import android.widget.AdapterView;

/** Listener for the queue list items.*/
final class PlaylistPlayClickListener implements AdapterView.OnItemClickListener{

	private AMIDesignerForVideoActivity activity;		// Outer class instance.

	PlaylistPlayClickListener(AMIDesignerForVideoActivity activity){
		this.activity = activity;
	}

	/** Implemented entry point of the listener method. */
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// Play items in Queue.
		System.gc();
		// Reloads the playlist chosen through lastListIndex. The clicked position then indexes
		// that playlist's queue, not the list of playlists.
		activity.playlistMode = true;
		String name = (String) activity.playlistNames.get(activity.lastListIndex);
		activity.playbackState.setSource(activity.playlistManager.loadPlaylist(name), name);
		activity.applyRepeatMode(activity.repeatIndex);
		activity.playPlaylistItem(position);
	}	
}
