/*
 * Confirms a playlist rename from a dialog's text field. The text is first checked for being blank
 * and then checked by NameValidator. Only a name that passes both checks reaches renamePlaylist
 * for the playlist at position. A rejected name reopens the rename dialog for the same position,
 * with a message that says why it was rejected.
 */
package view;

import android.content.DialogInterface;
import android.widget.EditText;

import model.NameValidator;

final class RenameConfirmListener implements DialogInterface.OnClickListener {
    private AMIDesignerForVideoActivity activity;
    private EditText editText;
    /**
     * Index of the playlist being renamed; it is passed unchanged both to the rename and to any
     * reopened dialog.
     */
    private int position;

    RenameConfirmListener(AMIDesignerForVideoActivity activity, EditText editText, int position) {
        this.activity = activity;
        this.editText = editText;
        this.position = position;

    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {


        // The name is stored on the activity before validation, so a rejected name stays there
        // too.
        activity.enteredName = editText.getText().toString();

        // Blank or whitespace-only input is rejected first, so the validator only ever sees
        // non-blank names.
        if (activity.enteredName == "" || activity.enteredName.isEmpty() || activity.enteredName.trim().length() == 0) {
            // The dialog is dismissed before the error is shown on both error paths. On success it
            // is not dismissed here.
            dialog.dismiss();
            // Reopening with the same position lets the user retry the same playlist, now with the
            // message shown.
            activity.showRenameDialog(position, "Please provide playlist name without spaces !");
        } else {
            //check for name validity
            if (!NameValidator.isValid(activity.enteredName)) {
                dialog.dismiss();
                activity.showRenameDialog(position, "Please provide playlist name without special characters !");
            } else {
                activity.renamePlaylist(position, activity.enteredName);
            }
        }
    }
}
