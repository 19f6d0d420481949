/*
 * Checks three engine rules in isolation. First, formatTime's text for millisecond durations.
 * Second, that a mono WAV reaches AudioTrack as interleaved stereo in whole 4096-byte buffers.
 * Third, how readFrameRate derives a frame rate from the MP4 boxes of the file at currentPath.
 * Each test builds its own input files, in external storage or a temporary folder, so no library
 * setup is shared.
 */
package view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import device.MediaStoreStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import model.MediaSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

/** The rules the playback engine rests on: audio chunking, time texts, the frame rate from MP4 boxes. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void formatTimePadsHoursMinutesAndSeconds() {
        // Seconds are truncated, not rounded: 999 ms gives 0 s, and 185400 ms is 185 s, which
        // prints as 3 min 5 s.
        assertEquals("00 : 00 : 00", AMIDesignerForVideoActivity.formatTime(999));
        assertEquals("00 : 03 : 05", AMIDesignerForVideoActivity.formatTime(185400));
        assertEquals("01 : 01 : 01", AMIDesignerForVideoActivity.formatTime(3661000));
        // 43259000 ms is 43259 s, which is 12 h (43200 s) plus 59 s.
        assertEquals("12 : 00 : 59", AMIDesignerForVideoActivity.formatTime(43259000));
    }

    @Test
    public void monoAudioReachesTheTrackAsStereoInWholeBuffers() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File mono = MediaFiles.wav(new File(storage, "Download/mono.wav"), 44100, 1, 0.5);
        MediaStoreStandIn.install(storage);
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener sink = (track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(sink);
        AMIDesignerForVideoActivity main = PlayerStart.open(
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(mono), "audio/wav"));
        // 44100 mono bytes become 88200 stereo ones: 21 whole buffers of 4096, the rest is dropped.
        int whole = 21 * 4096;
        // Waits until at least all whole buffers have been written, then stops playback.
        PlayerStart.waitFor(() -> {
            synchronized (played) {
                return played.size() >= whole;
            }
        });
        main.stopPlayback();
        ShadowAudioTrack.removeAudioDataListener(sink);
        // Deactivating the shared media source keeps this file from being active when the next
        // test starts.
        MediaSource.getInstance().deactivate();
        byte[] pcm = Files.readAllBytes(mono.toPath());
        byte[] stereo = new byte[whole];
        // Each 2-byte mono sample at pcm[44 + i/2] fills both the left and the right half of a
        // 4-byte stereo frame; for example, at i = 4 the frame repeats pcm[46] and pcm[47].
        for (int i = 0; i < whole; i += 4) {
            stereo[i] = stereo[i + 2] = pcm[44 + i / 2];
            stereo[i + 1] = stereo[i + 3] = pcm[45 + i / 2];
        }
        byte[] out;
        synchronized (played) {
            out = played.toByteArray();
        }
        // A buffer that goes out while the output is still muted for the start comes out silent.
        int silent = 0;
        for (int b = 0; b < whole; b += 4096) {
            byte[] buffer = Arrays.copyOfRange(out, b, b + 4096);
            if (Arrays.equals(buffer, new byte[4096])) {
                silent++;
            } else {
                assertArrayEquals(Arrays.copyOfRange(stereo, b, b + 4096), buffer);
            }
        }
        assertTrue(silent <= 2);
    }

    @Test
    public void readFrameRateDividesTheVideoTrackByTheMovieSeconds() throws Exception {
        AMIDesignerForVideoActivity activity = Robolectric.buildActivity(AMIDesignerForVideoActivity.class).get();
        // A 2 s movie whose "Video Track" lasts 2000 units of its own timescale: 1000 a second.
        File video = MediaFiles.mp4(folder.newFile("a.mp4"), 64, 48, 2);
        activity.currentPath = video.getPath();
        assertEquals(1000L, activity.readFrameRate());

        // No track named "Video Track": the fallback of 25.
        String bytes = new String(Files.readAllBytes(video.toPath()), StandardCharsets.ISO_8859_1);
        File other = folder.newFile("b.mp4");
        // Latin-1 maps every byte to one char and back, so the replacement leaves every other byte
        // of the file unchanged. Both names are eleven characters long, so the box sizes still
        // match.
        Files.write(other.toPath(), bytes.replace("Video Track", "Other Track").getBytes(StandardCharsets.ISO_8859_1));
        activity.currentPath = other.getPath();
        assertEquals(25L, activity.readFrameRate());

        // A file that cannot be opened gives 0.
        activity.currentPath = new File(folder.getRoot(), "missing.mp4").getPath();
        assertEquals(0L, activity.readFrameRate());
    }
}
