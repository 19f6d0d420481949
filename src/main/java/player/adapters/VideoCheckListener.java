package player.adapters;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

/**
 * Writes the checkbox state into the adapter's selections at the position captured at bind
 * time.
 */
final class VideoCheckListener implements OnClickListener {

    private VideoCursorAdapter adapter;
    private int position;

    VideoCheckListener(VideoCursorAdapter adapter, int position) {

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
