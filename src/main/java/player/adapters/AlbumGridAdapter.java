/*
 * Binds each album in the given list to a grid cell showing title, artist, song count and cover
 * art, reusing inflated cells through AlbumViewHolder. Per-row checkbox state lives in selections,
 * indexed by position and shared with AlbumCheckListener; it must hold one Boolean per album, so
 * resetSelections has to follow any change in the list's length. The play button's icon is derived
 * from the shared PlaybackState, and its click goes to AlbumPlayClickListener, which reaches the
 * activity through albumListener. getView assigns albumListener on every call.
 */
package player.adapters;

import amiTechnologies.products.amiPlayerPro.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import listeners.AlbumListener;
import model.Album;
import model.PlaybackState;
import model.AlbumPlayback;

import java.util.ArrayList;

public final class AlbumGridAdapter extends ArrayAdapter {

    private Context context;
    /**
     * Replaced by the caller's list in the constructor; the adapter keeps that same list, so
     * getCount follows changes the caller makes to it.
     */
    private ArrayList albums = new ArrayList();
    private Album albumState = Album.getInstance();
    PlaybackState playbackState = PlaybackState.getInstance();
    /**
     * Holds one Boolean per album position; getView casts each entry to Boolean, so a position
     * with no entry throws.
     */
    public ArrayList selections = new ArrayList();
    private Context activityContext;
    /**
     * Read by AlbumPlayClickListener when a play button is tapped, so a play click can only arrive
     * after at least one bind.
     */
    AlbumListener albumListener;
    private String imagePath;

    public AlbumGridAdapter(Context context, Context activityContext, int resource, ArrayList albums) {

        // No list goes to ArrayAdapter; getCount and getView are overridden to read albums
        // directly.
        super(context, R.layout.row_gridview);

        this.activityContext = activityContext;
        this.context = context;
        this.albums = albums;

        int length = this.albums.size();

        for (int i = 0; i < length; i++) {
            this.selections.add(false);
        }
    }

    /**
     * Rebuilds selections as all false, sized to the current album list. Call it after albums
     * changes length.
     */
    public final void resetSelections() {

        int length = this.albums.size();

        if (this.selections.size() > 0) {
            this.selections.clear();
        }

        for (int i = 0; i < length; i++) {
            this.selections.add(false);
        }
    }

    @Override
    public final int getCount() {
        return    this.albums.size();
    }


    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {


        AlbumViewHolder holder;
        View row = convertView;

        if(row == null)
        {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_audio_gridview, null);
            holder = new AlbumViewHolder();

            holder.title = (TextView) row.findViewById(R.id.txt_grid);
            holder.image = (ImageView) row.findViewById(R.id.imageView_grid);
            holder.defaultImage = (ImageView) row.findViewById(R.id.default_grid);
            holder.checkBox = (CheckBox) row.findViewById(R.id.checkBoxOfAudio);
            holder.artist = (TextView) row.findViewById(R.id.txt_artist);
            holder.trackCount = (TextView) row.findViewById(R.id.txt_tracks);
            holder.playButton = (ImageView) row.findViewById(R.id.playAlbum);

            row.setTag(holder);
        }

        else
        {
            holder = (AlbumViewHolder)row.getTag();
        }

        // The cast throws ClassCastException unless activityContext implements AlbumListener.
        this.albumListener = (AlbumListener) this.activityContext;

        String albumTitle = ((Album) this.albums.get(position)).getAlbumName(position);
        String artist = ((Album) this.albums.get(position)).getArtist(position);
        String trackCount = ((Album) this.albums.get(position)).getSongCount(position);

        holder.title.setText(albumTitle);
        holder.artist.setText(artist);
        holder.trackCount.setText(trackCount+" songs");

        // Only the album whose index AlbumPlayback holds gets a magenta title; every other row is
        // set transparent because the cell may be recycled from the selected one.
        if (AlbumPlayback.getInstance().getSelectedAlbum() == position){
            holder.title.setBackgroundColor(Color.MAGENTA);
        }

        else {
            holder.title.setBackgroundColor(Color.TRANSPARENT);
        }

        this.imagePath = ((Album) this.albums.get(position)).getArtPath(position);

        // createFromPath yields null when no image can be decoded from the path, and the
        // placeholder cover is shown instead.
        Drawable thumb = Drawable.createFromPath(this.imagePath);

        if (thumb!=null) {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageDrawable(thumb);
            holder.defaultImage.setVisibility(View.INVISIBLE);
        }

        else {
            holder.defaultImage.setVisibility(View.VISIBLE);
            holder.defaultImage.setImageResource(R.drawable.albumart_new);
            holder.image.setVisibility(View.INVISIBLE);
        }

        // The tick is restored on every bind so a recycled cell does not keep the previous album's
        // state.
        holder.checkBox.setChecked((Boolean) this.selections.get(position));

        if (this.albumState.isSelectionMode()) {
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // A fresh listener per bind captures the current position; the cell's old listener would
        // otherwise write to the index it was last bound to.
        holder.checkBox.setOnClickListener(new AlbumCheckListener(this, position));

        OnClickListener clickListener = new AlbumPlayClickListener(this, albumTitle, holder, position);

        // getPlaylistName is only asked when the queue is non-empty. Otherwise no title matches
        // and the row shows play.
        String nowPlayingName = this.playbackState.getQueue().size() > 0 ? this.playbackState.getPlaylistName() : "";

        holder.playButton.setOnClickListener(clickListener);

        // Example: album X shows pause only when the queue is non-empty, the playlist name equals
        // X and playback is running; any other combination shows the grey play icon.
        if (albumTitle.equals(nowPlayingName) && this.playbackState.isPlaying()) {
            holder.playButton.setImageResource(R.drawable.pause);
        }

        else {
            holder.playButton.setImageResource(R.drawable.playgray);
        }
        return row;
    }
}
