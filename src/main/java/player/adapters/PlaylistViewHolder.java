/*
 * Caches a playlist row's title, icon, and rename and delete buttons.
 */
package player.adapters;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final class PlaylistViewHolder {

    TextView title;
    Button renameButton;
    Button deleteButton;
    ImageView icon;
}
