/*
 * Host stand-in for the device's media extractor: the part of a device's media framework that
 * splits a media file into timed samples (android.media.MediaExtractor). It is a device part,
 * not the app's. Robolectric's own MediaExtractor shadow has no sample times and no seeking, so
 * this shadow answers the extractor calls instead, from the tracks MediaFrameworkFeed registers
 * for each file path: a PCM track is cut into slices of whole frames timed by the byte rate, as
 * a device's WAV extractor does; any other track gives its file's own samples with their times
 * and sync flags from the sample table.
 */
package device;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shadow of MediaExtractor reading the tracks registered per file path. */
@Implements(MediaExtractor.class)
public class DeviceExtractor {

    /**
     * One track of a file. A PCM track (starts == null) is read at a byte position, one slice at
     * a time; a track with a sample table is read sample by sample, a position being its index.
     */
    private static final class Track {
        MediaFormat format;
        byte[] data;
        int slice;
        int frameBytes;
        long byteRate;
        int[] starts;
        long[] timesUs;
        boolean[] sync;

        /** Size of the sample at position at, or -1 past the last one. */
        int size(int at) {
            if (starts == null) {
                return at < data.length ? Math.min(slice, data.length - at) : -1;
            }
            return at < timesUs.length ? starts[at + 1] - starts[at] : -1;
        }

        int offset(int at) {
            return starts == null ? at : starts[at];
        }

        long time(int at) {
            return starts == null ? at * 1000000L / byteRate : timesUs[at];
        }

        int next(int at) {
            return starts == null ? at + size(at) : at + 1;
        }

        /**
         * The position a seek to timeUs lands on. PCM lands on the frame at (previous), after
         * (next) or nearest (closest) the time; a sample table on the sync sample at or before
         * the time (previous; the first one if none), at or after it (next; the end if none) or
         * nearest to it (closest).
         */
        int seek(long timeUs, int mode) {
            if (starts == null) {
                long unit = frameBytes * 1000000L;
                long scaled = Math.max(0, timeUs) * byteRate;
                long frame = mode == MediaExtractor.SEEK_TO_NEXT_SYNC ? (scaled + unit - 1) / unit
                        : mode == MediaExtractor.SEEK_TO_CLOSEST_SYNC ? (scaled + unit / 2) / unit : scaled / unit;
                return (int) Math.min(frame * frameBytes, data.length);
            }
            int found = -1;
            for (int i = 0; i < timesUs.length; i++) {
                if (!sync[i]) {
                    continue;
                }
                if (mode == MediaExtractor.SEEK_TO_NEXT_SYNC) {
                    if (timesUs[i] >= timeUs) {
                        return i;
                    }
                } else if (found < 0 || (mode == MediaExtractor.SEEK_TO_CLOSEST_SYNC
                        ? Math.abs(timesUs[i] - timeUs) < Math.abs(timesUs[found] - timeUs)
                        : timesUs[i] <= timeUs)) {
                    found = i;
                }
            }
            return found < 0 ? timesUs.length : found;
        }
    }

    private static final Map<String, List<Track>> FILES = new HashMap<>();

    private List<Track> tracks;
    private Track selected;
    private int position;

    /**
     * Registers a PCM track of path: slices of as many whole frames of frameBytes as fit in
     * sliceBytes, each timed by its byte position and byteRate.
     */
    static void addPcmTrack(String path, MediaFormat format, byte[] pcm, int sliceBytes, int frameBytes,
            long byteRate) {
        Track t = new Track();
        t.format = format;
        t.data = pcm;
        t.slice = Math.max(frameBytes, sliceBytes - sliceBytes % frameBytes);
        t.frameBytes = frameBytes;
        t.byteRate = byteRate;
        FILES.computeIfAbsent(path, k -> new ArrayList<>()).add(t);
    }

    /**
     * Registers a track of path whose samples lie end to end in data, with their sizes,
     * presentation times and sync flags.
     */
    static void addTrack(String path, MediaFormat format, byte[] data, int[] sizes, long[] timesUs,
            boolean[] sync) {
        Track t = new Track();
        t.format = format;
        t.data = data;
        t.starts = new int[sizes.length + 1];
        for (int i = 0; i < sizes.length; i++) {
            t.starts[i + 1] = t.starts[i] + sizes[i];
        }
        t.timesUs = timesUs;
        t.sync = sync;
        FILES.computeIfAbsent(path, k -> new ArrayList<>()).add(t);
    }

    /** Drops every registered track. */
    static void reset() {
        FILES.clear();
    }

    /** A file with no registered track is one the device cannot open. */
    @Implementation
    protected void setDataSource(String path) throws IOException {
        tracks = FILES.get(path);
        if (tracks == null) {
            throw new IOException("Failed to instantiate extractor.");
        }
    }

    @Implementation
    protected int getTrackCount() {
        return tracks.size();
    }

    /** A copy, as each call on a device gives a new format. */
    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return new MediaFormat(tracks.get(index).format);
    }

    /** Reading starts at the track's first sample. */
    @Implementation
    protected void selectTrack(int index) {
        // Only one track is read at a time in this stub. Selecting another track replaces the one
        // before and starts again at its first sample. MediaExtractor instead keeps every selected
        // track and hands out their samples interleaved.
        selected = tracks.get(index);
        position = 0;
    }

    /** Puts the current sample at offset; the buffer's position and limit then frame it. */
    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        int size = selected == null ? -1 : selected.size(position);
        if (size < 0) {
            return -1;
        }
        buffer.clear();
        buffer.position(offset);
        buffer.put(selected.data, selected.offset(position), size);
        buffer.limit(offset + size);
        buffer.position(offset);
        return size;
    }

    /** The current sample's time in microseconds, or -1 when no sample is left. */
    @Implementation
    protected long getSampleTime() {
        return selected == null || selected.size(position) < 0 ? -1 : selected.time(position);
    }

    /** Moves to the next sample; false when none is left. */
    @Implementation
    protected boolean advance() {
        if (selected == null || selected.size(position) < 0) {
            return false;
        }
        position = selected.next(position);
        return selected.size(position) >= 0;
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        if (selected != null) {
            position = selected.seek(timeUs, mode);
        }
    }

    @Implementation
    protected void release() {
        tracks = null;
        selected = null;
    }
}
