/*
 * Background thread that restarts playback for the activity's current path. It first polls the old
 * tasks every 100 ms, cancelling them in turn until the task it waits on is neither pending nor
 * running. It then clears the old task fields, unmutes output and builds a new decode, playback
 * and video task trio. Only the decoder is executed, and the flags set afterwards tell the rest of
 * the activity that a file is under way.
 */
package view;

import android.os.AsyncTask;

/**
 * Waits for the current tasks to wind down, then creates a fresh decode, playback and video set
 * for currentFilePath.
 */
final class PlaybackStarterThread extends Thread
{
	private AMIDesignerForVideoActivity activity;
	
	public PlaybackStarterThread(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		// onlyAudio chooses which task's state the wait is keyed on: playback for audio files,
		// video decoding otherwise.
		if (activity.onlyAudio)
		{
			// With no earlier playback task there is nothing to wait for, and the new tasks are
			// made at once.
			if (activity.playbackTask != null)
			{
				// A pending playback task is polled every 100 ms. Once decode and playback are
				// both cancelled, the video task is cancelled too.
				while (activity.playbackTask.getStatus() == AsyncTask.Status.PENDING)
				{
					try
					{
						Thread.sleep(100);
					} catch (InterruptedException e)
					{
						// The interrupt status is set again instead of ending the thread, so the
						// wait continues.
						interrupt();
					}

					if (activity.audioDecodeTask.isCancelled() && activity.playbackTask.isCancelled())
					{
						activity.videoDecodeTask.cancel(true);
					}
				}

				// While playback runs, a running decoder is cancelled and the state is checked
				// again every 100 ms.
				while (activity.playbackTask.getStatus() == AsyncTask.Status.RUNNING)
				{
					// Only a running decoder is cancelled; a pending or finished one is left as it
					// is.
					if (activity.audioDecodeTask.getStatus() == AsyncTask.Status.RUNNING)
					{
						activity.audioDecodeTask.cancel(true);
					}

					try
					{
						Thread.sleep(100);
					} catch (InterruptedException e)
					{
						interrupt();
					}
				}

				// deallocate all tasks and state
				activity.audioDecodeTask = null;
				activity.playbackTask = null;
				activity.videoDecodeTask = null;
			}
		} else
		{
			// Video path: the video task's status decides when cleanup is done.
			if (activity.videoDecodeTask != null)
			{
				while (activity.videoDecodeTask.getStatus() == AsyncTask.Status.PENDING)
				{
					try
					{
						Thread.sleep(100);
					} catch (InterruptedException e)
					{
						interrupt();
					}

					// With no playback task, a cancelled decoder alone is enough to cancel the
					// video task.
					if (activity.audioDecodeTask.isCancelled())
					{
						if (activity.playbackTask != null)
						{
							if (activity.playbackTask.isCancelled())
							{
								activity.videoDecodeTask.cancel(true);
							}
						} else
						{
							activity.videoDecodeTask.cancel(true);
						}
					}
				}

				// Cancels in order: decoder first, then a running playback task. The video task is
				// cancelled only once the decoder has finished and playback has finished or is
				// absent.
				while (activity.videoDecodeTask.getStatus() == AsyncTask.Status.RUNNING)
				{
					if (activity.audioDecodeTask.getStatus() == AsyncTask.Status.RUNNING)
					{
						activity.audioDecodeTask.cancel(true);
					} else if (activity.audioDecodeTask.getStatus() == AsyncTask.Status.FINISHED)
					{
						if (activity.playbackTask != null)
						{
							// If playback is neither running nor finished, this round cancels
							// nothing and the loop waits 100 ms more.
							if (activity.playbackTask.getStatus() == AsyncTask.Status.RUNNING)
							{
								activity.playbackTask.cancel(true);
							} else if (activity.playbackTask.getStatus() == AsyncTask.Status.FINISHED)
							{
								activity.videoDecodeTask.cancel(true);
							}
						} else
						{
							activity.videoDecodeTask.cancel(true);
						}
					}

					try
					{
						Thread.sleep(100);
					} catch (InterruptedException e)
					{
						interrupt();
					}
				}

				// deallocate all tasks and state
				activity.audioDecodeTask = null;
				activity.playbackTask = null;
				activity.videoDecodeTask = null;
			}
		}

		// New instances are needed because an AsyncTask can run only once.
		activity.seekInProgress = false;
		// The old tasks are done: output is unmuted before the new decoder starts, so the file's
		// first buffers are not silenced by the mute that covered the change.
		activity.resumeOutput();

		// The video task is handed the Surface that surfaceView's holder has at this moment.
		activity.audioDecodeTask = new AudioDecodeTask(activity);
		activity.playbackTask = new PlaybackTask(activity);
		activity.videoDecodeTask = new VideoDecodeTask(activity,
				activity.surfaceView.getHolder().getSurface());

		// Only the decoder is started here. The new playback and video tasks stay pending.
		activity.audioDecodeTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new String[]
				{ activity.currentPath });
		// These flags are set after the decoder is started, so anything reading them finds the new
		// tasks already in place.
		activity.playing = true;
		activity.resetPaused(false);
		// playbackReady is set last, after the decoder is already running.
		activity.decodeStarted = true;
	}
}
