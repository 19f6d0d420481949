/*
 * Robolectric tests that drive the main player activity through its options menu, the share
 * buttons, the exit dialog and the back key on each screen. Every test starts from the same sample
 * media and is launched and torn down through SystemEventsTest. Screens are checked by the text
 * lines PlayerStart.screen reports, by view visibility and by the activity's viewMode. Dialogs are
 * read and answered through the latest alert dialog, and the main looper is idled after each
 * answer so its work has run before the checks.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amiTechnologies.products.amiPlayerPro.R;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import device.MediaStoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/** The options menu and the share buttons; the back key on every screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuBackTest {

    /**
     * The fixed tail the player's share button appends to its message; both player share texts
     * below are compared against it in full.
     */
    private static final String MORE = "\nAMI Player Pro: A Media Player with excellent audio effects"
            + "\nClick here to get more details:  \nhttp://player.example/products.html";
    private ActivityController<AMIDesignerForVideoActivity> app;
    private AMIDesignerForVideoActivity main;

    @Before
    public void start() throws Exception {
        PlayerStart.sampleMedia(Environment.getExternalStorageDirectory());
        MediaStoreStandIn.install(Environment.getExternalStorageDirectory());
        app = SystemEventsTest.start(PlayerStart.launcherIntent());
        main = app.get();
    }

    @After
    public void stop() {
        SystemEventsTest.stop(main);
    }

    private void menu(int id) {
        main.onOptionsItemSelected(new RoboMenuItem(id));
    }

    /** The text of the chooser the app started last. */
    private String shared() {
        // getNextStartedActivity removes the intent it returns, so each call checks the next share
        // in turn.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent, which carries the subject and the text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("AMI Player Pro", send.getStringExtra(Intent.EXTRA_SUBJECT));
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    static String title() {
        // Reads the title of the most recent alert dialog; other tests in the package call it too.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /** Presses and releases the back key. */
    private void back() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs whatever the key events posted to the main looper before the test checks the
        // screen.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void menuSwitchesScreensSharesShowsAboutAndExits() {
        menu(R.id.action_videos);
        assertTrue(PlayerStart.screen(main).contains("videosGridView[1]: City night.mp4"));
        menu(R.id.action_playlist);
        assertTrue(PlayerStart.screen(main).contains("playlistListView[0]: my List"));
        menu(R.id.action_music);
        assertTrue(PlayerStart.screen(main).contains("musicGridView[1]: Morning | Anna Berg | 2 songs"));
        menu(R.id.action_share);
        assertTrue(shared().startsWith("I'm listening to my music and watching my videos with AMI Player Pro."));
        menu(R.id.action_about);
        assertEquals("About!", title());

        // The player's share button names the file, and the effect once one is on.
        AlbumPlaybackTest.tap(main.musicGridView, 1);
        AlbumPlaybackTest.tap(main.audioTracksListView, 0);
        PlayerStart.waitFor(() -> main.playing && main.onlyAudio);
        main.findViewById(R.id.share).performClick();
        assertEquals("Listening to \" Morning one \"" + MORE, shared());
        main.findViewById(R.id.combo).performClick();
        // The effect dialog's list is the first child of its content view. Row 2 is the effect
        // that the second share then names.
        AlbumPlaybackTest.tap((AdapterView<?>) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0), 2);
        main.findViewById(R.id.share).performClick();
        assertEquals("Listening to \" Morning one \" with \" StereoWiden \" audio effect. " + MORE, shared());

        menu(R.id.action_exit);
        assertEquals("Exit?", title());
        // Confirming exit kills the process; the looper is idled so the click's work has run
        // before the check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void backLeavesTheTrackListThenAsksToExitWhoseCancelKeepsTheApp() {
        AlbumPlaybackTest.tap(main.musicGridView, 0);
        assertTrue(main.audioTracksListView.isShown());
        back();
        assertTrue(main.musicGridView.isShown());
        assertFalse(main.audioTracksListView.isShown());
        back();
        assertEquals("Exit?", title());
        // Cancel closes the dialog and leaves the activity running and the process alive.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(main.isFinishing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // A track the device cannot give: its dialog's Exit finishes the app, which then closes once.
        main.audioTrack.release();
        AlbumPlaybackTest.tap(main.musicGridView, 0);
        AlbumPlaybackTest.tap(main.audioTracksListView, 0);
        assertEquals("AudioTrack!", title());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        // Runs the rest of the lifecycle through to destroy after the finish that the Exit button
        // began.
        app.pause().stop().destroy();
    }

    @Test
    public void backReturnsEachScreenToTheOneItCameFrom() {
        // The same select button enters the selection mode of whichever screen is showing.
        View select = main.findViewById(R.id.switchPlaylistMode);
        select.performClick();
        assertEquals(ViewMode.SELECT_ALBUMS, main.viewMode);
        // handleBack returns false each time it steps back to another screen. It returns true here
        // only on the videos grid, the albums grid and the playlists.
        assertFalse(main.handleBack());
        assertEquals(ViewMode.ALBUMS_GRID, main.viewMode);
        assertTrue(main.searchButton.isShown());
        menu(R.id.action_videos);
        select.performClick();
        assertEquals(ViewMode.SELECT_VIDEOS, main.viewMode);
        assertFalse(main.handleBack());
        assertEquals(ViewMode.VIDEOS_GRID, main.viewMode);
        assertTrue(main.handleBack());

        // Video player back to the videos grid, playback stopped.
        AlbumPlaybackTest.tap(main.videosGridView, 1);
        PlayerStart.waitFor(() -> main.playing);
        assertEquals(ViewMode.VIDEO_PLAYER, main.viewMode);
        // Back from the video player both returns to the grid and stops playback.
        assertFalse(main.handleBack());
        assertTrue(main.videosGridView.isShown());
        assertFalse(main.playing);

        // Track list and its selection; the docked and the full audio player.
        menu(R.id.action_music);
        AlbumPlaybackTest.tap(main.musicGridView, 0);
        select.performClick();
        assertEquals(ViewMode.SELECT_TRACKS, main.viewMode);
        assertFalse(main.handleBack());
        assertEquals(ViewMode.ALBUM_TRACKS, main.viewMode);
        AlbumPlaybackTest.tap(main.audioTracksListView, 0);
        PlayerStart.waitFor(() -> main.playing && main.onlyAudio);
        assertEquals(ViewMode.AUDIO_PLAYER, main.viewMode);
        assertFalse(main.handleBack());
        assertTrue(main.musicGridView.isShown());
        assertEquals(ViewMode.ALBUMS_GRID, main.viewMode);
        AlbumPlaybackTest.tap(main.musicGridView, 0);
        // innerDock opens the full audio player and hides the grid layout. Back then steps first
        // to the track list and then to the album grid.
        main.innerDock.performClick();
        assertFalse(main.gridViewLayout.isShown());
        assertFalse(main.handleBack());
        assertTrue(main.audioTracksListView.isShown());
        assertFalse(main.handleBack());
        assertTrue(main.musicGridView.isShown());
        assertTrue(main.handleBack());

        // Playlist explorer back to the playlists, which have no case of their own.
        menu(R.id.action_playlist);
        AlbumPlaybackTest.tap((AdapterView<?>) main.findViewById(R.id.playlistListView), 0);
        assertEquals(ViewMode.PLAYLIST_EXPLORER, main.viewMode);
        assertFalse(main.handleBack());
        assertTrue(main.findViewById(R.id.playlistListView).isShown());
        assertTrue(main.handleBack());
    }
}
