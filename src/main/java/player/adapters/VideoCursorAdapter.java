/*
 * Backs a video grid with a MediaStore cursor, one cell per cursor row. Each bind moves the shared
 * cursor to the cell's position, reads the display name and id, and starts a ThumbnailLoaderThread
 * that fills the image later through ThumbnailHandler. selections holds one Boolean per row,
 * written by VideoCheckListener. VideoState supplies the highlighted index and whether checkboxes
 * show.
 */
package player.adapters;

import amiTechnologies.products.amiPlayerPro.R;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import model.VideoState;

import java.util.ArrayList;

public final class VideoCursorAdapter extends ArrayAdapter {

    /**
     * Holds one Boolean per cursor row; getView casts each entry to Boolean.
     */
    public ArrayList selections = new ArrayList();
    private int displayNameColumn;
    private int idColumn;
    private Cursor cursor;
    private VideoState videoState = VideoState.getInstance();
    /**
     * Holds only the name of the most recently bound row.
     */
    private String currentName = null;
    Context context;

    public VideoCursorAdapter(Context   context, int   resource, Cursor cursor) {

        // No list is passed to ArrayAdapter; getCount reads the cursor instead.
        super(context, R.layout.row_gridview);
        this.context = context;
        this.cursor = cursor;

        // Sized once here; if the cursor's row count changes, resetSelections must run before the
        // next bind, or get(position) fails.
        int length = this.cursor.getCount();

        for (int i = 0; i < length; i++) {
            this.selections.add(false);
        }

        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column,
        // so the query must include the display name and _ID.
        this.displayNameColumn = this.cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
        this.idColumn = this.cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
    }

    /**
     * Rebuilds selections as all false, sized to the cursor's current row count.
     */
    public final void resetSelections() {

        int length = this.cursor.getCount();
        if (this.selections.size() > 0) this.selections.clear();

        for (int x = 0; x < length; x++) {
            this.selections.add(false);
        }
    }

    @Override
    public final int getCount() {
        return this.cursor.getCount();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        VideoViewHolder holder;
        View row = convertView;

        if(row == null) {

            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_gridview, null);
            holder = new VideoViewHolder();

            holder.title = (TextView) row.findViewById(R.id.txt_grid);
            holder.thumbnail = (ImageView) row.findViewById(R.id.imageView_grid);
            holder.defaultThumbnail = (ImageView) row.findViewById(R.id.default_grid);
            holder.checkBox = (CheckBox) row.findViewById(R.id.checkBoxOfVideos);

            row.setTag(holder);
        }

        else {
            holder = (VideoViewHolder)row.getTag();
        }

        // The cursor is shared by every bind, so it is positioned before each read.
        this.cursor.moveToPosition(position);

        this.currentName = cursor.getString(this.displayNameColumn);
        holder.title.setText(this.currentName);

        // Only the row at VideoState's current index gets a magenta title; the rest are reset to
        // transparent for recycled cells.
        if (this.videoState.getCurrentIndex() == position) {
            holder.title.setBackgroundColor(Color.MAGENTA);
        }

        else {
            holder.title.setBackgroundColor(Color.TRANSPARENT);
        }

        // The id is read here while the cursor is on this row. Each bind starts a new thread and
        // replaces holder.loader, so results from the cell's earlier loads are ignored.
        new ThumbnailLoaderThread(this, holder, this.cursor.getLong(this.idColumn)).start();

        // The tick is restored on each bind, so a recycled cell does not keep another video's
        // state.
        holder.checkBox.setChecked((Boolean) this.selections.get(position));

        if (this.videoState.isSelectionMode()) {
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // A fresh listener per bind captures this row's position.
        holder.checkBox.setOnClickListener(new VideoCheckListener(this, position));

        return row;
    }
}
