package view;

import android.os.AsyncTask;
import android.view.View;

/**
 * Loads song and video cursors in the background, then builds the remaining lists and restores
 * state on the UI thread.
 */
final class LibraryScanTask extends AsyncTask<String, Integer, String>
{
	private AMIDesignerForVideoActivity activity;

	LibraryScanTask(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected final String doInBackground(String... p)
	{
		{
			activity.a_songs_load_select_cursor();
		}

		{
			activity.a_videos_load_select_cursor();
		}

		return null;

	}

	@Override
	protected final void onPostExecute(String result)
	{
		super.onPostExecute(result);
		
		// Playlist, artist and album cursors load on the UI thread after the background part has
		// finished.
		activity.a_playlist_and_video_load_cursor();
		activity.a_artistsAlbums_load_select_cursor();

		activity.a_playlist_and_songs_load_cursor();

		if (activity.progressDialog != null)
		{
			if (activity.progressDialog.isShowing())
				activity.progressDialog.dismiss();
		}

		// When exiting, a_test runs instead of restoring playback.
		if(activity.appState.isExiting())
		{
			activity.a_test();
		}else
		{
			// Only the first load clears the buffer, rebuilds the pager and opens the current
			// file. With no file, the empty view and the playlist page are shown.
			if (activity.initialLoad)
			{
				boolean lastResumePlayBack = activity.resumeOnLoad;

				activity.emptyLibraryView.setVisibility(View.GONE);
				
				//clear audio buffer
				activity.a_buffer_clear();

				activity.a_pager();

				if (activity.currentFilePath == null)
				{
					activity.emptyLibraryView.setVisibility(View.VISIBLE);
					activity.setPlaylistAndSongsPage();
				} 
				//track available
				else
				{
					activity.openCurrentFile();


				}

				activity.applyPlaybackState(activity.resumeState);
			}
			
			activity.resumeOnLoad = false;

			// processing complete
			activity.initialLoad = false;

			// A reload set by the media-scan receiver restarts playback once loading is done.
			if (activity.reloadPending)
			{
				activity.reloadPending = false;
				activity.startPlayback();
			}
		}
	}
}
