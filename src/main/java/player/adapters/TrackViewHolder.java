/*
 * Caches a track row's title and checkbox views.
 */
package player.adapters;

import android.widget.CheckBox;
import android.widget.TextView;

final class TrackViewHolder {

    TextView title;
    CheckBox checkBox;
}
