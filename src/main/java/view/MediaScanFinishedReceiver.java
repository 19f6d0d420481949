package view;

import amiTechnologies.products.amiPlayerPro.R;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class MediaScanFinishedReceiver extends BroadcastReceiver {

	private AMIDesignerForVideoActivity activity;
	public MediaScanFinishedReceiver(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
		
	}
	@Override
	public final void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED))
		{
			// pendingClear stops a second scan from starting while one is pending.
			// LibraryScanTask clears it when done.
			if(!activity.pendingClear)
			{
				activity.pendingClear=true;
				activity.stopPlayback();
				
				activity.clearLibrary();
				// The cursors are reopened so the reload sees the new scan. The video grid moves
				// to the new cursor at once, because the old one is closed.
				activity.loadMediaCursors();
				activity.setupVideoGrid();
				// The album grid lets go of the album list, which the reload refills in the background.
				activity.musicGridView.setAdapter(null);
				
				// A new task is made each time, since an AsyncTask runs only once. The progress
				// dialog is shown before execute.
				activity.libraryScanTask = new LibraryScanTask(activity);
				activity.loadingDialog = ProgressDialog.show(activity, "", "Loading...");
				activity.loadingDialog.setContentView(R.layout.progress_dialog);
				activity.libraryScanTask.execute("start");
			}
		}

	}
}
