package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amiTechnologies.products.amiPlayerPro.R;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import device.MediaStoreStandIn;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

/**
 * The player's controls: the repeat modes at a file's end, the seek bar, the type warning;
 * the audio effects: the lists, the saved choice, the booster and the mute on a track change.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {

    /** The largest sample of each buffer written to an AudioTrack. */
    private final List<Integer> peaks = new ArrayList<>();
    /**
     * Reads the buffer as 16-bit little-endian samples and keeps the largest magnitude. The
     * remaining() > 1 test skips a trailing odd byte, and abs of the int value turns -32768 into
     * 32768 without overflow.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener sink = (track, data, format) -> {
        ByteBuffer samples = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int peak = 0;
        while (samples.remaining() > 1) {
            peak = Math.max(peak, Math.abs(samples.getShort()));
        }
        // peaks is locked on both add and read, because the listener runs on whichever thread
        // writes to the AudioTrack while the test thread reads the list.
        synchronized (peaks) {
            peaks.add(peak);
        }
    };
    private final File storage = Environment.getExternalStorageDirectory();
    private AMIDesignerForVideoActivity main;
    /**
     * The audioDecodeTask that starts() last counted; it is kept across calls so one start is
     * never counted twice.
     */
    private Object lastStart;

    @Before
    public void layMedia() throws Exception {
        PlayerStart.sampleMedia(storage);
        // A longer first track in "Morning" (a 440 Hz sine peaking at 16000, as all sounds here).
        MediaFiles.wav(new File(storage, "Music/Anna Berg/Morning/Morning long.wav"), 44100, 2, 5);
        // Registered before any playback so no buffer is missed, and removed again in stop().
        ShadowAudioTrack.addAudioDataListener(sink);
    }

    @After
    public void stop() {
        ShadowAudioTrack.removeAudioDataListener(sink);
        if (main != null) {
            quit(main);
        }
    }

    /** Stops playback and lets its tasks wind down, so none of them reaches a later test. */
    static void quit(AMIDesignerForVideoActivity main) {
        main.stopPlayback();
        // A task that never started is null; every other task must have left RUNNING before this
        // returns.
        PlayerStart.waitFor(() -> Stream.of(main.audioDecodeTask, main.playbackTask, main.videoDecodeTask)
                .allMatch(task -> task == null || task.getStatus() != AsyncTask.Status.RUNNING));
    }

    private List<Integer> peaksFrom(int start) {
        synchronized (peaks) {
            // Returns a copy, so the caller can use it while more buffers arrive. A start past the
            // end gives an empty list rather than an exception.
            return new ArrayList<>(peaks.subList(Math.min(start, peaks.size()), peaks.size()));
        }
    }

    private void open() {
        MediaStoreStandIn.install(storage);
        main = PlayerStart.open(PlayerStart.launcherIntent());
    }

    /** The drawable a view shows: an ImageView's image, else its background. */
    static int res(View v) {
        return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
    }

    static String fileName(AMIDesignerForVideoActivity main) {
        return ((TextView) main.findViewById(R.id.file_name)).getText().toString();
    }

    /** A finger on the bar at a share of its track. */
    private static void touch(View bar, float share, int action) {
        long now = SystemClock.uptimeMillis();
        // Places x between the paddings: a share of 0 is the left end of the track and 1 is its
        // right end.
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 5, 0));
    }

    /** Waits until the file plays: its sound, or its picture when it has one. */
    private void playing() {
        // Audio-only files count as soon as playback is on. For video the check also waits until
        // lastPos has moved past 0.
        PlayerStart.waitFor(() -> main.playing && (main.onlyAudio || main.lastPos > 0));
    }

    private void nextThenPrevious(String next, String previous) {
        assertTrue(main.nextButton.isShown());
        main.nextButton.performClick();
        assertEquals(next, fileName(main));
        playing();
        assertTrue(main.previousButton.isShown());
        main.previousButton.performClick();
        assertEquals(previous, fileName(main));
        playing();
    }

    @Test
    public void controlsWorkInTheVideosAnAlbumAndAPlaylist() {
        open();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_videos));
        AlbumPlaybackTest.tap(main.videosGridView, 0);
        playing();
        assertEquals("Beach walk.mp4", fileName(main));
        // A pause offers the replay button; the play button and the docked one follow the state.
        main.playPauseButton.performClick();
        assertTrue(main.paused);
        assertEquals(R.drawable.btn_play_state, res(main.playPauseButton));
        assertEquals(R.drawable.playgray, res(main.dockedPlayImage));
        View replay = main.findViewById(R.id.fileEndPlay);
        replay.performClick();
        assertTrue(main.playing && !replay.isShown());
        assertEquals(R.drawable.btn_pause_state, res(main.playPauseButton));
        assertEquals(R.drawable.pausegray, res(main.dockedPlayImage));
        // Starting from grid item 0, next and previous move between the first two videos.
        nextThenPrevious("City night.mp4", "Beach walk.mp4");

        main.handleBack();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_music));
        AlbumPlaybackTest.tap(main.musicGridView, 1);
        AlbumPlaybackTest.tap(main.audioTracksListView, 0);
        playing();
        main.innerDock.performClick();
        // Album 1 plays from track 0, so next reaches its second track and previous comes back to
        // the first.
        nextThenPrevious("Morning one", "Morning long");

        // Both albums saved to "my List", which then plays from its second item.
        main.handleBack();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_music));
        main.findViewById(R.id.switchPlaylistMode).performClick();
        main.findViewById(R.id.videosAddall).performClick();
        main.findViewById(R.id.videosDone).performClick();
        // Picks the first playlist in the save dialog, the same playlist opened from the playlists
        // screen below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_playlist));
        AlbumPlaybackTest.tap((ListView) main.findViewById(R.id.playlistListView), 0);
        // Item 1 of the list that now holds both albums. In the playlist, names show with their
        // extension, unlike in the album.
        AlbumPlaybackTest.tap((ListView) main.findViewById(R.id.playlistExplorerListView), 1);
        assertEquals("Evening two.wav", fileName(main));
        playing();
        nextThenPrevious("Morning long.wav", "Evening two.wav");

        // The volume bar sets the music stream; a volume key (its step made by the system) moves the bar.
        AudioManager audio = main.getSystemService(AudioManager.class);
        SeekBar volume = main.findViewById(R.id.volumeBar);
        touch(volume, 0.6f, MotionEvent.ACTION_DOWN);
        touch(volume, 0.6f, MotionEvent.ACTION_UP);
        // A tap at 0.6 of the bar ends with the music stream at index 9.
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Sets the stream as the system would on a volume-down key and then sends the key; the bar
        // must then show the stream's new level, 8.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(8, volume.getProgress());
    }

    /** The names of the next n files to start (each start makes new tasks). */
    private List<String> starts(int n) {
        List<String> names = new ArrayList<>();
        PlayerStart.waitFor(() -> {
            // A new start shows up as a new audioDecodeTask object, and its name is read when that
            // object is first seen.
            if (main.audioDecodeTask != null && main.audioDecodeTask != lastStart) {
                lastStart = main.audioDecodeTask;
                names.add(fileName(main));
            }
            return names.size() == n;
        });
        return names;
    }

    @Test
    public void repeatButtonCyclesAndEachModeEndsAFileItsOwnWay() throws Exception {
        // Three 0.5 s tracks in a new album, which is tapped as grid item 2 below.
        for (String track : new String[] {"a", "b", "c"}) {
            MediaFiles.wav(new File(storage, "Music/Eve Falk/Short/Short " + track + ".wav"), 44100, 2, 0.5);
        }
        open();
        AlbumPlaybackTest.tap(main.musicGridView, 2);
        AlbumPlaybackTest.tap(main.audioTracksListView, 0);
        main.innerDock.performClick();
        View repeat = main.findViewById(R.id.repeat);
        assertEquals(R.drawable.normal, res(repeat));
        // Each click comes before the looper turns past the last start seen, so before that file
        // ends: the new mode decides that end. Previous on the first track keeps it.
        assertTrue(main.previousButton.isShown() && main.previousButton.isEnabled());
        main.previousButton.performClick();
        repeat.performClick();
        assertEquals(R.drawable.repeat_once, res(repeat));
        // In repeat-once mode the current track starts again instead of moving on.
        assertEquals(Arrays.asList("Short a", "Short a"), starts(2));
        repeat.performClick();
        assertEquals(R.drawable.repeat_all, res(repeat));
        // In repeat-all mode, play wraps from the last track back to the first.
        assertEquals(Arrays.asList("Short b", "Short c", "Short a"), starts(3));
        repeat.performClick();
        assertEquals(R.drawable.shuffle, res(repeat));
        List<String> shuffled = starts(6);
        Set<String> abc = Set.of("Short a", "Short b", "Short c");
        // Shuffle plays each track once per round, so each group of three starts holds all three
        // names.
        assertEquals(abc, new HashSet<>(shuffled.subList(0, 3)));
        assertEquals(abc, new HashSet<>(shuffled.subList(3, 6)));
        repeat.performClick();
        assertEquals(R.drawable.normal, res(repeat));
        // Normal order plays to the album's end, then wraps to its first track and stops there.
        PlayerStart.waitFor(() -> main.paused);
        assertEquals("Short a", fileName(main));
        assertTrue(main.findViewById(R.id.fileEndPlay).isShown());

        // Leaving the app keeps the mode for the next start.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        // The pause saves the mode, and quit waits for the tasks to end before a second activity
        // opens.
        quit(main);
        main = PlayerStart.open(PlayerStart.launcherIntent());
        AlbumPlaybackTest.tap(main.musicGridView, 2);
        AlbumPlaybackTest.tap(main.audioTracksListView, 0);
        assertEquals(R.drawable.normal, res(main.findViewById(R.id.repeat)));
    }

    @Test
    public void seekBarDragMovesBothDecodersToTheScaledPosition() throws Exception {
        // 10.5 s with sound: the bar counts 10 whole seconds, so its mark 8 is 8.4 s in.
        File walk = MediaFiles.mp4(new File(storage, "Movies/Long walk.mp4"), 320, 240, 10.5, true);
        // Each PCM sample of the sound becomes its own time in hundredths of a second.
        int frames = 263 * 44100 / 25;
        ByteBuffer pcm = ByteBuffer.allocate(frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < frames; i++) {
            pcm.putShort((short) (i / 441)).putShort((short) (i / 441));
        }
        // The sound chunk is the last thing in the file, so its bytes start frames * 4 before the
        // end; both channels get the same value.
        try (RandomAccessFile f = new RandomAccessFile(walk, "rw")) {
            f.seek(f.length() - frames * 4);
            f.write(pcm.array());
        }
        open();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_videos));
        AlbumPlaybackTest.tap(main.videosGridView, 2);
        // Progress 1 means a whole second has played before the drag begins.
        PlayerStart.waitFor(() -> main.seekBar.getProgress() == 1);
        SeekBar bar = main.seekBar;
        // The bar's maximum is the number of whole seconds, 10 for 10.5 s.
        assertEquals(10, bar.getMax());
        touch(bar, 0.5f, MotionEvent.ACTION_DOWN);
        touch(bar, 0, MotionEvent.ACTION_MOVE);
        // At the start: 0 goes out as 1 us, as 0 means no seek to the decoders.
        assertEquals(1, main.prevSeekPos);
        assertTrue(main.seekTimeLayout.isShown());
        touch(bar, 0.8f, MotionEvent.ACTION_MOVE);
        // prevSeekPos is in microseconds: 8 / 10 of 10,500,000 us. The text below shows only the
        // whole seconds, 8.
        assertEquals(8_400_000, main.prevSeekPos);
        assertEquals("00 : 00 : 08", main.seekTimeText.getText().toString());
        // The mark is taken before the release, so only sound written after the seek is examined.
        int mark = peaksFrom(0).size();
        long shown = main.lastPos;
        touch(bar, 0.8f, MotionEvent.ACTION_UP);
        assertFalse(main.seekTimeLayout.isShown());
        // The picture jumps straight there (a frame already due may still show).
        PlayerStart.waitFor(() -> {
            long at = main.lastPos;
            // A margin of 80,000 us allows two more 40 ms frames near the old position; any
            // position between that and 8.4 s fails.
            assertTrue(at + " after " + shown, at <= shown + 80_000 || at >= 8_400_000);
            return at >= 8_400_000;
        });
        // So does the sound: past what the decoder had read ahead (under 6 s), nothing before 8.4 s plays.
        PlayerStart.waitFor(() -> main.paused);
        List<Integer> after = peaksFrom(mark);
        // Values 1040 to 1051 are the last 0.12 s of the sound, since the final sample holds
        // 463931 / 441 = 1051; this shows playback reached the end.
        assertTrue(after.toString(), after.stream().anyMatch(p -> p >= 1040 && p <= 1051));
        // Values 600 to 839 would be sound from 6.00 s to 8.39 s, which lies before the seek
        // target.
        assertFalse(after.toString(), after.stream().anyMatch(p -> p >= 600 && p < 840));
    }

    @Test
    public void anUnlistedFileTypeWarnsFirstOkPlaysAndCancelGoesBack() {
        // The same kind of MP4, saved under an extension that triggers the type warning; it
        // appears as grid item 2.
        MediaFiles.mp4(new File(storage, "Movies/Clip.m4v"), 320, 240, 1, true);
        open();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_videos));
        AlbumPlaybackTest.tap(main.videosGridView, 2);
        assertEquals("Warning!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Cancel returns to the grid with nothing playing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.videosGridView.isShown());
        assertFalse(main.playing);

        AlbumPlaybackTest.tap(main.videosGridView, 2);
        // A second tap warns again, and OK then plays the file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        PlayerStart.waitFor(() -> main.lastPos > 0);
        assertEquals("Clip.m4v", fileName(main));
    }

    /** Clicks an effect button and returns the list its dialog shows. */
    private ListView openList(int button) {
        main.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's list is the first child of its content view.
        return (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static int colour(ListView list, int row) {
        // Builds a fresh row view from the adapter just to read its current text colour.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.txt_row)).getCurrentTextColor();
    }

    /** The name shows, the row is marked and only the category's buttons (and twins) show pressed. */
    private void assertChosen(ListView list, int row, String name, String category) {
        assertEquals(name, ((TextView) main.findViewById(R.id.effect_name)).getText().toString());
        // Magenta marks the chosen row. Other rows keep another colour, as row 7 of the combo list
        // is black before it is chosen.
        assertEquals(Color.MAGENTA, colour(list, row));
        for (String c : new String[] {"convolution", "combo", "mixer"}) {
            // The expected drawable is looked up by name: img_<category>_pressed for the chosen
            // category and img_<category> for the others.
            int image = main.getResources().getIdentifier("img_" + c + (c.equals(category) ? "_pressed" : ""),
                    "drawable", main.getPackageName());
            // Each category has a portrait button and a landscape twin with the suffix _l, and
            // both must show the same image.
            for (String button : new String[] {c, c + "_l"}) {
                assertEquals(image, res(main.findViewById(main.getResources().getIdentifier(button, "id", main.getPackageName()))));
            }
        }
    }

    private void choose(ListView list, int row, String name, String category) {
        AlbumPlaybackTest.tap(list, row);
        assertChosen(list, row, name, category);
    }

    @Test
    public void eachListAppliesItsEffectAndTheChoiceComesBackOnTheNextStart() {
        open();
        ListView list = openList(R.id.convolution);
        // The convolution, combo and mixer lists hold 14, 19 and 10 rows.
        assertEquals(14, list.getCount());
        choose(list, 3, "LargeHall", "convolution");
        // The landscape twin opens the same combo list; its "No effect" bypasses.
        list = openList(R.id.combo_l);
        assertEquals(19, list.getCount());
        assertEquals(Color.BLACK, colour(list, 7));
        choose(list, 7, "No effect", "combo");
        list = openList(R.id.mixer);
        assertEquals(10, list.getCount());
        choose(list, 0, "Echo", "mixer");

        // Leaving the app saves the choice; the next start applies it again.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        main = PlayerStart.open(PlayerStart.launcherIntent());
        assertChosen(openList(R.id.mixer), 0, "Echo", "mixer");
    }

    /** The peaks of n buffers written after the first skip ones from now. */
    private List<Integer> nextPeaks(int skip, int n) {
        // The mark is taken before waiting, so the skip buffers that may already be in flight are
        // left out before n more are awaited.
        int from = peaksFrom(0).size() + skip;
        PlayerStart.waitFor(() -> peaksFrom(from).size() >= n);
        return peaksFrom(from).subList(0, n);
    }

    @Test
    public void theBoosterDoublesTheSamplesAndATrackChangeIsSilent() {
        open();
        AlbumPlaybackTest.tap(main.musicGridView, 1);
        AlbumPlaybackTest.tap(main.audioTracksListView, 0);
        PlayerStart.waitFor(() -> main.playing);
        main.innerDock.performClick();
        // The sine peaks at 16000, so a buffer that holds a crest of the 440 Hz wave peaks between
        // 15000 and 16000.
        assertTrue(nextPeaks(2, 4).stream().allMatch(p -> p > 15000 && p <= 16000));
        // A buffer already processed may still be on its way; those after it are twice as loud.
        main.volumeBoosterImage.performClick();
        assertEquals(R.drawable.volumeboost_s, res(main.volumeBoosterImage));
        // Doubled, the peak comes near 32000, which still fits in a short.
        assertTrue(nextPeaks(1, 4).stream().allMatch(p -> p > 31000));
        main.volumeBoosterImage.performClick();
        assertEquals(R.drawable.volumeboost, res(main.volumeBoosterImage));
        // With the booster off again, peaks return to at most 16000.
        assertTrue(nextPeaks(1, 4).stream().allMatch(p -> p <= 16000));

        // While the next track is being loaded, what still reaches the AudioTrack is silent.
        int before = peaksFrom(0).size();
        main.nextButton.performClick();
        // Read right after the click with no wait, so this holds only the buffers written while
        // the next track loads.
        List<Integer> during = peaksFrom(before);
        // The first buffer may still carry the old track's sound; every buffer after it must be
        // silent.
        assertTrue(during.toString(), during.size() >= 2 && during.subList(1, during.size()).stream().allMatch(p -> p == 0));
        assertEquals("Morning one", fileName(main));
    }
}
