/*
 * Caches a playlist item row's title, delete button and thumbnail views.
 */
package player.adapters;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final class PlaylistContentViewHolder {

    TextView title;
    Button deleteButton;
    ImageView thumbnail;
}
