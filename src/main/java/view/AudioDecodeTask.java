/*
 * Decodes the audio track of the activity's current file on a background thread with
 * MediaExtractor and MediaCodec, and repacks the decoded 16-bit PCM into buffers of exactly
 * frameSize*4 bytes handed to the activity through queueAudioChunk. decodeAudio sets up two
 * extractors on the same path, selects the first audio track on both, then configures and starts a
 * decoder. It seeks to activity.seekPosition and starts the activity's playbackTask before
 * entering the loop. All shared state lives on the activity: playing and paused gate the loop,
 * audioSeekPos requests seeks, and audioDecodeIdle and decodeFinished report back. Status strings
 * go to onPostExecute, and progress codes to onProgressUpdate on the UI thread.
 */
package view;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.AsyncTask;

import java.nio.ByteBuffer;

/**
 * Decodes the audio track of the selected media file in a background thread.
 * The decoded byte[] arrays are handed to the activity in buffers of fixed size.
 */
final class AudioDecodeTask extends AsyncTask
{
    /**
     * Every field this task reads or writes belongs to this activity; the task keeps no decoding
     * state of its own beyond the locals in decodeAudio.
     */
    private AMIDesignerForVideoActivity activity;

	AudioDecodeTask(AMIDesignerForVideoActivity activity)
	{
	    this.activity = activity;
	}
	/**
	 * Runs the decoding loop.
	 * @return a status message telling why decoding ended
	 */
	private String decodeAudio()
	{
        // Both extractors open the same path, select the same track and seek together, but only
        // audioExtractor is read by the decoding loop in this method.
        activity.audioExtractor = new MediaExtractor();
        activity.secondaryExtractor = new MediaExtractor();

		try {
			// Each setup failure path releases and nulls both extractors and clears playbackTask
			// before returning, so the activity is not left holding half-initialised objects.
			activity.audioExtractor.setDataSource(activity.currentPath);
		} catch (Exception e) {
		    // On any setup failure both extractors are released and nulled and the render task
		    // dropped before returning a status string.
		    activity.audioExtractor.release();
		    activity.secondaryExtractor.release();
		    activity.audioExtractor = null;
		    activity.secondaryExtractor = null;
		    activity.dismissLoading();
			activity.playbackTask = null;

            return "Audio Data Extractor Failed!";
		}

		try {
		    activity.secondaryExtractor.setDataSource(activity.currentPath);
		} catch (Exception e) {
		    activity.audioExtractor.release();
		    activity.secondaryExtractor.release();
		    activity.audioExtractor = null;
		    activity.secondaryExtractor = null;
		    activity.dismissLoading();
			activity.playbackTask = null;

            return "Audio Data Extractor Failed!";
		}

		// get audio track
        for (int i = 0; i < activity.audioExtractor.getTrackCount(); i++) {
			// onlyAudio becomes true if any audio track exists; the next loop resets it to false
			// when a video track exists too, so it ends true only for files with audio and no
			// video.
			if (activity.audioExtractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
			    activity.onlyAudio = true;
				break;
			}
		}

		// get video track
        for (int i = 0; i < activity.audioExtractor.getTrackCount(); i++) {
			if (activity.audioExtractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("video/")) {
			    activity.onlyAudio = false;
				break;
			}
		}

		// init track
		int inputChunk = 0;
        // Stereo is assumed until INFO_OUTPUT_FORMAT_CHANGED reports the decoder's real channel
        // count, which then decides whether mono samples are duplicated.
        int channelCount = 2;
        for (int i = 0; i < activity.audioExtractor.getTrackCount(); i++) {
		    MediaFormat format = activity.audioExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (!mime.startsWith("audio/")) {
                continue;
            }
            // Selecting the track on both extractors keeps them in step, so a later seek affects
            // the same stream in each.
            activity.audioExtractor.selectTrack(i);
            activity.secondaryExtractor.selectTrack(i);

            try {
                activity.audioDecoder = MediaCodec.createDecoderByType(mime);
			} catch (Exception e) {

			    activity.audioExtractor.release();
			    activity.secondaryExtractor.release();
			    activity.audioExtractor = null;
                activity.secondaryExtractor = null;
			    activity.audioDecodeIdle = true;
			    activity.dismissLoading();
				activity.playbackTask = null;
				return "invalid mime type";
			}
		    // configure gets no surface, no crypto and flags 0, which sets the codec up as a
		    // decoder producing raw PCM into its own output buffers.
		    if(activity.audioDecoder != null) {
                try {
                    activity.audioDecoder.configure(format,null,null,0);
                } catch (Exception e) {
                    activity.audioDecoder = null;
                    activity.audioExtractor.release();
                    activity.secondaryExtractor.release();
                    activity.audioExtractor = null;
                    activity.secondaryExtractor = null;
                    activity.audioDecodeIdle = true;
                    activity.dismissLoading();
                    activity.playbackTask = null;
                    return "decoder config failed";
                }
		    }
		    // The loop stops after the first audio track, so later audio tracks are never decoded.
		    break;
		}

		// if codec is null just return
		if (activity.audioDecoder == null) {
		    // Reached when no decoder is set, which is the case for a file with no audio track.
		    // Instead of playbackTask, the activity's videoDecodeTask is started so the video
		    // still plays, and the returned status is not one that onPostExecute acts on.
		    activity.audioExtractor.release();
            activity.secondaryExtractor.release();
		    activity.audioExtractor = null;
            activity.secondaryExtractor = null;
		    activity.audioDecodeIdle = true;

			activity.playbackTask = null;
			activity.videoDecodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			activity.dismissLoading();
			return "decoder is null";
		}
	
		// The codec must be started before its buffer arrays are fetched; the arrays are then
		// indexed by the indices that dequeueInputBuffer and dequeueOutputBuffer return.
		activity.audioDecoder.start();

		ByteBuffer[] codecInputBuffers = activity.audioDecoder.getInputBuffers();
		ByteBuffer[] codecOutputBuffers = activity.audioDecoder.getOutputBuffers();
		// start decoding
		MediaCodec.BufferInfo outBuffInfo = new MediaCodec.BufferInfo();
		boolean isAudioExtractorEOS = false;
		int presentAudioPlayingAt = 0;
		int previousProgress = 0;
        // residual holds decoded bytes that did not fill a whole output buffer; they are prepended
        // to the next chunk so every queued buffer is exactly frameSize*4 bytes.
        byte[] residual = new byte[activity.frameBufferSize];
        int residualBytes = 0;

		// both extractors seek to the start position
		activity.audioExtractor.seekTo(activity.seekPosition, MediaExtractor.SEEK_TO_NEXT_SYNC);
		activity.secondaryExtractor.seekTo(activity.seekPosition, MediaExtractor.SEEK_TO_NEXT_SYNC);
		activity.playbackStartPos = activity.seekPosition; // remember where extraction started
		activity.audioPosition = activity.playbackStartPos; // the sound's clock starts there too
		// Only for audio-only files is the consumed seekPosition cleared and the loading dialog
		// dismissed at this point.
		if(activity.onlyAudio) {
            activity.seekPosition = 0;
            activity.dismissLoading();
        }
		// decodeFinished is cleared before playbackTask starts and is set again only after the
		// loop exits.
		activity.decodeFinished = false;
		// start
		activity.playbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		/**
		 * Decoding loop start
		 */
		while (!isCancelled()) {
			// isCancelled() lets the loop stop when the task gets cancelled
			if (activity.playing == false || activity.paused) {
                // While stopped or paused, the task sleeps in 5 ms steps and reports itself idle,
                // leaving the codec and extractors untouched.
                activity.audioDecodeIdle = true; // we do a sleep here to
				// save device battery power
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
				}
				continue;
			}
			activity.audioDecodeIdle = false;
			// if end of the stream reached then stop writing samples to
			// decoder
            if(!isAudioExtractorEOS) {
				// getting the index of a codec input buffer
				inputChunk = - 1;
				
				try {
					// The timeout is 10000 µs (10 ms). On an exception cancel(true) marks the task
					// cancelled, the rest of this pass runs with inputChunk still -1, and the
					// while condition ends the loop.
					inputChunk = activity.audioDecoder.dequeueInputBuffer(10000);
				} catch (Exception e) {
				    cancel(true);
				}
				
				if (inputChunk >= 0) {
					// get samples from audio extractor
					ByteBuffer buffer = codecInputBuffers[inputChunk];
					// reads a whole frame from track
					int bufferSize = -1;
					
					try {
						// readSampleData returns a negative size past the last sample. An empty
						// buffer flagged END_OF_STREAM is then queued, and isAudioExtractorEOS
						// stops further input until a seek clears it.
						bufferSize = activity.audioExtractor.readSampleData(buffer, 0);
					} catch (Exception e) {
					    cancel(true);
					}
					if (bufferSize < 0) {
						// signal end of stream to the decoder
						activity.audioDecoder.queueInputBuffer(inputChunk, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						isAudioExtractorEOS = true;
					} else
					{
					    try {
                            // The sample's timestamp is passed along so the decoder's output
                            // carries presentation times; advance moves the extractor to the next
                            // sample only after the current one is queued.
                            activity.audioDecoder.queueInputBuffer(inputChunk, 0, bufferSize, activity.audioExtractor
                                .getSampleTime(), 0);
                            activity.audioExtractor.advance();
                        } catch (Exception e) {
                            cancel(true);
                        }

					}
				}
			}
			// Check if the output buffers are available before attempting getting
			// a Buffer index
			int res=-1;

            try {
                // res stays -1 if this call throws, and -1 is the value of INFO_TRY_AGAIN_LATER,
                // so the switch does nothing on that pass.
                res = activity.audioDecoder.dequeueOutputBuffer(outBuffInfo, 500);
            } catch (Exception e) {
                cancel(true);
            }

            // Negative results are MediaCodec status codes; any other value is the index of an
            // output buffer holding decoded data.
            switch(res) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    // After this signal the old array is stale, so later indices must be looked up
                    // in the refreshed one.
                    codecOutputBuffers = activity.audioDecoder.getOutputBuffers();
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    MediaFormat format = activity.audioDecoder.getOutputFormat();
                    int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    // channelCount stays at this value for every following chunk until the format
                    // changes again.
                    channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    
                    // The AudioTrack is set to the decoded sample rate so playback speed matches
                    // the source.
                    activity.audioTrack.setPlaybackRate(sampleRate);
                    if (activity.decodeSampleRate != sampleRate) {
                        activity.decodeSampleRate = sampleRate;
                        // Progress code -1 makes onProgressUpdate reapply the selected effect, and
                        // only when the rate really differs from the previous one.
                        publishProgress(-1);
                    }
                    
                    // Microseconds per frame: at 44100 Hz this is 1000000/44100 ≈ 22.68 µs.
                    activity.microsPerFrame =  1000000.0f/activity.decodeSampleRate;    // in MICRO_SECOND
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    break;
                default:
                    ByteBuffer outBuffer = codecOutputBuffers[res];
                    // The whole decoded payload is copied into a fresh array so the codec's buffer
                    // can be handed back independently of how the bytes are repacked.
                    byte[] chunk = new byte[outBuffInfo.size]; // BufferInfo constant for
                    // size in bytes
                    outBuffer.get(chunk); // Read the buffer all at once
                    outBuffer.clear(); // clear the buffer before the codec reuses it

                    // A nonzero value requests a seek, so a request for exactly 0 us cannot be
                    // told apart from no request. The decoded chunk is discarded. The output
                    // buffer is released before flush() because flush invalidates held indices.
                    // The residual is dropped so audio from before the seek is not spliced onto
                    // audio after it. flush() also drops an end of stream already queued, so input
                    // is fed again from the new position.
                    if (activity.audioSeekPos != 0) {
                        activity.audioDecoder.releaseOutputBuffer(res, true);

                        activity.audioExtractor.seekTo(activity.audioSeekPos, MediaExtractor.SEEK_TO_NEXT_SYNC);
                        activity.audioSeekPos = 0;
                        residualBytes = 0;  // reset residual byte

                        activity.audioDecoder.flush();
                        isAudioExtractorEOS = false;
                        if (activity.onlyAudio) {
                            // Code -2 re-enables the seek bar. The break leaves the switch and
                            // skips the common buffer release and progress reporting below, since
                            // the buffer was already released before the flush.
                            publishProgress(-2);
                            break;
                        }
                    } else {
                        if (activity.onlyAudio) {
                            // For audio-only files the audio clock follows the presentation time
                            // of each decoded buffer.
                            activity.audioPosition = outBuffInfo.presentationTimeUs;
                        }

                        if (chunk.length > 0) {
                        int chunkLen = chunk.length;
                        // Each output buffer is frameSize stereo frames of 2 bytes per channel, so
                        // frameSize*4 bytes; for example frameSize 1024 gives 4096 bytes.
                        int audioBufferSize = activity.frameSize << 2;

                        // mono: duplicate every 16-bit sample into both channels
                        if (channelCount < 2) {
                            // Each 2-byte sample is written twice, as left and right, so a mono
                            // chunk of 2048 bytes becomes 4096 bytes of interleaved stereo.
                            byte[] audioBuf = new byte[chunk.length << 1];
                            int ii = 0;
                            for (int j = 0; j < chunk.length; j += 2) {

                                audioBuf[ii] = chunk[j];
                                audioBuf[ii + 1] = chunk[j + 1];
                                audioBuf[ii + 2] = chunk[j];
                                audioBuf[ii + 3] = chunk[j + 1];
                                ii += 4;
                            }
                            chunk = audioBuf;
                            chunkLen = chunk.length;
                        }
                        // Three cases follow: the chunk is exactly one buffer long, longer, or
                        // shorter. In each case residual bytes go first so byte order across
                        // chunks is kept.
                        if (chunkLen == audioBufferSize) {
                            byte[] audioBuf = new byte[activity.frameSize << 2];
                            if (residualBytes > 0) {
                                for (int jj = 0; jj < residualBytes; jj++) {
                                    audioBuf[jj] = residual[jj];
                                }
                            }

                            // The buffer takes the residual plus the first size-minus-residual
                            // bytes of the chunk, and the chunk's tail becomes the new residual.
                            // With size 4096 and residual 100, 3996 chunk bytes are used and 100
                            // remain, so residualBytes keeps its value.
                            int idx = residualBytes;
                            for (int j = 0; j < audioBufferSize - residualBytes; j++, idx++) {
                                audioBuf[idx] = chunk[j];
                            }

                            // If the activity refuses the buffer, the output buffer is released
                            // and the switch is left. This skips the common release below, and the
                            // residual is not updated.
                            if (!activity.queueAudioChunk(audioBuf)) {
                                activity.audioDecoder.releaseOutputBuffer(res, true);
                                break;
                            }

                            for (int j = 0; j < chunkLen - (audioBufferSize - residualBytes); j++) {
                                residual[j] = chunk[audioBufferSize - residualBytes + j];
                            }
                            residualBytes = chunkLen - (audioBufferSize - residualBytes);

                        } else if (chunkLen > audioBufferSize) {
                            // The first buffer is the residual plus the start of the chunk, then
                            // whole buffers are cut while more than one buffer's worth remains,
                            // and the rest is kept. With size 4096, residual 100 and chunk 10000:
                            // 3996 bytes complete the first buffer, one more buffer of 4096 is
                            // cut, and 1908 bytes are kept.
                            byte[] audioBuf = new byte[activity.frameSize << 2];
                            if (residualBytes > 0) {
                                for (int jj = 0; jj < residualBytes; jj++) {
                                    audioBuf[jj] = residual[jj];
                                }
                            }

                            // bytes of this chunk that complete the first buffer
                            int idx = audioBufferSize - residualBytes;
                            for (int j = 0; j < idx; j++) {
                                audioBuf[j + residualBytes] = chunk[j];
                            }
                            residualBytes = 0;

                            if (!activity.queueAudioChunk(audioBuf)) {
                                activity.audioDecoder.releaseOutputBuffer(res, true);
                                break;
                            }

                            residualBytes = chunkLen - idx;

                            // The strict > keeps a remainder of exactly one buffer size as
                            // residual rather than queuing it now.
                            while (residualBytes > audioBufferSize) {
                                audioBuf = new byte[activity.frameSize << 2];
                                for (int j=0; j<audioBufferSize; j++) {
                                    audioBuf[j] = chunk[j + idx];
                                }
                                // A refusal here only leaves the while loop; the bytes from idx
                                // onward are still saved as residual below.
                                if(!activity.queueAudioChunk(audioBuf)) {
                                    break;
                                }
                                residualBytes -= audioBufferSize;
                                idx += audioBufferSize;
                            }

                            for (int j = 0; j < residualBytes; j++) {
                                residual[j] = chunk[j + idx];
                            }

                        } else { // chunkLen < audioBufferSize
                            byte[] audioBuf = new byte[activity.frameSize << 2];
                            // If the chunk and residual together make exactly one buffer, it is
                            // queued and nothing is kept. If they exceed it, one buffer is queued
                            // and the overflow kept: residual 3000 plus chunk 2000 with size 4096
                            // queues 3000+1096 and keeps 904. Otherwise the chunk is only appended
                            // to the residual.
                            if ((chunkLen+residualBytes) == audioBufferSize) {
                                int idx = 0;
                                for (int j = 0; j < residualBytes; j++, idx++) {
                                    audioBuf[idx] = residual[j];
                                }
                                residualBytes = 0;
                                for (int j = 0; j < chunkLen; j++, idx++) {
                                    audioBuf[idx] = chunk[j];
                                }

                                if (!activity.queueAudioChunk(audioBuf)) {
                                    activity.audioDecoder.releaseOutputBuffer(res, true);
                                    break;
                                }

                            } else if ((chunkLen+residualBytes) > audioBufferSize) {
                                int idx = 0;
                                for (int j = 0; j < residualBytes; j++, idx++) {
                                    audioBuf[idx] = residual[j];
                                }
                                for (int j = 0; j < (audioBufferSize - residualBytes);
                                     j++, idx++) {
                                    audioBuf[idx] = chunk[j];
                                }

                                if (!activity.queueAudioChunk(audioBuf)) {
                                    activity.audioDecoder.releaseOutputBuffer(res, true);
                                    break;
                                }

                                for (int j = 0; j < chunkLen-(audioBufferSize-residualBytes);
                                     j++) {
                                    residual[j] = chunk[(audioBufferSize - residualBytes) +
                                            j];
                                }
                                residualBytes = chunkLen - (audioBufferSize - residualBytes);

                            } else { // (chunkLen + residualBytes) < audioBufferSize
                                // save residual data
                                for (int j = 0; j < chunkLen; j++) {
                                    // Appending stays within residual because in this branch
                                    // residualBytes+chunkLen is below one buffer size.
                                    residual[residualBytes + j] = chunk[j];
                                }
                                residualBytes += chunkLen;
                            }

                        }
                        }
                        // Release the buffer so MediaCodec can use it again.
                        try {
                            // This release is shared by all paths that queued their data; refusal
                            // paths have already released and left the switch.
                            activity.audioDecoder.releaseOutputBuffer(res, true);

                        } catch (Exception e) {
                            cancel(true);
                        }

                        // When auto-play-next is set for an audio-only file, output is muted and
                        // progress 0 is posted, and onProgressUpdate then pauses and shows the
                        // end-of-file panel.
                        if (activity.autoPlayNext && activity.onlyAudio) {
                            activity.muteOutput();
                            publishProgress(0);
                        }

                        if (activity.onlyAudio) {
                            long duration = activity.durationMs;
                            // The position in ms is scaled to the seek bar's seconds range:
                            // 30000000 µs is 30000 ms, and with durationMs 120000 and durationSec
                            // 120 the result is 0.25*120 = 30.
                            presentAudioPlayingAt = (int)((float)(outBuffInfo.presentationTimeUs / 1000) / duration * activity.durationSec);

                            // Publishing only on change limits UI updates to one per step of the
                            // computed position.
                            if (previousProgress != presentAudioPlayingAt) {
                                publishProgress(presentAudioPlayingAt);
                                previousProgress = presentAudioPlayingAt;
                            }
                        }
                    }
            }

            // end of stream reached, stop decoding
			if ((outBuffInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				// outBuffInfo keeps the flags of the last dequeued output buffer. The decoder sets
				// END_OF_STREAM after draining the input queued with that flag, which ends
				// decoding.
				break;
			}
		}

        // end of audio extraction
		activity.decodeFinished = true;
		activity.audioDecodeIdle = true;
		// This exact text is what onPostExecute compares against to mark the track finished, so
		// both literals must be changed together.
		return "decoder is going to stop and release, extractor release";
	}


