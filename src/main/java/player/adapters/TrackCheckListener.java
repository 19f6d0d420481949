package player.adapters;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

/**
 * Writes the checkbox state into AudioStore.selections at the bound position, so it survives
 * row recycling.
 */
final class TrackCheckListener implements OnClickListener {

    private TrackListAdapter adapter;
    private int position;

    TrackCheckListener(TrackListAdapter adapter, int position) {

        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {

        if(((CheckBox)v).isChecked()) {
            this.adapter.trackState.selections.set(this.position, true);
        }

        else {
            this.adapter.trackState.selections.set(this.position, false);
        }
    }
}
