/*
 * Dialog button handler for leaving the app. It releases the activity's resources, stores the
 * effect choices and the repeat setting, then ends the process.
 */
package view;

import android.content.DialogInterface;

final class BackExitListener implements DialogInterface.OnClickListener {

    private AMIDesignerForVideoActivity activity;

    BackExitListener(AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.releaseResources();
        //Save status before killing the app
        int switchType = activity.repeatIndex - 1;
        // Settings are saved after cleanup and before the kill. The stored switchType is
        // repeatIndex minus one, so index 2 is saved as 1.
        activity.saveEffectSettings("effectIconIndex", activity.effectType, "selectedEffectIndex", activity.selectedEffectIndex, "switchType", switchType);
        // Ends the process at once, so the save above must come first; nothing after this runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
