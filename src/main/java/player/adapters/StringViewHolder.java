/*
 * Caches a string row's title and pro icon views.
 */
package player.adapters;

import android.widget.ImageView;
import android.widget.TextView;

final class StringViewHolder {

    TextView title;
    ImageView proImage;
}
