/*
 * Shows the current playlist inside the player as rows of thumbnail and name, with no edit
 * controls. Videos get their MediaStore mini thumbnail, and other items get the image file at
 * their album field; each falls back to an icon. The row at PlaybackState.currentIndex is drawn in
 * magenta and the rest in white.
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
import android.widget.ImageView;
import android.widget.TextView;

import app.media.MediaItem;
import model.PlaybackState;

import java.util.ArrayList;

public final class PlaylistInPlayerAdapter extends ArrayAdapter {

    private Context context;
    private ArrayList items;

    private PlaybackState playlistState = PlaybackState.getInstance();

    public PlaylistInPlayerAdapter(Context   context, int   resource, int   textViewResourceId,
                                   ArrayList items) {

        // Fixed layout ids are passed, so the resource and textViewResourceId arguments are not
        // read.
        super(context, R.layout.row_playlist_in_player, R.id.pl_txt_playlist_content_title, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        PlaylistInPlayerViewHolder holder;
        View row = convertView;

        if(row == null) {

            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_playlist_in_player, null);
            holder = new PlaylistInPlayerViewHolder();

            holder.title = (TextView) row.findViewById(R.id.pl_txt_playlist_content_title);
            holder.thumbnail = (ImageView)row.findViewById(R.id.pl_dummyer_img);
            row.setTag(holder);
        }

        else {
            holder = (PlaylistInPlayerViewHolder)row.getTag();
        }

        // For video items, id is used as the MediaStore video id. Other items read
        // album as an image path.
        if(((MediaItem)this.items.get(position)).isVideo){
            long id = ((MediaItem)this.items.get(position)).id;
            // This is a blocking MediaStore call on the thread running getView; a null result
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
            // createFromPath returns null for a path with no decodable image, and the row gets the
            // music note instead.
            Drawable thumb = Drawable.createFromPath(((MediaItem)this.items.get(position)).album);

            if(thumb!=null){
                holder.thumbnail.setImageDrawable(thumb);
            }

            else {
                holder.thumbnail.setImageResource(R.drawable.ic_music_note_blue);
            }
        }

        holder.title.setText(((MediaItem)this.items.get(position)).name);
        // White is set first so a recycled row that was highlighted loses its magenta.
        holder.title.setTextColor(Color.WHITE);

        // Highlights currentIndex whether or not a playlist is currently playing.
        if( position == this.playlistState.currentIndex){
            holder.title.setTextColor(Color.MAGENTA);
        }

        return row;
    }
}
