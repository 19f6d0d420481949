/*
 * Exercises the player's reactions to system events under Robolectric. These are media scanner
 * broadcasts, phone state changes, the activity being stopped and restarted while its window is
 * hidden and shown, and the saved session that the next start resumes. A ShadowAudioTrack listener
 * counts every byte written to an audio track, so tests can wait until sound is really flowing.
 * The static start and stop helpers are shared with other test classes: start launches the app
 * through its splash screen, and stop ends its background tasks. Playback and decoding run on
 * AsyncTasks, so tests poll with PlayerStart.waitFor rather than asserting at once.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amiTechnologies.products.amiPlayerPro.R;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import device.MediaStoreStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import model.MediaSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** The system's broadcasts, leaving and coming back, and the last session. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {

    /**
     * A one-slot array, so the lambda below can add to it. It also serves as the lock, because the
     * listener runs on whichever thread writes the track while tests read the count through
     * playedBytes.
     */
    private final int[] played = {0};
    private final ShadowAudioTrack.OnAudioDataWrittenListener sink = (track, data, format) -> {
        synchronized (played) {
            played[0] += data.length;
        }
    };
    private File storage;
    /**
     * Kept so a test can rescan storage after adding files.
     */
    private MediaStoreStandIn store;
    private AMIDesignerForVideoActivity main;

    /** PlayerStart.open, keeping the main screen's controller for its life cycle. */
    static ActivityController<AMIDesignerForVideoActivity> start(Intent intent) {
        // Screen brightness is fixed at 128 of 255 before the app starts, so any brightness read
        // from the system starts from a known value.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 128);
        Activity splash = Robolectric.buildActivity(AMIPlayerPro.class, intent).setup().get();
        // Advancing the looper 500 ms lets the splash screen start the main screen; the intent it
        // started is then read back from its shadow to build that screen.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ActivityController<AMIDesignerForVideoActivity> app = Robolectric.buildActivity(
                AMIDesignerForVideoActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        // A start that scans the library leaves libraryScanTask running. Waiting until it
        // finishes, or until there is none, keeps the scan from landing in the middle of the
        // test's first steps.
        PlayerStart.waitFor(() -> app.get().libraryScanTask == null
                || app.get().libraryScanTask.getStatus() == AsyncTask.Status.FINISHED);
        return app;
    }

    /** Stops playback and idles until its tasks have ended, so that none ends in the next test. */
    static void stop(AMIDesignerForVideoActivity main) {
        // The body is retried until it returns true. Each pass stops playback again and cancels
        // every task still running, so it succeeds only once no audio decode, playback or video
        // decode task is RUNNING.
        PlayerStart.waitFor(() -> {
            main.stopPlayback();
            boolean ended = true;
            for (AsyncTask<?, ?, ?> task : new AsyncTask<?, ?, ?>[] {main.audioDecodeTask, main.playbackTask, main.videoDecodeTask}) {
                if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                    task.cancel(true);
                    ended = false;
                }
            }
            return ended;
        });
    }

    @Before
    public void layMedia() throws Exception {
        storage = Environment.getExternalStorageDirectory();
        PlayerStart.sampleMedia(storage);
        MediaFiles.mp4(new File(storage, "Movies/Long take.mp4"), 160, 120, 5, true);
        store = MediaStoreStandIn.install(storage);
        ShadowAudioTrack.addAudioDataListener(sink);
    }

    @After
    public void leave() {
        // Audio data listeners are held statically by ShadowAudioTrack, so this one is removed
        // before playback stops; otherwise this test's counter would carry over into the next
        // test.
        ShadowAudioTrack.removeAudioDataListener(sink);
        stop(main);
        MediaSource.getInstance().deactivate();
    }

    private int playedBytes() {
        synchronized (played) {
            return played[0];
        }
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Receivers run on the main looper, so idling it makes the broadcast's effects visible by
        // the time this returns.
        ShadowLooper.idleMainLooper();
    }

    private static void phone(String state) {
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    /** Starts the app and taps Long take in the videos grid. */
    private ActivityController<AMIDesignerForVideoActivity> playLongTake() {
        ActivityController<AMIDesignerForVideoActivity> app = start(PlayerStart.launcherIntent());
        main = app.get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_videos));
        // Long take sits at index 2, after the two sample videos.
        AlbumPlaybackTest.tap(main.videosGridView, 2);
        return app;
    }

    /** The device's window manager hides a stopped activity's window and shows it again on start. */
    private void window(int visibility) {
        main.getWindow().getDecorView().dispatchWindowVisibilityChanged(visibility);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startScansTheStorageAndAScanFinishedBroadcastReloadsTheLibrary() throws Exception {
        // A non-media file in Movies, which the start-up scan must leave out of the paths it hands
        // to the media scanner.
        Files.write(new File(storage, "Movies/notes.txt").toPath(), new byte[] {1});
        main = start(PlayerStart.launcherIntent()).get();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(storage, "Movies/Long take.mp4").getPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(storage, "Music/Anna Berg/Morning/Morning two.wav").getPath()));
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(new File(storage, "Movies/notes.txt").getPath()));

        MediaFiles.mp4(new File(storage, "Movies/Dawn.mp4"), 160, 120, 1);
        File noon = new File(storage, "Music/Eva Fry/Noon");
        noon.mkdirs();
        MediaFiles.wav(new File(noon, "Noon one.wav"), 44100, 2, 1);
        store.scan(storage);
        broadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(storage)));
        PlayerStart.waitFor(() -> main.libraryScanTask.getStatus() == AsyncTask.Status.FINISHED);
        List<String> screen = PlayerStart.screen(main);
        // Noon by Eva Fry joins as the third album, at index 2. Dawn lands at index 2 of four
        // videos, ahead of Long take.
        assertTrue(screen.toString(), screen.contains("musicGridView[2]: Noon | Eva Fry | 1 songs"));
        assertEquals(3, main.musicGridView.getAdapter().getCount());
        assertTrue(screen.contains("videosGridView (hidden)[2]: Dawn.mp4"));
        assertEquals(4, main.videosGridView.getAdapter().getCount());
    }

    @Test
    public void aCallPausesAudioOnlyPlaybackAndIdleResumesIt() throws Exception {
        File song = MediaFiles.wav(new File(storage, "Download/Long song.wav"), 44100, 2, 4);
        store.scan(storage);
        main = start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(song), "audio/wav")).get();
        // Playback must be audio only, with bytes already reaching the track, before the call
        // comes in.
        PlayerStart.waitFor(() -> main.playing && main.onlyAudio && playedBytes() > 0);
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, main.audioTrack.getPlayState());
        assertFalse(main.outputEnabled);
        // The bytes heard so far; after the call ends, the count must grow past this, which shows
        // that sound flows again.
        int heard = playedBytes();
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, main.audioTrack.getPlayState());
        PlayerStart.waitFor(() -> playedBytes() > heard);
    }

    @Test
    public void leavingDuringAVideoKeepsItsSoundAndComingBackRestoresThePicture() {
        ActivityController<AMIDesignerForVideoActivity> app = playLongTake();
        PlayerStart.waitFor(() -> main.lastPos > 0 && playedBytes() > 0);
        // Stopping the activity and hiding its window leaves only the sound. The player switches
        // to audio only, sound keeps being written, and the video decoder is released.
        app.pause().stop();
        window(View.GONE);
        assertTrue(main.onlyAudio);
        int heard = playedBytes();
        PlayerStart.waitFor(() -> playedBytes() > heard + 88200);
        PlayerStart.waitFor(() -> main.videoDecoder == null);
        long shown = main.lastPos;
        app.restart();
        window(View.VISIBLE);
        app.resume();
        // The picture comes back where the sound is, not where it stopped.
        PlayerStart.waitFor(() -> main.lastPos > shown);
        // 0.4 s, in microseconds like lastPos. The sound ran on while the window was hidden, so
        // the first frame shown must be well past the one shown when the picture stopped.
        assertTrue(main.lastPos >= shown + 400_000);
    }

    /** Once half a second has sounded from the position, the picture shown is within 0.25 s of the sound. */
    private void pictureFollowsTheSoundFrom(long position) {
        // 22050 frames at 44100 a second is 0.5 s of sound played since the track's head last
        // started from zero.
        PlayerStart.waitFor(() -> main.audioTrack.getPlaybackHeadPosition() > 22050);
        // Head frames are turned into microseconds and added to the start position. For example,
        // 1_000_000 plus 33075 frames gives 1_750_000, and the shown frame must be within 250_000
        // of that.
        long sound = position + main.audioTrack.getPlaybackHeadPosition() * 1_000_000L / 44100;
        assertTrue(main.lastPos + " us shown at " + sound + " us heard", Math.abs(main.lastPos - sound) < 250_000);
    }

    @Test
    public void aCallDuringAVideoPausesItAndWhenTheCallEndsItResumesInStepWithItsSound() {
        ActivityController<AMIDesignerForVideoActivity> app = playLongTake();
        // Progress 1 means a second has played, so the position taken at the ring is at least
        // 1_000_000 µs.
        PlayerStart.waitFor(() -> main.seekBar.getProgress() >= 1);
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        long position = main.seekPosition;
        assertTrue(position >= 1_000_000);
        // The call's screen covers the player until the call ends.
        app.pause().stop();
        window(View.GONE);
        // The call ends while the player is stopped. After the restart and resume it plays again,
        // from no earlier than the position saved at the ring.
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        app.restart();
        window(View.VISIBLE);
        app.resume();
        assertTrue(main.playing);
        PlayerStart.waitFor(() -> main.lastPos > 0);
        assertTrue(main.lastPos >= position);
        pictureFollowsTheSoundFrom(position);
    }

    @Test
    public void aCallDuringAVideoSavesItsPositionWhichTheNextStartResumesWhenLeftInThePlayer() {
        File take = new File(storage, "Movies/Long take.mp4");
        ActivityController<AMIDesignerForVideoActivity> app = playLongTake();
        PlayerStart.waitFor(() -> main.seekBar.getProgress() >= 1);
        // Offhook pauses the video as ringing does, and it leaves pendingResume set.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertFalse(main.playing);
        assertTrue(main.pendingResume);
        long position = main.seekPosition;
        assertTrue(position >= 1_000_000);
        int repeat = main.repeatIndex;
        // Destroying the screen saves the session: the path, the position in microseconds, and
        // GridViewState false, as the player rather than the grid was on screen.
        app.pause().stop().destroy();
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals(take.getPath(), saved.getString("mediaPath", null));
        assertEquals(position, saved.getLong("seekPosition", -1));
        assertFalse(saved.getBoolean("GridViewState", true));

        // The next start plays it from there, with the grid shown; left so, it is not offered again.
        app = start(PlayerStart.launcherIntent());
        main = app.get();
        assertEquals(take.getPath(), main.currentPath);
        // The repeat setting comes back with the session.
        assertEquals(repeat, main.repeatIndex);
        PlayerStart.waitFor(() -> main.lastPos > 0);
        assertTrue(main.lastPos >= position);
        pictureFollowsTheSoundFrom(position);
        // Waiting until another file, or none, is current means playback has moved off Long take.
        PlayerStart.waitFor(() -> !take.getPath().equals(main.currentPath));
        app.pause().stop().destroy();
        // Left on the grid this time, the destroy stores GridViewState true, so the next start
        // offers no session and currentPath stays null.
        assertTrue(saved.getBoolean("GridViewState", false));
        main = start(PlayerStart.launcherIntent()).get();
        assertEquals(null, main.currentPath);
    }
}
