/*
 * Dialog button listener that releases the activity's resources and then kills the app's own
 * process.
 */
package view;

import android.content.DialogInterface;

final class ExitAppOnClickListener implements DialogInterface.OnClickListener {
    private AMIDesignerForVideoActivity activity;

    ExitAppOnClickListener(AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Cleanup must come first because killing the process ends it at once, leaving no later
        // chance to release anything.
        activity.releaseResources();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
