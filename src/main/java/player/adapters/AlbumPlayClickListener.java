/*
 * Handles a tap on an album's play button. It decides whether that album is the one loaded in
 * PlaybackState, swaps the button icon at once, and asks the adapter's albumListener to start or
 * toggle it. Title, holder and position are captured when the row is bound.
 */
package player.adapters;

import amiTechnologies.products.amiPlayerPro.R;

import android.view.View;
import android.view.View.OnClickListener;

final class AlbumPlayClickListener implements OnClickListener {

    private AlbumGridAdapter adapter;
    private String albumTitle;
    private AlbumViewHolder holder;
    private int position;

    AlbumPlayClickListener(AlbumGridAdapter adapter, String albumTitle, AlbumViewHolder holder, int position) {

        this.adapter = adapter;
        this.albumTitle = albumTitle;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {

        String nowPlaying = "";

        // The queue size is checked first so getPlaylistName is only asked when something is
        // queued.
        if (this.adapter.playbackState.getQueue().size() > 0 && this.albumTitle.equals(this.adapter.playbackState.getPlaylistName())) {
            nowPlaying = this.adapter.playbackState.getPlaylistName();
        }

        // The icon changes before the request is sent: a loaded album that is playing shows play,
        // and anything else shows pause.
        if(this.adapter.playbackState.isPlaying() && nowPlaying.equals(this.albumTitle)) {
            this.holder.playButton.setImageResource(R.drawable.playgray);
        }

        else {
            this.holder.playButton.setImageResource(R.drawable.pause);
        }

        // 0 starts the album, -1 toggles the album that is already loaded
        if (!nowPlaying.equals(this.albumTitle)) {
            this.adapter.albumListener.onItemPlayRequested(this.position, 0);
        }

        else {
            this.adapter.albumListener.onItemPlayRequested(this.position, -1);
        }
    }
}
