/*
 * Writes small media files that tests can play: a PCM WAV whose 44-byte header is built by hand,
 * and an MP4 assembled from mp4parser boxes. The WAV and the MP4's sound track share one sine
 * writer, so every generated sound peaks at 16000. The MP4 is written in the order ftyp, moov,
 * mdat. Its chunk offsets depend on the finished sizes of ftyp and moov, so the tracks are first
 * built with placeholder offsets and get their real ones only once the moov is complete, just
 * before writing.
 */
package view;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.mp4parser.Box;
import org.mp4parser.boxes.iso14496.part12.FileTypeBox;
import org.mp4parser.boxes.iso14496.part12.HandlerBox;
import org.mp4parser.boxes.iso14496.part12.MediaBox;
import org.mp4parser.boxes.iso14496.part12.MediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.MediaInformationBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.SampleDescriptionBox;
import org.mp4parser.boxes.iso14496.part12.SampleSizeBox;
import org.mp4parser.boxes.iso14496.part12.SampleTableBox;
import org.mp4parser.boxes.iso14496.part12.SampleToChunkBox;
import org.mp4parser.boxes.iso14496.part12.SoundMediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.StaticChunkOffsetBox;
import org.mp4parser.boxes.iso14496.part12.TimeToSampleBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;
import org.mp4parser.boxes.iso14496.part12.VideoMediaHeaderBox;
import org.mp4parser.boxes.sampleentry.AbstractSampleEntry;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;

/** Small real media files for tests: a PCM WAV and an MP4 (video, or video and sound) made with the MP4 box library. */
final class MediaFiles {

    /**
     * At 25 frames a second each video sample lasts 1000 / 25 = 40 units of the 1000-a-second
     * timescale, and each frame spans exactly 44100 / 25 = 1764 PCM frames.
     */
    private static final int FPS = 25;
    /**
     * With 256 bytes a frame, the ramp term i % FRAME_BYTES runs through every byte value once per
     * frame.
     */
    private static final int FRAME_BYTES = 256;
    private static final int RATE = 44100;

    private MediaFiles() {
    }

