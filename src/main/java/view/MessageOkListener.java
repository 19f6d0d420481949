/*
 * OK handler for plain message dialogs; pressing any button closes the dialog and does nothing
 * else.
 */
package view;

import android.content.DialogInterface;

/**
 * Ignores the activity passed in and only dismisses the dialog.
 */
final class MessageOkListener implements DialogInterface.OnClickListener {
    MessageOkListener(AMIDesignerForVideoActivity activity) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
