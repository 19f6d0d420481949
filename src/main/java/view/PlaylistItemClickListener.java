package view;

import android.view.View;
import android.widget.AdapterView;

/** Listener for the Playlist tab items.*/
final class PlaylistItemClickListener implements AdapterView.OnItemClickListener{

	private AMIDesignerForVideoActivity activity;		// Outer class instance.

	PlaylistItemClickListener(AMIDesignerForVideoActivity activity){
		this.activity = activity;
	}

	/** Implemented entry point of the listener method. */
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// Called when ListView item is clicked.
		activity.showPlaylistExplorer();
		// The position indexes playlistNames, so a matching entry must exist. The same position is
		// stored as lastListIndex, as playbackState's open playlist and as lastIndex.
		activity.openPlaylist(position);
		activity.lastListIndex = position;
		activity.playbackState.selectPlaylist(position);
		activity.lastIndex = position;
		activity.viewMode = ViewMode.PLAYLIST_EXPLORER;
	}	
}
