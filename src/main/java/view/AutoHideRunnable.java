/*
 * Runnable, given the activity, that when run hides all playback controls if the device is in
 * landscape.
 */
package view;

import android.content.res.Configuration;

final class AutoHideRunnable implements Runnable {
    /**
     * Held so run can read the current orientation each time it runs, not a saved one.
     */
    private AMIDesignerForVideoActivity activity;

    AutoHideRunnable(AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        // Only landscape hides the controls; portrait and other orientations leave them as they
        // are.
        int orientation = activity.getApplicationContext().getResources().getConfiguration().orientation;

        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            activity.hideAllControls();
        }
    }
}
