/*
 * Plays videos from the grid under Robolectric and checks their timing. A silent video runs on the
 * wall clock to its end and then wraps to the first video, paused. A video with sound feeds the
 * AudioTrack, and its frames keep up with it. An unreadable three-byte file raises an Invalid File
 * dialog without leaving the player stuck. A silent video with broken timestamps still advances by
 * its frame rate and keeps its clock across pauses. Every test starts with sample media,
 * Broken.mp4 and the videos grid shown, and counts the bytes written to audio tracks through a
 * ShadowAudioTrack listener.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import amiTechnologies.products.amiPlayerPro.R;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;

import device.MediaStoreStandIn;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;

/** A tapped video plays to its end, in step with its sound; back returns to the grid. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {

    private final int[] played = {0};
    private final ShadowAudioTrack.OnAudioDataWrittenListener sink = (track, data, format) -> {
        synchronized (played) {
            played[0] += data.length;
        }
    };
    private AMIDesignerForVideoActivity main;

    @Before
    public void start() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        PlayerStart.sampleMedia(storage);
        // Three bytes that cannot be read as a video, named so that the file sits at index 1 of
        // the grid.
        Files.write(new File(storage, "Movies/Broken.mp4").toPath(), new byte[] {1, 2, 3});
        MediaStoreStandIn.install(storage);
        ShadowAudioTrack.addAudioDataListener(sink);
        main = PlayerStart.open(PlayerStart.launcherIntent());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_videos));
    }

    @After
    public void stop() {
        ShadowAudioTrack.removeAudioDataListener(sink);
        main.stopPlayback();
    }

    private int playedBytes() {
        synchronized (played) {
            return played[0];
        }
    }

    @Test
    public void tappedVideoPlaysToItsEndAndBackReturnsToTheGrid() {
        // The last video has no sound: it plays on the wall clock, then the list wraps and stops.
        AlbumPlaybackTest.tap(main.videosGridView, 2);
        assertTrue(PlayerStart.screen(main).contains("City night.mp4"));
        boolean[] followed = {false};
        // followed latches. The moment when progress is 1 and the left-time text reads 00 : 00 :
        // 01 can fall between polls, so it is or-ed in on every poll until playback pauses at the
        // end.
        PlayerStart.waitFor(() -> {
            followed[0] |= main.seekBar.getProgress() == 1
                    && main.leftTimeText.getText().toString().equals("00 : 00 : 01");
            return main.paused;
        });
        assertTrue(followed[0]);
        // After the wrap, the first video is loaded and the button offers Play.
        assertTrue(PlayerStart.screen(main).containsAll(java.util.Arrays.asList("Beach walk.mp4", "Play")));

        // A video with sound: its audio reaches the AudioTrack and the frames follow it.
        AlbumPlaybackTest.tap(main.videosGridView, 0);
        PlayerStart.waitFor(() -> playedBytes() >= 86 * 4096);
        PlayerStart.waitFor(() -> main.lastPos >= 1_900_000);
        // Back from a playing video shows the grid and stops play; tapping the same video again
        // must start it anew.
        main.handleBack();
        assertTrue(main.videosGridView.isShown());
        assertFalse(main.playing);
        AlbumPlaybackTest.tap(main.videosGridView, 0);
        PlayerStart.waitFor(() -> main.playing);
        main.handleBack();

        // A file the retriever cannot read: the play button works again and no blank screen stays.
        AlbumPlaybackTest.tap(main.videosGridView, 1);
        assertEquals("Invalid File", shadowTitle(ShadowAlertDialog.getLatestAlertDialog()));
        assertTrue(main.playPauseButton.isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.blankScreenLayout).getVisibility());
    }

    @Test
    public void aVideoWithoutSoundStepsZeroTimesByItsFrameRateAndKeepsItsClockOverPauses() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // Its frames all stamped 0 and its video media timed at 10 a second (20 units of a 2 s movie).
        File zero = MediaFiles.mp4(new File(storage, "Movies/Zero times.mp4"), 320, 240, 2);
        byte[] bytes = Files.readAllBytes(zero.toPath());
        String boxes = new String(bytes, StandardCharsets.ISO_8859_1);
        // ISO-8859-1 maps each byte to one char, so indexOf gives the byte offsets of the box
        // types. In stts, 16 bytes past the type is the first entry's sample delta, set here to 0.
        // In a version 0 mdhd, 16 and 20 bytes past the type are the timescale and the duration.
        ByteBuffer.wrap(bytes).putInt(boxes.indexOf("stts") + 16, 0)
                .putInt(boxes.indexOf("mdhd") + 16, 10).putInt(boxes.indexOf("mdhd") + 20, 20);
        Files.write(zero.toPath(), bytes);
        MediaFiles.mp4(new File(storage, "Movies/Quiet.mp4"), 320, 240, 6);
        MediaStoreStandIn.install(storage);
        main = PlayerStart.open(PlayerStart.launcherIntent());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_videos));

        // Index 4 is Zero times and index 3 is Quiet, after Beach walk, Broken and City night.
        AlbumPlaybackTest.tap(main.videosGridView, 4);
        PlayerStart.waitFor(() -> main.lastPos > 0);
        long step = main.lastPos;
        // At 10 units a second, one frame step is 1/10 s. So with all frames stamped 0, the
        // position shown is a multiple of 100_000 µs.
        assertEquals(0, step % 100_000);
        PlayerControlsTest.quit(main);

        // Paused, resumed, paused again: the first pause is not taken back, so the picture goes on
        // at the pace of the clock and does not jump ahead by it.
        AlbumPlaybackTest.tap(main.videosGridView, 3);
        PlayerStart.waitFor(() -> main.lastPos >= 300_000);
        main.playPauseButton.performClick();
        PlayerStart.pass(1500);
        main.playPauseButton.performClick();
        PlayerStart.waitFor(() -> main.lastPos >= 700_000);
        main.playPauseButton.performClick();
        long shown = main.lastPos;
        PlayerStart.pass(200);
        main.playPauseButton.performClick();
        PlayerStart.pass(500);
        // About 500 ms play between the last resume and the check. Had the first pause's 1.5 s
        // been added back, the picture would jump past 1_000_000 µs.
        assertTrue(main.lastPos + " after " + shown, main.lastPos - shown < 1_000_000);
    }

    private static String shadowTitle(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog).getTitle().toString();
    }
}
