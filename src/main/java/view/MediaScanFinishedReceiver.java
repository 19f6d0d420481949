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
			// reloadPending stops a second scan from starting while one is pending.
			// LibraryScanTask clears it when done.
			if(!activity.reloadPending)
			{
				activity.reloadPending=true;
				activity.stopPlayback();
				
				activity.a_test_save();
				
				if(activity.libraryScanTask!=null)
				{
					activity.libraryScanTask = null;
				}
				
				// A new task is made each time, since an AsyncTask runs only once. The progress
				// dialog is shown before execute.
				activity.libraryScanTask = new LibraryScanTask(activity);
				activity.progressDialog = ProgressDialog.show(activity, "", "Loading...");
				activity.progressDialog.setContentView(R.layout.progress_dialog);
				activity.libraryScanTask.execute("start");
			}
		}

	}
}
