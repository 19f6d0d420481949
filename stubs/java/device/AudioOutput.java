/*
 * Host stand-in for the device's audio output hardware behind android.media.AudioTrack. It is a
 * device part, not the app's. Robolectric's AudioTrack takes every buffer at once and reports
 * everything written as already played; a device plays at the track's sample rate. This shadow
 * keeps Robolectric's (its data listeners still see every buffer) and adds the clock: once
 * started, the playback head moves at the playback rate up to what was written, it stops moving
 * while paused, a stop lets what was written drain, and a write waits while the track's buffer
 * is full, as a blocking write on a device does.
 */
package device;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/** An AudioTrack that plays in real time. */
@Implements(AudioTrack.class)
public class AudioOutput extends ShadowAudioTrack {

    @RealObject private AudioTrack track;

    /** Frames written since the last flush. */
    private long writtenFrames;
    /** Frames the head had reached when it last stopped moving. */
    private long headFrames;
    /** When the head started moving, or -1 while it stands still. */
    private long startNanos = -1;
    /** Frames a second, as set by setPlaybackRate; 0 means the track's sample rate. */
    private int rate;

    private int frameBytes() {
        // Frame size assumes two bytes a sample whatever the encoding, where AudioTrack sizes
        // frames by its encoding, as for 8-bit or float PCM.
        return track.getChannelCount() * 2;
    }

    private synchronized long head() {
        long frames = headFrames;
        if (startNanos >= 0) {
            int framesPerSecond = rate > 0 ? rate : track.getSampleRate();
            frames += (System.nanoTime() - startNanos) * framesPerSecond / 1_000_000_000L;
        }
        return Math.min(frames, writtenFrames);
    }

    private synchronized void freeze(long frames) {
        headFrames = frames;
        startNanos = -1;
    }

    @Implementation
    protected void native_start() {
        synchronized (this) {
            if (startNanos < 0) {
                startNanos = System.nanoTime();
            }
        }
    }

    @Implementation
    protected void native_pause() {
        freeze(head());
    }

    @Implementation
    protected void native_stop() {
        // The head jumps to everything written at once, where a device track keeps playing it out
        // at its rate.
        freeze(writtenFrames);
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        synchronized (this) {
            writtenFrames = 0;
            headFrames = 0;
            if (startNanos >= 0) {
                startNanos = System.nanoTime();
            }
        }
    }

    @Implementation
    protected synchronized int native_set_playback_rate(int sampleRate) {
        boolean moving = startNanos >= 0;
        headFrames = head();
        rate = sampleRate;
        startNanos = moving ? System.nanoTime() : -1;
        return AudioTrack.SUCCESS;
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        return (int) head();
    }

    @Implementation
    @Override
    protected int native_write_byte(byte[] data, int offset, int size, int format, boolean blocking) {
        // A non-blocking write also waits here, unlike AudioTrack, which then returns at once with
        // only what fits.
        long capacity = track.getBufferSizeInFrames();
        // A full buffer empties only while the track plays. A track that does not play takes the
        // write at once: the app fills it before it starts it.
        while (writtenFrames - head() + size / frameBytes() > capacity) {
            boolean moving;
            synchronized (this) {
                moving = startNanos >= 0;
            }
            if (!moving) {
                break;
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                return 0;
            }
        }
        int written = super.native_write_byte(data, offset, size, format, blocking);
        synchronized (this) {
            writtenFrames += written / frameBytes();
        }
        return written;
    }
}
