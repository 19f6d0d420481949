/*
 * Runs audio playback on a background thread. Decoded chunks queued in audioChunks by the video
 * decode task are taken from the head of the list, run through the native processor and written to
 * audioTrack, which starts only after half a buffer has been queued. The loop ends when decoding
 * has finished and the queue is empty, or when the task is cancelled. After a normal end,
 * onPostExecute releases the decoder and extractors, resets the play controls and reports
 * completion. After cancellation, onCancelled releases the same resources and, for audio-only
 * playback, either restarts on a track change or marks the session cancelled.
 */
package view;

import amiTechnologies.products.amiPlayerPro.R;

import android.media.AudioTrack;
import android.os.AsyncTask;

public final class PlaybackTask extends AsyncTask<String, Integer, Integer>
{
	private AMIDesignerForVideoActivity activity;

	public PlaybackTask(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}

	private Integer runPlaybackLoop()
	{
		// bytes processed and written per buffer
		final int bufferSize = activity.frameSize * 4;

		activity.bufferedPos = 0;

		activity.firstFrame = true;
		activity.headPos = 0;
		activity.lastHeadPos = 0;

		// The decode task is started on the thread pool so that it fills audioChunks at the same
		// time as this loop drains them.
		activity.videoDecodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		while (!this.isCancelled())
		{

			// Audio flow check ....
			if (activity.decodeFinished && !(activity.audioChunks.size() > 0))
			{
				break;
			}

			// If true, go ahead and play audio
			if (activity.outputEnabled)
			{

				// While not ready or seeking, the loop idles in 5 ms steps with playbackIdle set.
				if (activity.decodeStarted && !activity.seekInProgress)
				{

					activity.playbackIdle = false;
					// play audioTrack and process audio buffers

					// native process each buffer

					if (activity.audioChunks.size() > 0)
					{
						byte[] bufferToPlay = null;

						try
						{

							// The head buffer is taken under bufferLock. If acquire is
							// interrupted, bufferToPlay stays null, this pass writes nothing and
							// no permit is given back.
							activity.chunkSemaphore.acquire();

							bufferToPlay = activity.audioChunks.get(0);
							activity.audioChunks.remove(0);
							activity.chunkSemaphore.release();

						} catch (InterruptedException Iex)
						{

						}

						if (bufferToPlay != null)
						{

							if (!activity.effectChanging)
							{
								// The same array is passed as input and output, so processing
								// happens in place. While effectChanging is set, the chunk is
								// written without processing.
								activity.nativeAudioProcessor(bufferToPlay, bufferToPlay, bufferSize);
							}

							final int written = activity.audioTrack.write(
									bufferToPlay, 0, bufferSize);

							// Failed writes are not counted toward bufferedPos, so they never
							// bring forward the start of playback.
							if (written != AudioTrack.ERROR_INVALID_OPERATION
									&& written != AudioTrack.ERROR_BAD_VALUE)
							{

								if (activity.firstFrame)
								{

									activity.bufferedPos = activity.bufferedPos
											+ bufferSize;

									// With a halfBufferSize of 16384 and chunks of 4096 bytes,
									// play() is called after the fourth successful write.
									if (activity.bufferedPos >= activity.halfBufferSize)
									{

										activity.audioTrack.play();

										activity.firstFrame = false;

									}
								}
							}

						}

					} else
					{
						// wait for 2ms
						try
						{
							// An interrupt here is ignored and the loop goes on. An interrupt
							// during the 5 ms idle sleeps instead cancels the task.
							Thread.sleep(2);
						} catch (InterruptedException e2)
						{

						}
					}

				}
				else
				{
					activity.playbackIdle = true;
					try
					{
						Thread.sleep(5);
					} catch (InterruptedException e1)
					{
						// cancel(true) sets isCancelled, so the while condition ends the loop on
						// its next check.
						cancel(true);
					}
				}
			}
			else
			{
				activity.playbackIdle = true;
				try
				{
					Thread.sleep(5);
				} catch (InterruptedException e1)
				{
					cancel(true);
				}
			}

		}// while ends
		activity.playbackIdle = true;
		return null;
	}

	@Override
	protected Integer doInBackground(String... params)
	{
		return runPlaybackLoop();
	}

	@Override
	protected final void onCancelled()
	{
		super.onCancelled();
		// onCancelled replaces onPostExecute when the task is cancelled, so it must release the
		// same track, decoder and extractors.
		if (activity.audioTrack != null)
		{
			activity.audioTrack.stop();
		}
		// stop players and release them, if any
		if (activity.audioDecoder != null)
		{
			activity.audioDecoder.stop();
			activity.audioDecoder.release();
			activity.audioExtractor.release();
			activity.secondaryExtractor.release();

			activity.audioDecoder = null;
			activity.audioExtractor = null;
			activity.secondaryExtractor = null;
		}

		if (activity.videoExtractor != null)
		{
			// The video decode task is cancelled only if it is still running. When there is no
			// video extractor, seekInProgress is cleared here instead.
			if (activity.videoDecodeTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				activity.videoDecodeTask.cancel(true);
			}
		} else
		{
			activity.seekInProgress = false;
		}

		if (activity.trackChanging && activity.onlyAudio)
		{
			activity.playing = false;
			activity.resetPaused(false);
			activity.resetTrackChanging(false);
			// A pending restartAtStart becomes autoPlayNext before togglePlayPause starts the next
			// track.
			if (activity.restartAtStart)
			{
				activity.autoPlayNext = true;
				activity.restartAtStart = false;
			}
			activity.togglePlayPause();
		}
		else if (activity.onlyAudio)
		{
			activity.cancelled = true;
		}
	}

	@Override
	protected final void onPostExecute(Integer result)
	{
		super.onPostExecute(result);

		if (activity.audioTrack != null)
		{
			activity.audioTrack.stop();
		}

		if (activity.audioDecoder != null)
		{
			activity.audioDecoder.stop();
			activity.audioDecoder.release();
			activity.audioExtractor.release();
			activity.secondaryExtractor.release();

			activity.audioDecoder = null;
			activity.audioExtractor = null;
			activity.secondaryExtractor = null;
		}

		activity.playPauseButton
				.setBackgroundResource(R.drawable.btn_play_state);
		activity.dockedPlayImage.setImageResource(R.drawable.playgray);

		activity.playbackState.setPlaying(false);
		activity.albumAdapter.notifyDataSetChanged();

		if (activity.onlyAudio)
		{

			activity.playing = false;
			activity.resetPaused(false);

			if (!activity.activityPaused)
			{
				activity.seekBar.setProgress(activity.durationSec);
			}
		}

		// decodeFinished is reset so that the next session's loop does not end as soon as it
		// starts.
		activity.decodeFinished = false;

		if (activity.onlyAudio)
		{
			activity.onPlaybackCompleted(activity.playOrder);
			activity.previousButton.setEnabled(true);
			activity.nextButton.setEnabled(true);
			activity.seekInProgress = false;
		}
	}

}
