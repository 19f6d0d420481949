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
		activity.LeftListViewInit();
		// The position indexes playlistNames, so a matching entry must exist. The same position is
		// stored as both playlistIndex and selectedPlaylist.
		activity.loadPlaylistEntries(position);
		activity.playlistIndex = position;
		activity.playlistManager.loadPlaylist(activity.playlistNames.get(position)); 
		activity.playlistManager.selectItem(position);
		activity.selectedPlaylist = position;
		activity.mode = Mode.PLAYLIST;
	}	
}