    /** A 16-bit PCM WAV of a 440 Hz sine, with a real 44-byte header. */
    static File wav(File f, int sampleRate, int channels, double seconds) {
        // Example: 44100 Hz, 2 channels and 5 s give 220500 frames and 882000 data bytes, so an
        // 882044-byte file. The RIFF size field is the file size less its first 8 bytes, hence 36
        // + dataSize.
        int frames = (int) Math.round(sampleRate * seconds);
        int dataSize = frames * channels * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields in order: a fmt chunk of 16 bytes, format 1 (PCM), the channel count, the
        // rate, bytes a second (176400 for 44100 Hz stereo), bytes a frame (4) and 16 bits a
        // sample. Every multi-byte value is little-endian, as set on the buffer.
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) channels).putInt(sampleRate).putInt(sampleRate * channels * 2)
                .putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        // The header filled exactly 44 bytes, so the samples fill the rest and array() holds the
        // whole file.
        sine(b, sampleRate, channels, frames);
        write(f, b.array());
        return f;
    }

    /** Puts frames of a 440 Hz sine, 16-bit little-endian, the same in every channel. */
    private static void sine(ByteBuffer b, int sampleRate, int channels, int frames) {
        for (int i = 0; i < frames; i++) {
            // The scale of 16000 keeps every sample within a short, from -16000 to 16000. The same
            // value goes to each channel, so all channels are identical.
            short s = (short) (Math.sin(2 * Math.PI * 440 * i / sampleRate) * 16000);
            for (int c = 0; c < channels; c++) {
                b.putShort(s);
            }
        }
    }

    /**
     * An MP4 with one avc1 video track of width x height at 25 frames a second; its frames are
     * FRAME_BYTES filler bytes each (not decodable pictures: a ramp 0..255 shifted by the frame's
     * number), all in one chunk of the mdat.
     */
    static File mp4(File f, int width, int height, double seconds) {
        return mp4(f, width, height, seconds, false);
    }

    /**
     * The MP4 above, with sound: a second track (id 2) of raw 16-bit little-endian stereo PCM at
     * 44100 Hz ("sowt"), a 440 Hz sine as long as the video's frames, one PCM frame (4 bytes) a
     * sample, all in one chunk after the video bytes in the mdat.
     */
    static File mp4(File f, int width, int height, double seconds, boolean sound) {
        // There is at least one frame even for a zero or tiny length. Math.round rounds halves up,
        // so 10.5 s gives 262.5, which becomes 263 frames.
        int frames = Math.max(1, (int) Math.round(seconds * FPS));
        long duration = Math.round(seconds * 1000); // movie timescale 1000, video media timescale too

        MovieHeaderBox mvhd = new MovieHeaderBox();
        mvhd.setCreationTime(new Date());
        mvhd.setModificationTime(new Date());
        mvhd.setTimescale(1000);
        mvhd.setDuration(duration);
        // The ids in use are 1 (video) and 2 (sound), so the next free id is one past the last
        // used.
        mvhd.setNextTrackId(sound ? 3 : 2);

        VisualSampleEntry avc1 = new VisualSampleEntry(VisualSampleEntry.TYPE3);
        avc1.setDataReferenceIndex(1);
        avc1.setWidth(width);
        avc1.setHeight(height);
        avc1.setHorizresolution(72);
        avc1.setVertresolution(72);
        avc1.setFrameCount(1);
        avc1.setDepth(24);
        avc1.setCompressorname("");
        // Every video sample has the same size, so the video chunk is frames * 256 bytes.
        long[] sizes = new long[frames];
        Arrays.fill(sizes, FRAME_BYTES);
        // The box is kept here so its offset can be set once the moov's size is known; track()
        // gives it a one-entry placeholder.
        StaticChunkOffsetBox stco = new StaticChunkOffsetBox();
        TrackBox trak = track(1, duration, 1000, duration, "vide", "Video Track", new VideoMediaHeaderBox(),
                avc1, 1000 / FPS, sizes, stco);
        trak.getTrackHeaderBox().setWidth(width);
        trak.getTrackHeaderBox().setHeight(height);
        MovieBox moov = new MovieBox();
        moov.addBox(mvhd);
        moov.addBox(trak);

        // There is one PCM frame per sound sample. For example, 263 video frames give 263 * 44100
        // / 25 = 463932 samples of 4 bytes each, so the sound lasts exactly as long as the frames.
        int pcmFrames = frames * RATE / FPS;
        // This box is made even without sound, so the offset step below runs either way; it
        // reaches the file only when a sound track holds it.
        StaticChunkOffsetBox soundStco = new StaticChunkOffsetBox();
        if (sound) {
            AudioSampleEntry sowt = new AudioSampleEntry("sowt");
            sowt.setDataReferenceIndex(1);
            sowt.setChannelCount(2);
            sowt.setSampleSize(16);
            sowt.setSampleRate(RATE);
            long[] pcmSizes = new long[pcmFrames];
            Arrays.fill(pcmSizes, 4);
            // The sound media timescale is the sample rate, so each sample lasts 1 unit and the
            // media duration equals the sample count.
            TrackBox soun = track(2, duration, RATE, pcmFrames, "soun", "Sound Track", new SoundMediaHeaderBox(),
                    sowt, 1, pcmSizes, soundStco);
            soun.getTrackHeaderBox().setVolume(1);
            moov.addBox(soun);
        }
        FileTypeBox ftyp = new FileTypeBox("isom", 0, Arrays.asList("isom", "avc1"));

        // the mdat follows the moov; the video chunk starts right after the mdat header, the sound chunk after it
        stco.setChunkOffsets(new long[] {ftyp.getSize() + moov.getSize() + 8});
        soundStco.setChunkOffsets(new long[] {ftyp.getSize() + moov.getSize() + 8 + frames * FRAME_BYTES});
        ByteBuffer data = ByteBuffer.allocate(frames * FRAME_BYTES + (sound ? pcmFrames * 4 : 0))
                .order(ByteOrder.LITTLE_ENDIAN);
        // Byte j of frame k is (k + j) truncated to a byte, so each frame's bytes are shifted by
        // one from the frame before.
        for (int i = 0; i < frames * FRAME_BYTES; i++) {
            data.put((byte) (i / FRAME_BYTES + i % FRAME_BYTES));
        }
        if (sound) {
            sine(data, RATE, 2, pcmFrames);
        }
        // f must name a parent directory, which is created if it is missing.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            FileChannel ch = out.getChannel();
            // The write order must match the offsets computed above: ftyp, then moov, then the
            // mdat.
            ftyp.getBox(ch);
            moov.getBox(ch);
            ByteBuffer mdat = ByteBuffer.allocate(8 + data.capacity());
            // The mdat header is the box's total size (8 + payload) followed by its type. flip
            // sets the limit to the end, so write sends the whole box.
            mdat.putInt(8 + data.capacity()).put("mdat".getBytes(StandardCharsets.US_ASCII)).put(data.array()).flip();
            ch.write(mdat);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return f;
    }

    /**
     * A track whose samples, of the given sizes and each delta long in its media timescale, lie
     * in one chunk at the offset stco will hold; tkhd duration in the movie's 1000 a second.
     */
    private static TrackBox track(int id, long durationMs, long timescale, long mediaDuration, String handler,
            String name, Box mediaHeader, AbstractSampleEntry entry, long delta, long[] sizes,
            StaticChunkOffsetBox stco) {
        // tkhd counts in the movie's milliseconds, while mdhd below counts in the track's own
        // timescale.
        TrackHeaderBox tkhd = new TrackHeaderBox();
        tkhd.setCreationTime(new Date());
        tkhd.setModificationTime(new Date());
        tkhd.setEnabled(true);
        tkhd.setInMovie(true);
        tkhd.setTrackId(id);
        tkhd.setDuration(durationMs);

        MediaHeaderBox mdhd = new MediaHeaderBox();
        mdhd.setCreationTime(new Date());
        mdhd.setModificationTime(new Date());
        mdhd.setTimescale(timescale);
        mdhd.setDuration(mediaDuration);

        HandlerBox hdlr = new HandlerBox();
        hdlr.setHandlerType(handler);
        hdlr.setName(name);

        SampleDescriptionBox stsd = new SampleDescriptionBox();
        stsd.addBox(entry);
        TimeToSampleBox stts = new TimeToSampleBox();
        // A single stts entry, because every sample has the same delta.
        stts.setEntries(Collections.singletonList(new TimeToSampleBox.Entry(sizes.length, delta)));
        SampleToChunkBox stsc = new SampleToChunkBox();
        // A single stsc entry: from chunk 1 on, every chunk holds all the samples and uses sample
        // description 1, which leaves exactly one chunk.
        stsc.setEntries(Collections.singletonList(new SampleToChunkBox.Entry(1, sizes.length, 1)));
        SampleSizeBox stsz = new SampleSizeBox();
        stsz.setSampleSizes(sizes);
        // The placeholder gives the box its one entry before any sizes are measured; the caller
        // later replaces it with the real offset.
        stco.setChunkOffsets(new long[] {0});

        SampleTableBox stbl = new SampleTableBox();
        stbl.addBox(stsd);
        stbl.addBox(stts);
        stbl.addBox(stsc);
        stbl.addBox(stsz);
        stbl.addBox(stco);
        MediaInformationBox minf = new MediaInformationBox();
        minf.addBox(mediaHeader);
        minf.addBox(stbl);
        MediaBox mdia = new MediaBox();
        mdia.addBox(mdhd);
        mdia.addBox(hdlr);
        mdia.addBox(minf);
        TrackBox trak = new TrackBox();
        trak.addBox(tkhd);
        trak.addBox(mdia);
        return trak;
    }

    private static void write(File f, byte[] bytes) {
        // Creates any missing parent directories and overwrites an existing file.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
