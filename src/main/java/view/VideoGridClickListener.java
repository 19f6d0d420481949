/*
 * Starts a video when a grid cell is tapped. The tapped position selects a cursor row, whose file
 * path becomes currentPath. When updateMp4Flag returns false, the grid is hidden and the player
 * screen is shown. Tapping the file that is already playing only switches screens. Any other file
 * resets the seek position, updates the name, duration and adapters, and starts a new
 * ProgressPoller thread. Playlist state is cleared so the player treats the file as one chosen
 * from the browser.
 */
package view;

import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

/** Listener for the ListView items.*/
final class VideoGridClickListener implements AdapterView.OnItemClickListener{

	private AMIDesignerForVideoActivity activity;		// Outer class instance.

	VideoGridClickListener(AMIDesignerForVideoActivity activity){
		this.activity = activity;
	}

	/** Entry point of the listener method. */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int colidx;
		// Called when ListView item is clicked.
		System.gc();
		// The index is stored before the cursor is read, so videoState points at the tapped item
		// even if the column lookup throws.
		activity.videoState.setCurrentIndex(position);
		// Throws if the cursor lacks the DATA column. The cursor row must match the clicked list
		// position.
		colidx = activity.videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		activity.videoCursor.moveToPosition(position);
		activity.currentPath = activity.videoCursor.getString(colidx);	
		// When updateMp4Flag returns true, nothing else in this method runs.
		if(activity.updateMp4Flag() == false){
			activity.playerMode = "videoPlayer";
			activity.innerDock.setVisibility(View.GONE);
			// Clicking the file already playing only returns to the player view, without restarting
			// playback or touching prevSeekPos.
			if( (activity.previousPath != null) && ( activity.currentPath.compareTo(activity.previousPath) == 0) && activity.playing ){
				activity.gridViewLayout.setVisibility(View.GONE);
				activity.hideActionBar();
				activity.playlistMode = false;
				activity.playerMode = "videoPlayer";
				activity.viewMode = ViewMode.VIDEO_PLAYER;
				return;
			}
			// A new file starts from zero, and previousPath is recorded so that a later click on
			// it takes the shortcut above.
			activity.prevSeekPos = 0;
			activity.previousPath = activity.currentPath;
			activity.gridViewLayout.setVisibility(View.GONE);
			// The display name comes from videoState at the same position that selected the cursor
			// row.
			activity.setFileName(activity.videoState.getName(position));
			activity.onTrackChanged();
			activity.rightTimeText.setText(AMIDesignerForVideoActivity.formatTime(activity.durationMs));
			activity.videoAdapter.notifyDataSetChanged();
			activity.scheduleAutoHide();
			// Each new file gets a fresh ProgressPoller, started only after onTrackChanged and the
			// duration text.
			activity.playbackRunnable = new ProgressPoller(activity);
			activity.playbackThread = new Thread(activity.playbackRunnable);
			activity.playbackThread.start();
			activity.hideActionBar();
			// Playback came from the browser, not from a playlist, so the playlist selection and
			// playing item are cleared to -1.
			activity.playbackState.playlistIndex = -1;
			activity.playbackState.selectPlaylist(-1);
			activity.playbackState.currentIndex = -1;
			activity.playerMode = "videoPlayer";
			activity.playlistMode = false;
			activity.viewMode = ViewMode.VIDEO_PLAYER;
			// The saved repeatIndex is applied again for the new file.
			activity.applyRepeatMode(activity.repeatIndex);
			activity.playlistAdapter.notifyDataSetChanged();
		}
	}
}
