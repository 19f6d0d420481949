/*
 * Shows the items of one playlist with a thumbnail and name. PlaybackState drives two things:
 * itemEditMode reveals a delete button per row, and currentIndex together with isInactive picks
 * the highlighted row. Delete taps go through PlaylistContentDeleteListener to the
 * OnItemDeleteListener set by setListener. Video thumbnails come from MediaStore; other items load
 * the image file named by their album field.
 */
package player.adapters;

import amiTechnologies.products.amiPlayerPro.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.MediaItem;
import listeners.OnItemDeleteListener;
import model.PlaybackState;

import java.util.ArrayList;

public final class PlaylistContentAdapter extends ArrayAdapter {

    private Context context;
    /**
     * This is the same list given to ArrayAdapter, and each element must be a MediaItem.
     */
    private ArrayList items;
    private PlaybackState playlistState = PlaybackState.getInstance();
    /**
     * Must be set through setListener before itemEditMode is turned on. The delete listener
     * calls it directly.
     */
    OnItemDeleteListener listener;

    public PlaylistContentAdapter(Context   context, int   resource, int   textViewResourceId,
                                  ArrayList items) {

        // Fixed layout ids are passed, so the resource and textViewResourceId arguments are not
        // read.
        super(context, R.layout.row_playlistcontent, R.id.txt_playlist_content_title, items);
        this.context = context;
        this.items = items;
    }

    public final void setListener(OnItemDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        PlaylistContentViewHolder holder;
        View row = convertView;

        if(row == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_playlistcontent, null);
            holder = new PlaylistContentViewHolder();

            holder.title = (TextView) row.findViewById(R.id.txt_playlist_content_title);
            holder.deleteButton = (Button) row.findViewById(R.id.playlistContentDeleteIcon);
            holder.thumbnail = (ImageView)row.findViewById(R.id.dummyer_img);
            row.setTag(holder);
        }

        else {
            holder = (PlaylistContentViewHolder)row.getTag();
        }

        // The delete listener is rebuilt per bind so it carries this row's position.
        if (this.playlistState.itemEditMode) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new PlaylistContentDeleteListener(this, position));
        }

        else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        // For video items, id is passed as the MediaStore video id. The thumbnail is
        // fetched on the calling thread.
        if(((MediaItem)this.items.get(position)).isVideo){
                long id = ((MediaItem)this.items.get(position)).id;
                // getThumbnail returns null when MediaStore has no thumbnail for that id, which
                // falls back to the video icon.
                Bitmap thumb = MediaStore.Video.Thumbnails.getThumbnail(   this.context.getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);

            if(thumb!=null) {
                holder.thumbnail.setImageBitmap(thumb);
            }

            else {
                holder.thumbnail.setImageResource(R.drawable.ic_videos_blue);
            }
        }

        else {
            // Otherwise the album field is read as an image file path. A null result shows the
            // music note instead.
            Drawable thumb = Drawable.createFromPath(((MediaItem)this.items.get(position)).album);

            if(thumb!=null) {
                holder.thumbnail.setImageDrawable(thumb);
            }

            else {
                holder.thumbnail.setImageResource(R.drawable.ic_music_note_blue);
            }
        }

        holder.title.setText(((MediaItem)this.items.get(position)).name);

        // The green highlight needs a playing playlist. A matching currentIndex alone leaves
        // the row black.
        if( !this.playlistState.isInactive()){

            // Example: while a playlist is playing with currentIndex 2, row 2 is green and rows 0,
            // 1 and 3 are black; once it is inactive, every row is black.
            if( this.playlistState.currentIndex == position) {
                holder.title.setTextColor(Color.parseColor("#00cc99"));
            }

            else {
                holder.title.setTextColor(Color.BLACK);
            }
        }

        else {
            holder.title.setTextColor(Color.BLACK);
        }

        return row;
    }
}
