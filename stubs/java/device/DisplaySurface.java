/*
 * Host stand-in for the device's display surface: the buffer surface a device's window manager
 * gives a SurfaceView (android.view.SurfaceView) and the callbacks that tell its holder about it.
 * It is a device part, not the app's. Robolectric's own SurfaceView shadow has a holder without
 * a surface that never calls its callbacks. Here the holder's surface is a real native surface
 * whose buffers an ImageReader takes (standing in for the display), and the callbacks hear of it
 * as on a device: surfaceCreated, then surfaceChanged with the view's size, once the view is in
 * a visible window, visible itself and laid out; surfaceChanged when its size changes;
 * surfaceDestroyed when the view or its window is hidden or the view leaves the window.
 */
package device;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Shadow of SurfaceView whose holder has a real surface while the view is shown. */
@Implements(SurfaceView.class)
public class DisplaySurface extends ShadowSurfaceView {

    /** The holder: the callbacks as Robolectric keeps them, and one surface, valid while created. */
    public static class Holder extends FakeSurfaceHolder {
        private final Surface surface = new Surface();

        @Override
        public Surface getSurface() {
            return surface;
        }
    }

    @RealObject
    private SurfaceView view;

    private final Holder holder = new Holder();
    private boolean windowVisible;
    private ImageReader display;
    private int width;
    private int height;

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    /** The window tells VISIBLE when the view is attached to it or shown, GONE when it leaves. */
    @Implementation
    protected void onWindowVisibilityChanged(int visibility) {
        windowVisible = visibility == View.VISIBLE;
        reflector(SurfaceViewReflector.class, view).onWindowVisibilityChanged(visibility);
    }

    /**
     * The view calls this after layout and on view and window visibility changes: the surface
     * is created, resized or destroyed to follow them.
     */
    @Implementation
    protected void updateSurface() {
        boolean shown = windowVisible && view.getVisibility() == View.VISIBLE
                && view.getWidth() > 0 && view.getHeight() > 0;
        SurfaceHolder.Callback[] callbacks = holder.getCallbacks().toArray(new SurfaceHolder.Callback[0]);
        if (shown && display == null) {
            // Here the display is always RGBA_8888 at the view's size. A device's SurfaceView
            // gives its surface the format and fixed size asked through setFormat and setFixedSize
            // on its holder.
            display = ImageReader.newInstance(view.getWidth(), view.getHeight(), PixelFormat.RGBA_8888, 2);
            holder.surface.transferFrom(display.getSurface());
            for (SurfaceHolder.Callback callback : callbacks) {
                callback.surfaceCreated(holder);
            }
        }
        if (shown && (width != view.getWidth() || height != view.getHeight())) {
            width = view.getWidth();
            height = view.getHeight();
            for (SurfaceHolder.Callback callback : callbacks) {
                // Only a size change calls surfaceChanged here, and surfaceRedrawNeeded of a
                // SurfaceHolder.Callback2 is never called. On a device a format change also calls
                // surfaceChanged, and such callbacks are asked to redraw.
                callback.surfaceChanged(holder, holder.getRequestedFormat(), width, height);
            }
        }
        if (!shown && display != null) {
            for (SurfaceHolder.Callback callback : callbacks) {
                callback.surfaceDestroyed(holder);
            }
            holder.surface.release();
            display.close();
            display = null;
            width = 0;
            height = 0;
        }
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        void onWindowVisibilityChanged(int visibility);
    }
}
