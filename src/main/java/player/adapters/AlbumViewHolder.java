/*
 * Caches one album cell's views so getView skips repeated findViewById lookups.
 */
package player.adapters;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class AlbumViewHolder {

    ImageView defaultImage, image, playButton;
    CheckBox checkBox;
    TextView title, artist, trackCount;
}
