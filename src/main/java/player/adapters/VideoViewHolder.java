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
    /** The loader of the video this cell shows now; a result from an earlier one is dropped. */
    ThumbnailLoaderThread loader;
}
