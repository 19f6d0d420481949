/*
 * Caches the title and thumbnail views of one in-player playlist row.
 */
package player.adapters;

import android.widget.ImageView;
import android.widget.TextView;

final class PlaylistInPlayerViewHolder {

    TextView title;
    ImageView thumbnail;
}
