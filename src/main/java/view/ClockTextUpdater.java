/*
 * Writes the current date and time, in the default locale's date-time format, into the activity's
 * timestamp text view.
 */
package view;

import java.text.DateFormat;
import java.util.Date;

final class ClockTextUpdater implements Runnable {
    private AMIDesignerForVideoActivity activity;

    ClockTextUpdater(AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Any exception from formatting or setting the text is swallowed, so a failed update
        // leaves the previous text showing.
        try {

            String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
            activity.timeStampText.setText(currentDateTimeString);

        } catch (Exception ignored) {
        }
    }
}
