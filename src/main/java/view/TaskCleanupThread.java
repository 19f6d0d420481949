package view;

import android.os.AsyncTask;

/**
 * Waits for the current tasks to wind down, then creates a fresh decode, playback and video set
 * for currentFilePath.
 */
final class TaskCleanupThread extends Thread
{
	private AMIDesignerForVideoActivity activity;
	
	public TaskCleanupThread(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		super.run();
		if (activity.audioOnly)
		{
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
						interrupt();
					}

					if (activity.decodeTask.isCancelled() && activity.playbackTask.isCancelled())
					{
						activity.videoTask.cancel(true);
					}
				}

				// While playback runs, a running decoder is cancelled and the state is checked
				// again every 100 ms.
				while (activity.playbackTask.getStatus() == AsyncTask.Status.RUNNING)
				{
					if (activity.decodeTask.getStatus() == AsyncTask.Status.RUNNING)
					{
						activity.decodeTask.cancel(true);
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
				activity.decodeTask = null;
				activity.playbackTask = null;
				activity.videoTask = null;
			}
		} else
		{
			// Video path: the video task's status decides when cleanup is done.
			if (activity.videoTask != null)
			{
				while (activity.videoTask.getStatus() == AsyncTask.Status.PENDING)
				{
					try
					{
						Thread.sleep(100);
					} catch (InterruptedException e)
					{
						interrupt();
					}

					if (activity.decodeTask.isCancelled())
					{
						if (activity.playbackTask != null)
						{
							if (activity.playbackTask.isCancelled())
							{
								activity.videoTask.cancel(true);
							}
						} else
						{
							activity.videoTask.cancel(true);
						}
					}
				}

				// Cancels in order: decoder first, then a running playback task. The video task is
				// cancelled only once the decoder has finished and playback has finished or is
				// absent.
				while (activity.videoTask.getStatus() == AsyncTask.Status.RUNNING)
				{
					if (activity.decodeTask.getStatus() == AsyncTask.Status.RUNNING)
					{
						activity.decodeTask.cancel(true);
					} else if (activity.decodeTask.getStatus() == AsyncTask.Status.FINISHED)
					{
						if (activity.playbackTask != null)
						{
							if (activity.playbackTask.getStatus() == AsyncTask.Status.RUNNING)
							{
								activity.playbackTask.cancel(true);
							} else if (activity.playbackTask.getStatus() == AsyncTask.Status.FINISHED)
							{
								activity.videoTask.cancel(true);
							}
						} else
						{
							activity.videoTask.cancel(true);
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
				activity.decodeTask = null;
				activity.playbackTask = null;
				activity.videoTask = null;
			}
		}

		// New instances are needed because an AsyncTask can run only once.
		activity.seeking = false;

		activity.decodeTask = new AudioDecodeTask(activity);
		activity.playbackTask = new PlaybackTask(activity);
		activity.videoTask = new VideoDecodeTask(activity,
				activity.surfaceView.getHolder().getSurface());

		// Only the decoder is started here. The new playback and video tasks stay pending.
		activity.decodeTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new String[]
				{ activity.currentFilePath });
		activity.playbackActive = true;
		activity.updatePlaybackControls(false);
		// playbackReady is set last, after the decoder is already running.
		activity.playbackReady = true;
	}
}
