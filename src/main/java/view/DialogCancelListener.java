/*
 * Dialog button listener that only dismisses the dialog it is attached to.
 */
package view;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    DialogCancelListener(AMIDesignerForVideoActivity activity) {
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so any button closes the dialog.
        dialog.dismiss();
    }
}
