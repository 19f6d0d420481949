/*
 * Checks the video screen's touch handling and layout under Robolectric. One long test plays a
 * long video and works the controls as a user would. Taps toggle the landscape controls, which
 * show the battery and the clock. Vertical swipes set window brightness in 5% steps. The turn
 * button requests landscape or portrait, after which the test applies the rotation itself. Zoom
 * switches the surface between fill and fit, and the controls hide 6 s after the last touch. A
 * second test drives GestureHandler directly with synthetic MotionEvents, to see which gestures
 * reach its listener and how it rewrites the events passed on.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import amiTechnologies.products.amiPlayerPro.R;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.media.GestureHandler;
import app.media.GestureListener;

import device.MediaStoreStandIn;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;

/** Taps, swipes, rotation, zoom, the hiding controls, the battery and the clock on the video screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreenTest {

    private AMIDesignerForVideoActivity main;

    @After
    public void stop() {
        if (main != null) {
            PlayerControlsTest.quit(main);
        }
    }

    private static MotionEvent event(long down, int action, float x, float y) {
        // Every event of one gesture shares its down time; the event time is now and the meta
        // state is 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /**
     * A finger on the surface, down at (100, 300), moved by dy (drifting 1 px sideways) the given
     * number of times, then lifted; with moves, the brightness shown until the lift is returned.
     */
    private String swipe(int dy, int moves) {
        long down = SystemClock.uptimeMillis();
        // Dispatched to the surface view itself, so the activity's own touch handling on it runs.
        main.surfaceView.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 100, 300));
        for (int i = 1; i <= moves; i++) {
            main.surfaceView.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, 101, 300 + i * dy));
        }
        // The brightness label shows only while a swipe is moving. With no moves the touch is a
        // tap, and the label must stay hidden.
        assertEquals(moves > 0, main.brightnessTextLayout.isShown());
        String shown = ((TextView) main.findViewById(R.id.brightnessText)).getText() + " "
                + main.getWindow().getAttributes().screenBrightness;
        main.surfaceView.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 101, 300 + moves * dy));
        assertFalse(main.brightnessTextLayout.isShown());
        // Runs 400 ms of the looper after each lift, so anything posted for this touch is handled
        // before the next gesture starts.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        return shown;
    }

    /** A battery broadcast, then two taps: the controls show it when they come back. */
    private void battery(int level, int scale, String text, int colour, int image) {
        // Sent through the activity so its battery receiver gets it. The two taps that follow hide
        // the controls and then show them again.
        main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale));
        swipe(0, 0);
        assertFalse(main.landScapeLayout.isShown());
        swipe(0, 0);
        assertTrue(main.landScapeLayout.isShown());
        TextView battery = main.findViewById(R.id.battery);
        assertEquals(text, battery.getText().toString());
        assertEquals(colour, battery.getCurrentTextColor());
        assertEquals(image, PlayerControlsTest.res(main.findViewById(R.id.batteryImage)));
    }

    /** The system turns the screen: the window takes the new size and the activity is told. */
    private void rotate(String qualifier) {
        // setQualifiers only changes the configuration. The window resize and the activity's
        // onConfigurationChanged are done here by hand.
        RuntimeEnvironment.setQualifiers(qualifier);
        ((ShadowViewRootImpl) Shadow.extract(main.getWindow().getDecorView().getViewRootImpl())).callDispatchResized();
        main.onConfigurationChanged(main.getResources().getConfiguration());
        ShadowLooper.idleMainLooper();
    }

    private void assertSurface(int width, int height) {
        ShadowLooper.idleMainLooper();
        assertEquals(width + " x " + height, main.surfaceView.getWidth() + " x " + main.surfaceView.getHeight());
    }

    @Test
    public void tapsSwipesRotationZoomAutoHideBatteryAndClock() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        PlayerStart.sampleMedia(storage);
        MediaFiles.mp4(new File(storage, "Movies/Long view.mp4"), 320, 240, 30);
        MediaStoreStandIn.install(storage);
        main = PlayerStart.open(PlayerStart.launcherIntent());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_videos));
        AlbumPlaybackTest.tap(main.videosGridView, 2);
        PlayerStart.waitFor(() -> main.lastPos > 0);

        // Taps hide and show the controls; shown, they tell the battery and the ticking clock.
        battery(45, 50, "90%", Color.GREEN, R.drawable.battery_75);
        battery(20, 100, "20%", Color.RED, R.drawable.battery_10);
        TextView clock = main.timeStampText;
        PlayerStart.waitFor(() -> clock.length() > 0);
        String time = clock.getText().toString();
        // Waiting for a change shows that the clock ticks. The new text then parses with the
        // default date-time format to within 5 s of now.
        PlayerStart.waitFor(() -> !clock.getText().toString().equals(time));
        long now = DateFormat.getDateTimeInstance().parse(clock.getText().toString()).getTime();
        assertTrue(Math.abs(now - System.currentTimeMillis()) < 5000);

        // Swipes step the brightness by 5% from the system's 128 of 255 (50%), up to 100% and down to 10%.
        assertEquals("55% 0.55", swipe(-20, 1));
        assertEquals("100% 1.0", swipe(-20, 11));
        assertEquals("10% 0.1", swipe(20, 19));

        View turn = main.findViewById(R.id.showHidePortrait);
        turn.performClick();
        // The turn button only requests landscape; rotate then makes it happen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
        rotate("+land");
        // In landscape the surface takes the full height, the button shows the exit image and the
        // docked audio player is hidden.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, main.surfaceView.getLayoutParams().height);
        assertEquals(R.drawable.exit, PlayerControlsTest.res(turn));
        assertFalse(main.findViewById(R.id.dockedAudioPlayer).isShown());
        // Zoom fills the screen, then fits the video's 4:3 at full height.
        View zoom = main.findViewById(R.id.zoom);
        assertTrue(zoom.isShown());
        zoom.performClick();
        // Fill takes the whole landscape window, 470 by 320. Fit keeps 4:3 at full height: 320 * 4
        // / 3 is 426.67, truncated to 426.
        assertSurface(470, 320);
        zoom.performClick();
        assertSurface(426, 320);
        // The controls hide 6 s after the last touch.
        ShadowLooper.idleMainLooper(5900, TimeUnit.MILLISECONDS);
        assertTrue(main.landScapeLayout.isShown());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(main.landScapeLayout.isShown());

        // A tap first, as the controls were hidden.
        swipe(0, 0);
        turn.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, main.getRequestedOrientation());
        rotate("+port");
        // In portrait the surface is a third of the display height.
        assertEquals(Resources.getSystem().getDisplayMetrics().heightPixels / 3, main.surfaceView.getLayoutParams().height);
        assertEquals(R.drawable.show, PlayerControlsTest.res(turn));
        // In portrait 4:3 at full height is too wide: the fit takes the full width instead.
        zoom.performClick();
        zoom.performClick();
        // The second click lands on fit again. The full width of 320 gives 320 * 3 / 4 = 240 high.
        assertSurface(320, 240);
    }

    @Test
    public void gestureHandlerTellsSwipeDirectionsAndRewritesTaps() {
        List<String> heard = new ArrayList<>();
        // The handler is given a plain activity and a listener that records what it hears.
        GestureHandler handler = new GestureHandler(Robolectric.buildActivity(Activity.class).setup().get(),
                new GestureListener() {
                    @Override
                    public void onSwipe(int direction) {
                        heard.add("swipe " + direction);
                    }

                    @Override
                    public void onTap() {
                        heard.add("tap");
                    }

                    @Override
                    public void onScrollStart() {
                        heard.add("start");
                    }
                });
        // Up, down, left, right, each drifting 1 px across; a move it takes is cancelled for the view.
        float[][] moves = {{201, 160}, {201, 240}, {160, 201}, {240, 201}};
        // From a down at (200, 200), each move goes 40 px one way, reported as directions 1 to 4.
        // onScrollStart is heard only for the vertical ones.
        String[] told = {"[start, swipe 1]", "[start, swipe 2]", "[swipe 3]", "[swipe 4]"};
        for (int i = 0; i < 4; i++) {
            heard.clear();
            long down = SystemClock.uptimeMillis();
            handler.filterTouch(event(down, MotionEvent.ACTION_DOWN, 200, 200));
            MotionEvent move = event(down, MotionEvent.ACTION_MOVE, moves[i][0], moves[i][1]);
            handler.filterTouch(move);
            assertEquals(told[i], heard.toString());
            // The taken move's action is rewritten in place to ACTION_CANCEL, so the view behind
            // the handler sees the gesture end.
            assertEquals(MotionEvent.ACTION_CANCEL, move.getAction());
            handler.filterTouch(event(down, MotionEvent.ACTION_UP, moves[i][0], moves[i][1]));
            // 400 ms between gestures keeps one from running into the next.
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        }
        // A tap is told at once; its lift reaches the view as a down, and the tap confirmed later
        // (sent back marked -13) as the lift.
        heard.clear();
        long down = SystemClock.uptimeMillis();
        List<MotionEvent> tap = Arrays.asList(event(down, MotionEvent.ACTION_DOWN, 50, 50),
                event(down, MotionEvent.ACTION_UP, 50, 50), event(down, -13, 50, 50));
        List<Integer> seen = new ArrayList<>();
        for (MotionEvent e : tap) {
            handler.filterTouch(e);
            seen.add(e.getAction());
        }
        assertEquals("[tap]", heard.toString());
        // The listener heard one tap, while the view saw the down stay a down, the lift turn into
        // a down and the -13 event turn into an up.
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), seen);
    }
}
