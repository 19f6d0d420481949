package view;

import android.content.DialogInterface;

final class ModeSelectDialogListener implements DialogInterface.OnClickListener {
    private AMIDesignerForVideoActivity activity;

    ModeSelectDialogListener(AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // songListType chooses which list the chosen action applies to: 0 full, 1 album, 2
        // playlist. Any other value only dismisses.
        switch (activity.songListType) {
            case 0:
                //for fullsong
                activity.handleSongListAction(which, activity.fullSongList.songs, 0);
                break;
            case 1:
                //for albumsong use
                activity.prepareAlbumSongs(activity.albumSongList.songs);
                activity.handleSongListAction(which, activity.albumSongList.songs, 1);
                break;
            case 2:
                //for playlistsong use
                activity.handleSongListAction(which, activity.playlistSongs.songs, 2);
                break;
        }
    }
}
