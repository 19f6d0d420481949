/*
 * Fetches one video's mini thumbnail from MediaStore off the UI thread and posts it to a
 * ThumbnailHandler. Constructing the thread registers it as the holder's current loader. That
 * registration lets the handler drop results meant for an earlier binding of the same cell.
 */
package player.adapters;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

// Loads a video thumbnail in the background and passes it to the handler created on the calling thread
final class ThumbnailLoaderThread extends Thread {

    VideoViewHolder holder;
    /**
     * A no-argument Handler binds to the constructing thread's Looper, so the thread must be
     * constructed on the UI thread, as getView does, for the handler to touch views.
     */
    private Handler handler = new ThumbnailHandler(this);
    private VideoCursorAdapter adapter;
    private Long videoId;

    ThumbnailLoaderThread(VideoCursorAdapter adapter, VideoViewHolder holder, Long videoId) {

        this.adapter = adapter;
        this.holder = holder;
        this.videoId = videoId;
        holder.loader = this;
    }

    @Override
    public final void run() {

        // Runs on this background thread; the id was already read from the cursor, so no cursor
        // access happens here.
        Bitmap bmp =    MediaStore.Video.Thumbnails.getThumbnail(   this.adapter.context.getContentResolver(), this.videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
        Message msg = new Message();
        msg.obj = bmp;

        this.handler.sendMessage(msg);
    }
}
