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
		// Reloads the playlist chosen through playlistIndex. The clicked position then indexes
		// that playlist's queue, not the list of playlists.
		activity.queuePlaying = true;
		activity.playlistManager.loadPlaylist(activity.playlistStore.getPlaylist(activity.playlistNames.get(activity.playlistIndex)));
		activity.showList(activity.currentList);
		activity.queuePlayFromPosition(position);
	}	
}
