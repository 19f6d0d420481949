package player.adapters;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one video cell, shared with its thumbnail loader thread.
 */
final class VideoViewHolder {

    ImageView defaultThumbnail, thumbnail;
    CheckBox checkBox;
    TextView title;
}
