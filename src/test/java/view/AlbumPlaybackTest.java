/*
 * Plays an album end to end under Robolectric and checks the PCM that reaches AudioTrack. Setup
 * writes sample media into external storage and sets up the media store for it. It also registers
 * a listener that copies every buffer written to an AudioTrack into played, and opens the main
 * activity from the launcher intent. The test opens an album, plays its tracks through, and
 * compares the captured bytes with the WAV files. It then uses an album's play button to start and
 * pause playback.
 */
package view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import amiTechnologies.products.amiPlayerPro.R;

import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import device.MediaStoreStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLooper;

/** An album's tracks play through the engine to the AudioTrack. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPlaybackTest {

    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * Buffers may arrive from whichever thread writes the track, so every access to played
     * synchronizes on it.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener sink = (track, data, format) -> {
        synchronized (played) {
            played.write(data, 0, data.length);
        }
    };
    private File storage;
    private AMIDesignerForVideoActivity main;

    @Before
    public void start() throws Exception {
        storage = Environment.getExternalStorageDirectory();
        PlayerStart.sampleMedia(storage);
        MediaStoreStandIn.install(storage);
        ShadowAudioTrack.addAudioDataListener(sink);
        main = PlayerStart.open(PlayerStart.launcherIntent());
    }

    @After
    public void stop() {
        // Removing the listener and stopping playback keeps this test's audio out of later tests.
        ShadowAudioTrack.removeAudioDataListener(sink);
        main.stopPlayback();
    }

    static void tap(AdapterView<?> list, int position) {
        // getView builds a row for the position, and the position also serves as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private int playedBytes() {
        synchronized (played) {
            return played.size();
        }
    }

    @Test
    public void albumTracksPlayInOrderAndThePlayButtonStartsOrPauses() throws Exception {
        // Position 1 is the second album in grid order, the one the screen check below expects.
        tap(main.musicGridView, 1);
        List<String> screen = PlayerStart.screen(main);
        assertTrue(screen.toString(), screen.containsAll(Arrays.asList("Morning", "Anna Berg", "2 songs",
                "audioTracksListView[0]: Morning one", "audioTracksListView[1]: Morning two")));
        // The track cursors of the library load and of this album are closed once read.
        assertFalse(ShadowCloseGuard.getErrors().stream()
                .anyMatch(open -> Log.getStackTraceString(open).contains("loadAlbumTracks")));

        tap(main.audioTracksListView, 0);
        assertTrue(PlayerStart.screen(main).containsAll(Arrays.asList("Morning one", "Anna Berg")));
        // Normal order: the first track, then the second, then the album wraps to its start and stops.
        PlayerStart.waitFor(() -> main.paused);
        assertEquals(0, main.audioStore.getCurrentIndex());
        byte[] out;
        synchronized (played) {
            out = played.toByteArray();
        }
        // Each track's 43 whole buffers in order; a buffer that goes out while the output is
        // muted for the track change comes out silent.
        int whole = 43 * 4096;
        for (String track : new String[] {"Morning one", "Morning two"}) {
            byte[] pcm = Files.readAllBytes(new File(storage, "Music/Anna Berg/Morning/" + track + ".wav").toPath());
            // The first track's bytes start at offset 0, and the second track's start right after
            // the first track's whole buffers.
            int at = track.endsWith("one") ? 0 : whole;
            int silent = 0;
            for (int b = 0; b < whole; b += 4096) {
                byte[] buffer = Arrays.copyOfRange(out, at + b, at + b + 4096);
                if (Arrays.equals(buffer, new byte[4096])) {
                    silent++;
                } else {
                    // Reading from byte 44 skips the canonical WAV header, so the file's PCM lines
                    // up with buffer offset b.
                    assertArrayEquals(Arrays.copyOfRange(pcm, 44 + b, 44 + b + 4096), buffer);
                }
            }
            assertTrue(silent <= 2);
        }

        // Going back returns to the albums grid. Idling the main looper lets the grid lay out its
        // rows, so that getChildAt(0) exists.
        main.handleBack();
        ShadowLooper.idleMainLooper();
        View play = main.musicGridView.getChildAt(0).findViewById(R.id.playAlbum);
        play.performClick();
        // The first grid row is a different album from the one tapped above, so its play button
        // starts that album's first track.
        assertEquals("Evening one", main.audioStore.getName(main.audioStore.getCurrentIndex()));
        PlayerStart.waitFor(() -> main.playing);
        // A second click on the same button pauses playback instead of restarting it.
        play.performClick();
        assertTrue(main.paused);
    }
}