    @Override
	protected final Object doInBackground(Object[] params) {
		// The returned status string reaches onPostExecute, or onCancelled if the task was
		// cancelled.
		return decodeAudio();
	}

	@Override
	protected final void onCancelled(Object result) {
		super.onCancelled((String) result);
        // AsyncTask calls onCancelled instead of onPostExecute, so status strings are not handled
        // after a cancel. The playback task, if any, is stopped with this one; without one (a file
        // without sound) the video task it started is, so a track change still restarts.
        if (activity.playbackTask != null) {
            activity.playbackTask.cancel(true);
        } else if (activity.videoDecodeTask != null) {
            activity.videoDecodeTask.cancel(true);
        }
	}

	@Override
	protected final void onPostExecute(Object result) {
		String str = (String) result;
		super.onPostExecute(str);
		// compareTo returning 0 means the strings are equal. The normal end marks the track
		// finished and disables the seek bar, the two codec failures show a warning, and every
		// other status is ignored.
		if (str.compareTo("decoder is going to stop and release, extractor release") == 0) {
		    activity.trackFinished = true;
		    activity.seekBar.setEnabled(false);
		}

        else if (str.compareTo("invalid mime type") == 0 || str.compareTo("decoder config failed") == 0) {
            activity.showMessage("Warning!", "Decoder is not supported for the selected file type");
        }
	}

	@Override
	protected final void onProgressUpdate(Object[] percentagePlayed) {
		// Progress arrives as a single Integer: -2 means seek done, -1 means sample rate changed,
		// and any other value is a position in seek-bar units.
		Integer[] progress = new Integer[]{(Integer) percentagePlayed[0]};
		super.onProgressUpdate(new Integer[]{progress[0]});
		if (progress[0] == -2) { // audio - seek done
			if (!activity.seekBar.isEnabled()) {
                activity.seekBar.setEnabled(true);
			}

		} else if (progress[0] == -1) { // audio - sample rate changed
		    activity.reapplySelectedEffect();

		} else {
            // autoPlayNext is cleared first so the end-of-file handling runs only once, even
            // though further progress values keep arriving.
            if(activity.autoPlayNext && activity.onlyAudio ) {
                activity.autoPlayNext = false;
                activity.togglePlayPause();
                activity.showFileEndPanel();
                activity.seekBar.setEnabled(false);
                activity.playPauseButton.setEnabled(true);
			}
            // While the user is dragging the seek bar, decoder progress does not move it.
            if(!activity.seekInProgress) {
            	activity.seekBar.setProgress((int) progress[0]);
			}
		}
	}
}
