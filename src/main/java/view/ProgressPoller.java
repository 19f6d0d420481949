/*
 * Runs on its own thread and posts a ClockTextUpdater to the UI thread about once a second, except
 * while a seek is in progress. Interruption during the sleep re-sets the interrupt flag, which
 * ends the loop.
 */
package view;

final class ProgressPoller implements Runnable{

    private AMIDesignerForVideoActivity activity;

    ProgressPoller(AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                if (!activity.seekInProgress) {
                    activity.runOnUiThread(new ClockTextUpdater(activity));                }
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            catch (Exception e) {
            }
        }

    }
}
