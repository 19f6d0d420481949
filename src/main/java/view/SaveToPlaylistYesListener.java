/*
 * Handles the yes answer to a save-to-playlist question: it closes that dialog and asks the
 * activity to show the playlist chooser.
 */
package view;

import android.content.DialogInterface;

final class SaveToPlaylistYesListener implements DialogInterface.OnClickListener {
    private AMIDesignerForVideoActivity activity;

    SaveToPlaylistYesListener(AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // The dialog is dismissed before the playlist chooser opens.
        dialog.dismiss();

        activity.showPlaylistChooser();
    }
}
