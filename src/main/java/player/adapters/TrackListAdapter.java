/*
 * Lists track titles with a magenta highlight at selectedPosition and a checkbox per row. Checkbox
 * state is kept in the shared AudioStore rather than in the row, and TrackCheckListener writes
 * clicks back to it. AudioStore.isSelectionMode decides whether the checkboxes show.
 */
package player.adapters;

import amiTechnologies.products.amiPlayerPro.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import model.AudioStore;

import java.util.ArrayList;

public final class TrackListAdapter extends ArrayAdapter {

    private Context context;
    private ArrayList tracks;
    private int selectedPosition = -1;
    /**
     * Package-visible so TrackCheckListener can update its selections.
     */
    AudioStore trackState = AudioStore.getInstance();

    /**
     * The resource, textViewResourceId and selectedPosition arguments are not used. The highlight
     * starts at -1, meaning no row, until setSelectedIndex.
     */
    public TrackListAdapter(Context context, int resource, int textViewResourceId,
                            ArrayList tracks, int selectedPosition) {
        super(context, R.layout.row_audio_tracks_listview, R.id.txt_audio_tracks_row, tracks);
        this.context = context;
        this.tracks = tracks;
        this.selectedPosition = -1;
    }

    /**
     * Only getView reads this index, so the highlight moves on the next bind.
     */
    public final void setSelectedIndex(int pos){
        this.selectedPosition = pos;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        TrackViewHolder holder;
        View row = convertView;

        if(row == null)
        {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_audio_tracks_listview, null);
            holder = new TrackViewHolder();
            holder.title = (TextView) row.findViewById(R.id.txt_audio_tracks_row);
            holder.checkBox = (CheckBox) row.findViewById(R.id.checkBoxOfTracks);

            row.setTag(holder);
        }

        else
        {
            holder = (TrackViewHolder)row.getTag();
        }

        // Each element must be a CharSequence, or the cast throws.
        holder.title.setText((CharSequence) this.tracks.get(position));
        
        // Reset to black first so a recycled row that was highlighted loses its magenta.
        holder.title.setTextColor(Color.BLACK);

        if(position == this.selectedPosition){
            holder.title.setTextColor(Color.MAGENTA);
        }

        // AudioStore.selections needs an entry for every position in tracks.
        holder.checkBox.setChecked(this.trackState.selections.get(position));

        if (this.trackState.isSelectionMode()) {
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // A fresh listener per bind captures this row's position.
        holder.checkBox.setOnClickListener(new TrackCheckListener(this, position));

        return row;
    }
}
