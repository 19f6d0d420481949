package player.adapters;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Passes the bound row position to OnDeleteListener.onPlaylistRenameRequested. The adapter's
 * listener must be set.
 */
final class PlaylistRenameListener implements OnClickListener {

    private PlaylistAdapter adapter;
    private int position;

    PlaylistRenameListener(PlaylistAdapter adapter, int position) {

        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.listener.onPlaylistRenameRequested(this.position);
    }
}
