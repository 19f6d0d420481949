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
import org.mp4parser.boxes.iso14496.part12.StaticChunkOffsetBox;
import org.mp4parser.boxes.iso14496.part12.TimeToSampleBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;
import org.mp4parser.boxes.iso14496.part12.VideoMediaHeaderBox;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;

/** Small real media files for tests: a PCM WAV and a one-track MP4 made with the MP4 box library. */
final class MediaFiles {

    private static final int FPS = 25;
    private static final int FRAME_BYTES = 256;

    private MediaFiles() {
    }

    /** A 16-bit PCM WAV of a 440 Hz sine, with a real 44-byte header. */
    static File wav(File f, int sampleRate, int channels, double seconds) {
        int frames = (int) Math.round(sampleRate * seconds);
        int dataSize = frames * channels * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) channels).putInt(sampleRate).putInt(sampleRate * channels * 2)
                .putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        for (int i = 0; i < frames; i++) {
            short s = (short) (Math.sin(2 * Math.PI * 440 * i / sampleRate) * 16000);
            for (int c = 0; c < channels; c++) {
                b.putShort(s);
            }
        }
        write(f, b.array());
        return f;
    }

    /**
     * An MP4 with one avc1 video track of width x height at 25 frames a second; its frames are
     * FRAME_BYTES filler bytes each (not decodable pictures), all in one chunk of the mdat.
     */
    static File mp4(File f, int width, int height, double seconds) {
        int frames = Math.max(1, (int) Math.round(seconds * FPS));
        long duration = Math.round(seconds * 1000); // movie and media timescale 1000

        MovieHeaderBox mvhd = new MovieHeaderBox();
        mvhd.setCreationTime(new Date());
        mvhd.setModificationTime(new Date());
        mvhd.setTimescale(1000);
        mvhd.setDuration(duration);
        mvhd.setNextTrackId(2);

        TrackHeaderBox tkhd = new TrackHeaderBox();
        tkhd.setCreationTime(new Date());
        tkhd.setModificationTime(new Date());
        tkhd.setEnabled(true);
        tkhd.setInMovie(true);
        tkhd.setTrackId(1);
        tkhd.setDuration(duration);
        tkhd.setWidth(width);
        tkhd.setHeight(height);

        MediaHeaderBox mdhd = new MediaHeaderBox();
        mdhd.setCreationTime(new Date());
        mdhd.setModificationTime(new Date());
        mdhd.setTimescale(1000);
        mdhd.setDuration(duration);

        HandlerBox hdlr = new HandlerBox();
        hdlr.setHandlerType("vide");
        hdlr.setName("Video Track");

        VisualSampleEntry avc1 = new VisualSampleEntry(VisualSampleEntry.TYPE3);
        avc1.setDataReferenceIndex(1);
        avc1.setWidth(width);
        avc1.setHeight(height);
        avc1.setHorizresolution(72);
        avc1.setVertresolution(72);
        avc1.setFrameCount(1);
        avc1.setDepth(24);
        avc1.setCompressorname("");
        SampleDescriptionBox stsd = new SampleDescriptionBox();
        stsd.addBox(avc1);

        TimeToSampleBox stts = new TimeToSampleBox();
        stts.setEntries(Collections.singletonList(new TimeToSampleBox.Entry(frames, 1000 / FPS)));
        SampleToChunkBox stsc = new SampleToChunkBox();
        stsc.setEntries(Collections.singletonList(new SampleToChunkBox.Entry(1, frames, 1)));
        SampleSizeBox stsz = new SampleSizeBox();
        long[] sizes = new long[frames];
        Arrays.fill(sizes, FRAME_BYTES);
        stsz.setSampleSizes(sizes);
        StaticChunkOffsetBox stco = new StaticChunkOffsetBox();
        stco.setChunkOffsets(new long[] {0});

        SampleTableBox stbl = new SampleTableBox();
        stbl.addBox(stsd);
        stbl.addBox(stts);
        stbl.addBox(stsc);
        stbl.addBox(stsz);
        stbl.addBox(stco);
        MediaInformationBox minf = new MediaInformationBox();
        minf.addBox(new VideoMediaHeaderBox());
        minf.addBox(stbl);
        MediaBox mdia = new MediaBox();
        mdia.addBox(mdhd);
        mdia.addBox(hdlr);
        mdia.addBox(minf);
        TrackBox trak = new TrackBox();
        trak.addBox(tkhd);
        trak.addBox(mdia);
        MovieBox moov = new MovieBox();
        moov.addBox(mvhd);
        moov.addBox(trak);
        FileTypeBox ftyp = new FileTypeBox("isom", 0, Arrays.asList("isom", "avc1"));

        // the mdat follows the moov; its one chunk starts right after the mdat header
        stco.setChunkOffsets(new long[] {ftyp.getSize() + moov.getSize() + 8});
        byte[] data = new byte[frames * FRAME_BYTES];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i / FRAME_BYTES);
        }
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            FileChannel ch = out.getChannel();
            ftyp.getBox(ch);
            moov.getBox(ch);
            ByteBuffer mdat = ByteBuffer.allocate(8 + data.length);
            mdat.putInt(8 + data.length).put("mdat".getBytes(StandardCharsets.US_ASCII)).put(data).flip();
            ch.write(mdat);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return f;
    }

    private static void write(File f, byte[] bytes) {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
