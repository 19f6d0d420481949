package player.adapters;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Passes the bound row position to the adapter's OnItemDeleteListener, which must already be set.
 */
final class PlaylistContentDeleteListener implements OnClickListener {

    private PlaylistContentAdapter adapter;
    private int position;

    PlaylistContentDeleteListener(PlaylistContentAdapter adapter, int position) {

        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.listener.onItemDeleteRequested(this.position);
    }
}
