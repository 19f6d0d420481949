package view;

import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

/** Listener for the ListView items.*/
final class VideoListItemClickListener implements AdapterView.OnItemClickListener{

	private AMIDesignerForVideoActivity activity;		// Outer class instance.

	VideoListItemClickListener(AMIDesignerForVideoActivity activity){
		this.activity = activity;
	}

	/** Entry point of the listener method. */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int colidx;
		// Called when ListView item is clicked.
		System.gc();
		activity.videoBrowser.markSelected(position);
		// Throws if the cursor lacks the DATA column. The cursor row must match the clicked list
		// position.
		colidx = activity.videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		activity.videoCursor.moveToPosition(position);
		activity.filePath = activity.videoCursor.getString(colidx);	
		if(activity.isFileRejected() == false){
			activity.screenName = "videoPlayer";
			activity.libraryLayout.setVisibility(View.GONE);
			activity.setRequestedOrientation(6);
			activity.playlistManager.setNowPlaying(activity.videoBrowser.getFolder(),activity.videoBrowser.getItemName(position));
			// Clicking the file already loaded only returns to the player view, without restarting
			// playback or touching resumePositionUs.
			if( (activity.lastFilePath != null) && ( activity.filePath.compareTo(activity.lastFilePath) == 0) ){
				activity.browserLayout.setVisibility(View.GONE);
				activity.ResetVideoSurfacePosition();
				activity.queuePlaying = false;
				activity.screenName = "videoPlayer";
				activity.mode = Mode.VIDEO_PLAYER;
				return;
			}
			// A new file starts from zero, and lastFilePath is recorded so that a later click on
			// it takes the shortcut above.
			activity.resumePositionUs = 0;
			activity.lastFilePath = activity.filePath;
			activity.browserLayout.setVisibility(View.GONE);
			activity.startPlayingSelectedVideoFile(activity.videoBrowser.getItemName(position));
			activity.prepareVideo();
			activity.durationText.setText(activity.toTimestamp(activity.durationMs));
			activity.videoAdapter.notifyDataSetChanged();
			activity.registerUserAction();
			if(activity.playbackRunnable != null){
				activity.playbackRunnable = null;
			}
			// Each new file gets a fresh PlaybackThread, started only after prepareVideo and the
			// duration text.
			activity.playbackRunnable = new PlaybackThread(activity);
			if(activity.playbackThread != null){
				activity.playbackThread = null;
			}
			activity.playbackThread = new Thread(activity.playbackRunnable);
			activity.playbackThread.start();
			activity.ResetVideoSurfacePosition();
			// Playback came from the browser, not from a playlist, so the playlist selection and
			// playing item are cleared to -1.
			activity.playlistManager.selectedItem = -1;
			activity.playlistManager.selectItem(-1);
			activity.playlistManager.playingItem = -1;
			activity.screenName = "videoPlayer";
			activity.queuePlaying = false;
			activity.mode = Mode.VIDEO_PLAYER;
			activity.showList(activity.currentList);
			activity.playlistAdapter.notifyDataSetChanged();
		}
	}
}
