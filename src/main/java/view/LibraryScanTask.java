package view;

import android.os.AsyncTask;

/**
 * Loads the albums and videos from their cursors in the background, then builds the grids and
 * search databases and restores state on the UI thread.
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
		activity.loadAlbums();
		activity.loadVideos();

		return null;

	}

	@Override
	protected final void onPostExecute(String result)
	{
		super.onPostExecute(result);
		
		// The grids and the search databases are built on the UI thread after the background part
		// has finished.
		activity.setupVideoGrid();
		activity.setupAlbumGrid();

		activity.rebuildDatabases();

		if (activity.loadingDialog != null)
		{
			if (activity.loadingDialog.isShowing())
				activity.loadingDialog.dismiss();
		}

		// When the app was opened on a single file, that file is played instead of restoring the
		// last session. A reload set by the media-scan receiver ends here too, so later scans are
		// not ignored.
		if(activity.mediaSource.isActive())
		{
			activity.pendingClear = false;
			activity.playFromMediaSource();
		}else
		{
			// Only the first load, not a reload set by the media-scan receiver, clears the buffer
			// and restores the last session.
			if (!activity.pendingClear)
			{
				//clear audio buffer
				activity.clearAudioChunks();

				activity.restoreLastSession();
			}

			// A reload set by the media-scan receiver restarts playback once loading is done.
			if (activity.pendingClear)
			{
				activity.pendingClear = false;
				activity.togglePlayPause();
			}
		}
	}
}
