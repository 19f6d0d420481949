package view;

import android.content.DialogInterface;

final class DismissAndResetListener implements DialogInterface.OnClickListener {
    private AMIDesignerForVideoActivity activity;

    DismissAndResetListener(AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // The dialog is dismissed before playback is reset.
        dialog.dismiss();

        activity.resetPlayback();
    }
}
