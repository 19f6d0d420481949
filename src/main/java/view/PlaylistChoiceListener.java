/*
 * Handles the pick in the playlist chooser: it closes the dialog, then saves the activity's
 * current selection to the playlist at the picked index, using lastSelectMode to choose which
 * adapter's selection to save.
 */
package view;

import android.content.DialogInterface;

final class PlaylistChoiceListener implements DialogInterface.OnClickListener {
    private AMIDesignerForVideoActivity activity;

    PlaylistChoiceListener(AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // lastSelectMode chooses which selection is saved to the chosen playlist: 0 videos, 1
        // albums, 2 album tracks. Any other value only dismisses.
        switch (activity.lastSelectMode) {
            case 0:
                //for fullsong
                activity.saveSelectionToPlaylist(which, activity.videoAdapter.selections, 0);
                break;
            case 1:
                //for albumsong use
                activity.collectAlbumTracks(activity.albumAdapter.selections);
                // In mode 1 the save runs after collectAlbumTracks has been given the same album
                // selection. In every mode, which is passed on unchanged as the playlist index.
                activity.saveSelectionToPlaylist(which, activity.albumAdapter.selections, 1);
                break;
            case 2:
                //for playlistsong use
                activity.saveSelectionToPlaylist(which, activity.audioStore.selections, 2);
                break;
        }
    }
}
