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
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;

/** Job 3: a tapped video plays to its end, in step with its sound; back returns to the grid. */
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
        PlayerStart.waitFor(() -> {
            followed[0] |= main.seekBar.getProgress() == 1
                    && main.leftTimeText.getText().toString().equals("00 : 00 : 01");
            return main.paused;
        });
        assertTrue(followed[0]);
        assertTrue(PlayerStart.screen(main).containsAll(java.util.Arrays.asList("Beach walk.mp4", "Play")));

        // A video with sound: its audio reaches the AudioTrack and the frames follow it.
        AlbumPlaybackTest.tap(main.videosGridView, 0);
        PlayerStart.waitFor(() -> playedBytes() >= 86 * 4096);
        PlayerStart.waitFor(() -> main.lastPos >= 1_900_000);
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

    private static String shadowTitle(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog).getTitle().toString();
    }
}
