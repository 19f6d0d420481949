package view;

import amiTechnologies.products.amiPlayerPro.R;

import android.app.ProgressDialog;
import android.os.Environment;

final class DelayedStartup implements Runnable
{
    private AMIDesignerForVideoActivity activity;
    
    DelayedStartup(AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Drops any still-queued copy of the start-up runnable so it cannot fire again.
        activity.uiHandler.removeCallbacks(activity.delayedStartup);
        activity.scanDirectory(Environment.getExternalStorageDirectory());

        // The scan above runs on every call; the rest of start-up runs only while no scan task
        // exists, which onCreate's start-up leaves behind.
        if (activity.libraryScanTask == null) {

            activity.loadMediaCursors();
            activity.libraryScanTask = new LibraryScanTask(activity);
            // The dialog is shown before the scan task starts.
            activity.loadingDialog = ProgressDialog.show(activity, "", "Loading...");
            activity.loadingDialog.setContentView(R.layout.progress_dialog);
            activity.libraryScanTask.execute("start");

        }
    }
}
