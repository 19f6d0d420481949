/*
 * Lists playlist names and marks the one at PlaybackState.playlistIndex with the now-playing icon
 * and green text. When PlaybackState.playlistEditMode is on, each row shows rename and delete
 * buttons. Their listeners pass the row position to the OnDeleteListener given to setListener.
 */
package player.adapters;

import amiTechnologies.products.amiPlayerPro.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import listeners.OnDeleteListener;
import model.PlaybackState;

import java.util.ArrayList;

public final class PlaylistAdapter   extends ArrayAdapter  {

    private Context context;
    /**
     * This is the same list handed to ArrayAdapter, so the inherited count and this lookup agree.
     */
    private ArrayList playlists;
    private PlaybackState playlistState = PlaybackState.getInstance();
    OnDeleteListener listener;

    public PlaylistAdapter(Context   context, int   resource, int   textViewResourceId,
                           ArrayList playlists) {

        super(context, R.layout.row_playlistview, R.id.txt_playlist_title, playlists);
        this.context = context;
        this.playlists = playlists;
    }

    /**
     * Call this before edit mode is shown; the rename and delete listeners call the listener
     * without a null check.
     */
    public final void setListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        PlaylistViewHolder holder;
        View row = convertView;

        if(row == null)
        {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_playlistview, null);
            holder = new PlaylistViewHolder();

            holder.title = (TextView) row.findViewById(R.id.txt_playlist_title);
            holder.icon = (ImageView) row.findViewById(R.id.dummy_playlistIcon);
            holder.renameButton = (Button) row.findViewById(R.id.playlistRenameIcon);
            holder.deleteButton = (Button) row.findViewById(R.id.playlistDeleteIcon);
            row.setTag(holder);
        }

        else
        {
            holder = (PlaylistViewHolder)row.getTag();
        }

        // Each element must be a CharSequence, or the cast throws.
        holder.title.setText((CharSequence) this.playlists.get(position));

        // playlistIndex is an index into this list, so it is compared with the row position, not
        // the name.
        if (this.playlistState.playlistIndex == position) {
            holder.icon.setImageResource(R.drawable.now_playing);
            holder.title.setTextColor(Color.parseColor("#00cc99"));
        }

        else {
            // Reset here so a recycled row that last showed the playing playlist loses its
            // marking.
            holder.icon.setImageResource(R.drawable.action_playlist);
            holder.title.setTextColor(Color.parseColor("#d16e54"));
        }

        // The listeners are rebuilt on each bind so they carry this row's position; outside edit
        // mode the buttons are gone and cannot be tapped.
        if (this.playlistState.playlistEditMode) {
            holder.renameButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.renameButton.setOnClickListener(new PlaylistRenameListener(this, position));
            holder.deleteButton.setOnClickListener(new PlaylistDeleteListener(this, position));
        }

        else {
            holder.renameButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        }

        return row;
        }
}
