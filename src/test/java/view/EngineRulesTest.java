package view;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the playback engine rests on: time texts and the frame rate read from MP4 boxes. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void formatTimePadsHoursMinutesAndSeconds() {
        assertEquals("00 : 00 : 00", AMIDesignerForVideoActivity.formatTime(999));
        assertEquals("00 : 03 : 05", AMIDesignerForVideoActivity.formatTime(185400));
        assertEquals("01 : 01 : 01", AMIDesignerForVideoActivity.formatTime(3661000));
        assertEquals("12 : 00 : 59", AMIDesignerForVideoActivity.formatTime(43259000));
    }

    @Test
    public void readFrameDurationDividesTheVideoTrackByTheMovieSeconds() throws Exception {
        AMIDesignerForVideoActivity activity = Robolectric.buildActivity(AMIDesignerForVideoActivity.class).get();
        // A 2 s movie whose "Video Track" lasts 2000 units of its own timescale: 1000 a second.
        File video = MediaFiles.mp4(folder.newFile("a.mp4"), 64, 48, 2);
        activity.currentPath = video.getPath();
        assertEquals(1000L, activity.readFrameDuration());

        // No track named "Video Track": the fallback of 25.
        String bytes = new String(Files.readAllBytes(video.toPath()), StandardCharsets.ISO_8859_1);
        File other = folder.newFile("b.mp4");
        Files.write(other.toPath(), bytes.replace("Video Track", "Other Track").getBytes(StandardCharsets.ISO_8859_1));
        activity.currentPath = other.getPath();
        assertEquals(25L, activity.readFrameDuration());

        // A file that cannot be opened gives 0.
        activity.currentPath = new File(folder.getRoot(), "missing.mp4").getPath();
        assertEquals(0L, activity.readFrameDuration());
    }
}
