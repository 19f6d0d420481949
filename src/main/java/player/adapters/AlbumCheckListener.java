package player.adapters;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

/**
 * Copies a checkbox click into the adapter's selections at the position captured when the row
 * was bound.
 */
final class AlbumCheckListener implements OnClickListener {

    private AlbumGridAdapter adapter;
    private int position;

    AlbumCheckListener(AlbumGridAdapter adapter, int position) {

        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {

        if(((CheckBox)v).isChecked()) {
            this.adapter.selections.set(this.position, true);
        }

        else {
            this.adapter.selections.set(this.position, false);
        }
    }
}
