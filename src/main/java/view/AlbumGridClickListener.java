/*
 * Click handler for the album grid. It records the tapped album as selected, swaps the grid for
 * the track list, loads that album's tracks and fills the header from Album's parallel lists at
 * the same position. It finishes by rebuilding the track check states, so none carry over from the
 * album shown before.
 */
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
final class AlbumGridClickListener implements AdapterView.OnItemClickListener {
    private AMIDesignerForVideoActivity activity;

    AlbumGridClickListener(AMIDesignerForVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {

        // selectedTitle is set first because loadAlbumTracks below is given it.
        activity.selectedTitle = activity.albumState.getAlbumName(position);
        activity.albumPlayback.setSelectedAlbum(position);
        // The adapter is refreshed after the selected position is stored, so it redraws using the
        // new selection.
        activity.albumAdapter.notifyDataSetChanged();
        activity.musicGridView.setVisibility(View.GONE);
        activity.audioTracksListView.setVisibility(View.VISIBLE);
        activity.innerLayout.setVisibility(View.VISIBLE);
        // Tracks are loaded before highlightPlayingTrack and the adapter refresh, so both work on
        // the new album's list.
        activity.loadAlbumTracks(activity.selectedTitle);
        activity.highlightPlayingTrack(position);
        activity.trackAdapter.notifyDataSetChanged();

        // From here the screen is in album-track mode, and the search button and heading are
        // hidden for it.
        activity.viewMode = ViewMode.ALBUM_TRACKS;
        activity.searchButton.setVisibility(View.GONE);
        activity.headingText.setVisibility(View.GONE);

        activity.tracksAlbumName.setText(activity.albumState.getAlbumName(position));
        activity.tracksArtist.setText(activity.albumState.getArtist(position));
        // The count is stored as a string and shown with ' songs' appended, for example '12
        // songs'.
        activity.tracksCountText.setText(activity.albumState.getSongCount(position) + " songs");
        if (activity.albumState.getArtPath(position) == null)
            activity.tracksAlbumArt.setImageResource(R.drawable.albumart_new);
        else {
            File imgFile = new File(activity.albumState.getArtPath(position));
            // If a path is set but the file is missing, the default art is shown, as for no path.
            if (imgFile.exists()) {
                // The image is decoded at full size from the file on each tap.
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                //showing album art in layout only when album art is present
                activity.tracksAlbumArt.setImageBitmap(myBitmap);
            } else
                activity.tracksAlbumArt.setImageResource(R.drawable.albumart_new);
        }

        // The track check states are emptied and rebuilt with one entry per track just loaded.
        if (activity.audioStore.selections.size() > 0) {
            activity.audioStore.selections.clear();
        }
        activity.audioStore.resetSelections();
    }
}
