/*
 * Host stand-in for the device's media framework: what a device's MediaMetadataRetriever,
 * MediaExtractor and MediaCodec read from a media file. It is a device part, not the app's.
 * Robolectric's own shadows (and DeviceExtractor for the extractor) answer those calls from the
 * entries put in here, taken from the file's real contents: a WAV file's header gives an
 * "audio/raw" track and its PCM the samples; an MP4/3GP file's boxes give its video (and audio)
 * tracks, each with its own samples from the mdat and their times and sync flags from the sample
 * table, a raw PCM ("sowt") track's PCM being sliced as a WAV's. Every track's mime gets a
 * decoder that copies input to output, and each video a frame for the retriever: a picture of the
 * video's own size whose grey pixels are the bytes of its first sample, the bytes that decoder
 * hands on, repeated over the rows.
 * An M4V file is an MP4 file. Other formats (mp3, aac) get only their retriever entries: no
 * duration, no track.
 */
package device;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.CompositionTimeToSample;
import org.mp4parser.boxes.iso14496.part12.MediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.SampleSizeBox;
import org.mp4parser.boxes.iso14496.part12.SampleTableBox;
import org.mp4parser.boxes.iso14496.part12.SyncSampleBox;
import org.mp4parser.boxes.iso14496.part12.TimeToSampleBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.sampleentry.AbstractSampleEntry;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Feeds Robolectric's media shadows from the media files the store scan finds. */
final class MediaFrameworkFeed {

    /** Size of a decoder buffer (larger where a track's samples are), and of the extractor's PCM slices. */
    static final int BUFFER_SIZE = 4096;

    /** The time a no-argument getFrameAtTime() asks Robolectric's retriever for. */
    private static final long ANY_TIME_US = 1;

    /** Per mime, the largest sample of its tracks so far: its decoder's buffers must hold it. */
    private static final Map<String, Integer> LARGEST = new HashMap<>();

    private static final Map<String, String> FILE_MIMES = Map.of(
            "wav", "audio/x-wav", "mp3", "audio/mpeg", "aac", "audio/aac",
            "mp4", "video/mp4", "3gp", "video/3gpp", "m4v", "video/x-m4v");

    /** Sample entry types of MP4/3GP tracks and the mime a device's extractor gives them. */
    private static final Map<String, String> TRACK_MIMES = Map.of(
            "avc1", "video/avc", "avc3", "video/avc", "hvc1", "video/hevc", "hev1", "video/hevc",
            "mp4v", "video/mp4v-es", "s263", "video/3gpp",
            "mp4a", "audio/mp4a-latm", "samr", "audio/3gpp", "sawb", "audio/amr-wb", "sowt", "audio/raw");

    private MediaFrameworkFeed() {
    }

    /** The mime type of a media file extension, or null for a file the store does not list. */
    static String mimeType(String extension) {
        return FILE_MIMES.get(extension.toLowerCase());
    }

    /** Drops every entry of the shadows (they keep no record of who added what). */
    static void forget() {
        DeviceExtractor.reset();
        LARGEST.clear();
        ShadowMediaMetadataRetriever.reset();
        ShadowMediaCodec.clearCodecs();
    }

