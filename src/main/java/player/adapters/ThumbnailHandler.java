/*
 * Receives a ThumbnailLoaderThread's bitmap on the thread whose Looper the handler was created
 * with. It shows the bitmap in the loader's cell unless that cell has since been given another
 * loader. A null bitmap shows the default icon instead.
 */
package player.adapters;

import amiTechnologies.products.amiPlayerPro.R;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ThumbnailHandler extends Handler {

    private ThumbnailLoaderThread thread;

    ThumbnailHandler(ThumbnailLoaderThread thread) {
        this.thread = thread;
    }

    @Override
    public final void handleMessage(Message msg) {

        // obj is null when MediaStore returned no thumbnail for the video.
        Bitmap bitmap = (Bitmap)msg.obj;

        // The cell was bound to another video since this load started.
        if (thread.holder.loader != thread) {
            return;
        }

        // The real and default image views are swapped, so only one is visible at a time.
        if (bitmap != null) {
            thread.holder.thumbnail.setVisibility(View.VISIBLE);
            thread.holder.thumbnail.setImageBitmap(bitmap);
            thread.holder.defaultThumbnail.setVisibility(View.INVISIBLE);
        }

        else {
            thread.holder.defaultThumbnail.setVisibility(View.VISIBLE);
            thread.holder.defaultThumbnail.setImageResource(R.drawable.default_icon);
            thread.holder.thumbnail.setVisibility(View.INVISIBLE);
        }
    }
}
