package view;

import amiTechnologies.products.amiPlayerPro.R;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * Handles a tap on an album row by switching the screen into album mode and filling the album
 * header from the tapped position.
 */
final class AlbumItemClickListener implements AdapterView.OnItemClickListener {
    private AMIDesignerForVideoActivity activity;

    AlbumItemClickListener(AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {

        activity.selectedAlbumName = activity.albumList.getAlbumName(position);
        activity.selectedAlbumPosition = position;
        // The adapter is refreshed after the selected position is stored, so it redraws using the
        // new selection.
        activity.albumAdapter.notifyDataSetChanged();
        activity.albumListLayout.setVisibility(View.GONE);
        activity.albumSongsLayout.setVisibility(View.VISIBLE);
        activity.albumOverlayLayout.setVisibility(View.VISIBLE);
        activity.albumSongsLoader.loadAlbum(position);

        activity.currentMode = ModeEnumC.ALBUM;
        activity.songListLayout.setVisibility((View.GONE));
        activity.playlistInfoLayout.setVisibility(View.GONE);

        activity.albumNameText.setText(activity.albumList.getAlbumName(position));
        activity.artistNameText.setText(activity.albumList.getArtistName(position));
        activity.songCountText.setText((activity.albumList.getSongCount(position)) + " songs");
        if (activity.albumList.getAlbumArtPath(position) == null)
            activity.albumArtImage.setImageResource(R.drawable.albumart_new);
        else {
            File imgFile = new File(activity.albumList.getAlbumArtPath(position));
            // If a path is set but the file is missing, the image is left unchanged and keeps
            // whatever art was shown before.
            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                //showing album art in layout only when album art is present
                activity.albumArtImage.setImageBitmap(myBitmap);
            }
        }

        activity.playlistSongs.setAlbumArtPath(activity.albumList.getAlbumArtPath(position));
        // The playlist songs are emptied, but the song count is taken from audioList, not from
        // this list.
        if (activity.playlistSongs.songs.size() > 0) {
            activity.playlistSongs.songs.clear();
        }
        activity.playlistSongs.setSongCount(activity.audioList.size());
    }
}