    /**
     * Reads f and feeds the shadows from its contents. Returns its duration in milliseconds, or
     * -1 when its format does not tell it or it cannot be read.
     */
    static long feed(File f, String mime, String title, String album, String artist) {
        String path = f.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, mime);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        long durationMs = -1;
        try {
            byte[] bytes = Files.readAllBytes(f.toPath());
            if (mime.equals("audio/x-wav")) {
                durationMs = feedWav(path, bytes);
            } else if (mime.startsWith("video/")) {
                durationMs = feedMp4(f, bytes);
            } else {
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
            }
        } catch (IOException | RuntimeException e) {
            // an unreadable file keeps only its name entries, as a device would fail to open it
            return -1;
        }
        if (durationMs >= 0) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                    String.valueOf(durationMs));
        }
        return durationMs;
    }

    /** RIFF/WAVE: the "fmt " chunk gives the format, the "data" chunk the PCM. */
    private static long feedWav(String path, byte[] bytes) {
        ByteBuffer in = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length < 12 || in.getInt(0) != 0x46464952 || in.getInt(8) != 0x45564157) { // "RIFF", "WAVE"
            return -1;
        }
        int channels = 0;
        int sampleRate = 0;
        int byteRate = 0;
        int blockAlign = 0;
        int pos = 12;
        while (pos + 8 <= bytes.length) {
            String id = new String(bytes, pos, 4, StandardCharsets.US_ASCII);
            int size = in.getInt(pos + 4);
            pos += 8;
            if (id.equals("fmt ")) {
                channels = in.getShort(pos + 2);
                sampleRate = in.getInt(pos + 4);
                byteRate = in.getInt(pos + 8);
                blockAlign = in.getShort(pos + 12);
            } else if (id.equals("data") && byteRate > 0) {
                size = Math.min(size, bytes.length - pos);
                byte[] pcm = new byte[size];
                System.arraycopy(bytes, pos, pcm, 0, size);
                long durationUs = size * 1000000L / byteRate;
                MediaFormat format = MediaFormat.createAudioFormat("audio/raw", sampleRate, channels);
                format.setLong(MediaFormat.KEY_DURATION, durationUs);
                format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, BUFFER_SIZE);
                DeviceExtractor.addPcmTrack(path, format, pcm, BUFFER_SIZE, blockAlign, byteRate);
                ShadowMediaCodec.addDecoder("audio/raw", passThrough(BUFFER_SIZE));
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
                return durationUs / 1000;
            }
            pos += size + (size & 1);
        }
        return -1;
    }

    /** MP4/3GP: the movie header gives the duration, each track its format and samples. */
    private static long feedMp4(File f, byte[] bytes) throws IOException {
        String path = f.getAbsolutePath();
        try (IsoFile iso = new IsoFile(f)) {
            MovieBox moov = iso.getMovieBox();
            if (moov == null) {
                return -1;
            }
            for (TrackBox trak : moov.getBoxes(TrackBox.class)) {
                SampleTableBox stbl = trak.getSampleTableBox();
                AbstractSampleEntry entry = stbl.getSampleDescriptionBox().getSampleEntry();
                String mime = TRACK_MIMES.get(entry.getType());
                if (mime == null) {
                    continue;
                }
                MediaFormat format;
                if (entry instanceof VisualSampleEntry) {
                    VisualSampleEntry visual = (VisualSampleEntry) entry;
                    format = MediaFormat.createVideoFormat(mime, visual.getWidth(), visual.getHeight());
                    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
                    // Only has-video, width and height are given for a video track here. A
                    // device's retriever also reports keys such as rotation, bitrate and frame
                    // count.
                    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                            String.valueOf(visual.getWidth()));
                    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                            String.valueOf(visual.getHeight()));
                } else if (entry instanceof AudioSampleEntry) {
                    AudioSampleEntry audio = (AudioSampleEntry) entry;
                    format = MediaFormat.createAudioFormat(mime, (int) audio.getSampleRate(), audio.getChannelCount());
                    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
                } else {
                    continue;
                }
                MediaHeaderBox mdhd = trak.getMediaBox().getMediaHeaderBox();
                format.setLong(MediaFormat.KEY_DURATION, mdhd.getDuration() * 1000000L / mdhd.getTimescale());
                if (mime.equals("audio/raw")) {
                    AudioSampleEntry audio = (AudioSampleEntry) entry;
                    int frameBytes = audio.getChannelCount() * audio.getSampleSize() / 8;
                    format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, BUFFER_SIZE);
                    DeviceExtractor.addPcmTrack(path, format, samples(bytes, stbl), BUFFER_SIZE, frameBytes,
                            audio.getSampleRate() * frameBytes);
                    ShadowMediaCodec.addDecoder(mime, passThrough(BUFFER_SIZE));
                    continue;
                }
                SampleSizeBox stsz = stbl.getSampleSizeBox();
                int[] sizes = new int[(int) stsz.getSampleCount()];
                int largest = BUFFER_SIZE;
                for (int i = 0; i < sizes.length; i++) {
                    sizes[i] = (int) stsz.getSampleSizeAtIndex(i);
                    largest = Math.max(largest, sizes[i]);
                }
                format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, largest);
                byte[] samples = samples(bytes, stbl);
                long[] times = times(stbl, mdhd.getTimescale(), sizes.length);
                DeviceExtractor.addTrack(path, format, samples, sizes, times, syncs(stbl, sizes.length));
                if (entry instanceof VisualSampleEntry && sizes.length > 0 && sizes[0] > 0) {
                    VisualSampleEntry visual = (VisualSampleEntry) entry;
                    Bitmap frame = frame(samples, sizes[0], visual.getWidth(), visual.getHeight());
                    // Frames are registered only at the first sample's time and at ANY_TIME_US. A
                    // device's retriever decodes a frame for any time within the video.
                    ShadowMediaMetadataRetriever.addFrame(path, times[0], frame);
                    ShadowMediaMetadataRetriever.addFrame(path, ANY_TIME_US, frame);
                }
                ShadowMediaCodec.addDecoder(mime, passThrough(LARGEST.merge(mime, largest, Math::max)));
            }
            return moov.getMovieHeaderBox().getDuration() * 1000 / moov.getMovieHeaderBox().getTimescale();
        }
    }

    /** A width x height picture whose pixels are the first size bytes of sample, as grey levels, over and over. */
    private static Bitmap frame(byte[] sample, int size, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int grey = sample[i % size] & 0xff;
            pixels[i] = 0xff000000 | grey << 16 | grey << 8 | grey;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** A decoder that copies input to output, with buffers of size bytes. */
    private static ShadowMediaCodec.CodecConfig passThrough(int size) {
        return new ShadowMediaCodec.CodecConfig(size, size, (in, out) -> out.put(in));
    }

    /** Each sample's presentation time in microseconds: its decoding time (stts) plus its offset (ctts). */
    private static long[] times(SampleTableBox stbl, long timescale, int count) {
        long[] deltas = TimeToSampleBox.blowupTimeToSamples(stbl.getTimeToSampleBox().getEntries());
        CompositionTimeToSample ctts = stbl.getCompositionTimeToSample();
        int[] offsets = ctts == null ? new int[0]
                : CompositionTimeToSample.blowupCompositionTimes(ctts.getEntries());
        long[] times = new long[count];
        long decode = 0;
        for (int i = 0; i < count; i++) {
            // No edit list is applied: times count from a zero decode time plus the ctts offset. A
            // device's MP4 extractor shifts a track's times by its edit list.
            times[i] = (decode + (i < offsets.length ? offsets[i] : 0)) * 1000000L / timescale;
            decode += i < deltas.length ? deltas[i] : 0;
        }
        return times;
    }

    /** Which samples are sync samples: those the stss box lists, or every one without it. */
    private static boolean[] syncs(SampleTableBox stbl, int count) {
        boolean[] sync = new boolean[count];
        SyncSampleBox stss = stbl.getSyncSampleBox();
        if (stss == null) {
            Arrays.fill(sync, true);
        } else {
            for (long number : stss.getSampleNumber()) {
                sync[(int) number - 1] = true;
            }
        }
        return sync;
    }

    /** The track's samples, chunk by chunk, as its sample table places them in the file. */
    private static byte[] samples(byte[] file, SampleTableBox stbl) {
        long[] chunkOffsets = stbl.getChunkOffsetBox().getChunkOffsets();
        long[] samplesPerChunk = stbl.getSampleToChunkBox().blowup(chunkOffsets.length);
        SampleSizeBox stsz = stbl.getSampleSizeBox();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int sample = 0;
        for (int chunk = 0; chunk < chunkOffsets.length; chunk++) {
            int pos = (int) chunkOffsets[chunk];
            for (long i = 0; i < samplesPerChunk[chunk]; i++) {
                int size = (int) stsz.getSampleSizeAtIndex(sample++);
                out.write(file, pos, size);
                pos += size;
            }
        }
        return out.toByteArray();
    }
}
