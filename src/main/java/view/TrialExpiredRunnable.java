/*
 * In lite mode, stops playback, resets the audio track and seek position, and prompts the user to
 * upgrade.
 */
package view;

final class TrialExpiredRunnable implements Runnable {
    private AMIDesignerForVideoActivity activity;

    TrialExpiredRunnable(AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Outside lite mode the runnable does nothing.
        if (activity.isLiteVersion) {

            //setting play flag to false
            activity.playing = false;

            try {
                // Waits 200 ms between clearing the playing flag and flushing the track; an
                // interrupt only cuts the wait short.
                Thread.sleep(200);
            } catch (InterruptedException ignored) {
            }

            // clear the buffer
            activity.audioTrack.flush();

            activity.lastSeekPos = 1;
            activity.lastSeekPos = 1;  //Resetting to initial state

            //seek to initial position
            activity.seekBar.setProgress(0);
            // The upgrade message is shown on each run while in lite mode.
            activity.showMessage("Upgrade to Pro version !",
                    "Upgrade to Pro version to continue to listen to this song.");
        }

    }
}
