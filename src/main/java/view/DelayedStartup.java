package view;

import amiTechnologies.products.amiPlayerPro.R;

import android.app.ProgressDialog;
import android.os.Environment;

final class DelayedStartup implements Runnable
{
    private AMIDesignerForVideoActivity activity;
    
    DelayedStartup(AMIDesignerForVideoActivity mContext) {
        activity = mContext;
    }

    @Override
    public final void run() {
        // Drops any still-queued copy of the start-up runnable so it cannot fire again.
        activity.handler.removeCallbacks(activity.startupRunnable);
        activity.scanDirectory(Environment.getExternalStorageDirectory());

        // The scan above runs on every call; the rest of start-up runs only once.
        if (!activity.startupDone) {
            activity.startupDone = true;
            activity.initPlayer();

            activity.loadStartupData();
            if (activity.libraryScanTask != null) {
                activity.libraryScanTask = null;
            }
            activity.libraryScanTask = new LibraryScanTask(activity);
            // The dialog is shown before the scan task starts.
            activity.progressDialog = ProgressDialog.show(activity, "", "Loading...");
            activity.progressDialog.setContentView(R.layout.progress_dialog);
            activity.libraryScanTask.execute("start");

        }
    }
}
