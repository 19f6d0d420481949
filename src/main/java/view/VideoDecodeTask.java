/*
 * Decodes the current file's first video track on an AsyncTask background thread, renders each
 * frame to the given Surface, and paces frames against the wall clock when there is no audio
 * decoder or against the activity's audioPosition when there is. State is shared through activity
 * fields: the seek bar listener sets seekInProgress and lastSeekPos, and the loop answers with
 * videoDecodeIdle and by moving its extractor. decodeVideo returns a reason string. onPostExecute
 * releases any codec and extractors still held and picks the follow-up by that string, while
 * onProgressUpdate treats negative codes as events and other values as seek bar progress.
 */
package view;

import amiTechnologies.products.amiPlayerPro.R;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Class that decodes the video file loaded onto it. It creates two MediaExtractor objects for the video track
 * and configures the video decoder object.
 */
final class VideoDecodeTask extends AsyncTask{

	private AMIDesignerForVideoActivity activity;
	private Surface surface;
	/**
	 * Cleared by the first progress update, which is when the previous and next buttons are
	 * enabled again.
	 */
	private boolean firstProgress = true;
	/**
	 * True when no audio decoder exists at start, so frames are timed by System.currentTimeMillis
	 * rather than by audioPosition.
	 */
	private boolean realtimeSync = false;
	/**
	 * Microseconds added per frame when the decoder reports zero timestamps; 40000 µs is one frame
	 * at 25 fps until the file's frame rate replaces it.
	 */
	private long frameDurationUs = 40000;

	/**
	 * decodeVideo checks the surface once and then configures the decoder to render onto it.
	 */
	public VideoDecodeTask(AMIDesignerForVideoActivity activityObj,Surface surfaceObj)
	{
		activity = activityObj;
		surface = surfaceObj;
	}

	/** Background thread entry point. */
	private String decodeVideo()
	{
		// Returns a reason string that onPostExecute matches by exact text, so each literal must
		// stay identical in both places. Every early exit calls dismissLoading before
		// returning.
		if(surface.isValid()){
			long startMs = 0;
			long lastFrameMs = 0;
			// Both extractors open the same file and track. videoExtractor feeds the decoder, and
			// videoSeekExtractor is only moved by the seek bar listener to learn where the next
			// sync sample lies.
			activity.videoExtractor = new MediaExtractor();
			activity.videoSeekExtractor = new MediaExtractor();
			long previousTimeMs = 0; long differenceTimeMs = 0;
			try{
				activity.videoExtractor.setDataSource(activity.currentPath);
			}catch(Exception e){
				activity.videoExtractor.release();
				activity.videoSeekExtractor.release();
				activity.videoExtractor = null;
				activity.videoSeekExtractor = null;
				activity.dismissLoading();
				return("Unable to set Data Source in VideoExtractor!");
			}
			try{
				activity.videoSeekExtractor.setDataSource(activity.currentPath);
			}catch(Exception e){
				activity.videoExtractor.release();
				activity.videoSeekExtractor.release();
				activity.videoExtractor = null;
				activity.videoSeekExtractor = null;
				activity.dismissLoading();
				return("Unable to set Data Source in VideoExtractor!");
			}
			activity.videoDecoder = null;
			// Only the first track whose MIME type starts with "video/" is used; the break after
			// it ends the scan.
			for(int i=0; i<activity.videoExtractor.getTrackCount(); i++){
				MediaFormat format = activity.videoExtractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
				if(mime.startsWith("video/")){
					activity.videoExtractor.selectTrack(i);
					activity.videoSeekExtractor.selectTrack(i);
					int width = format.getInteger(MediaFormat.KEY_WIDTH);
					int height = format.getInteger(MediaFormat.KEY_HEIGHT);
					// kept for the zoom button's fit
					activity.videoWidth = width;
					activity.videoHeight = height;
					// With filePlayLimit set, a frame wider or taller than the screen ends the
					// task, and onPostExecute then tells the user that only audio plays.
					if(((width > activity.screenSize.x) || (height > activity.screenSize.y)) && activity.filePlayLimit){
						activity.videoExtractor.release();
						activity.videoSeekExtractor.release();
						activity.videoSeekExtractor = null;
						activity.videoExtractor = null;
						activity.dismissLoading();
						return("The selected video resolution is not supported on this device!");
					}
					format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
					try{
						activity.videoDecoder = MediaCodec.createDecoderByType(mime);
					}catch(Exception e){
						activity.videoExtractor.release();
						activity.videoSeekExtractor.release();
						activity.videoSeekExtractor = null;
						activity.videoExtractor = null;
						activity.dismissLoading();
						return("invalid mime type");
					}
					if(activity.videoDecoder != null){
						try{
							activity.videoDecoder.configure(format, surface, null, 0);
						}catch(Exception e){
							activity.videoExtractor.release();
							activity.videoSeekExtractor.release();
							activity.videoSeekExtractor = null;
							activity.videoExtractor = null;
							activity.videoDecoder = null;
							activity.dismissLoading();
							return("Can't configure video decoder!");
						}
					}
					break;
				}
			}
			// Reached when no track is video, which leaves the decoder null.
			if(activity.videoDecoder == null){
				activity.videoExtractor.release();
				activity.videoSeekExtractor.release();
				activity.videoSeekExtractor = null;
				activity.videoExtractor = null;
				activity.dismissLoading();
				return("Can't find video info!");
			}
			long currentPosUs = 0;
			// A nonzero seekPosition starts both extractors at the next sync sample from there and
			// makes it the base of accumulatedPos.
			if(activity.seekPosition != 0){
				activity.videoExtractor.seekTo(activity.seekPosition, MediaExtractor.SEEK_TO_NEXT_SYNC);
				activity.videoSeekExtractor.seekTo(activity.seekPosition, MediaExtractor.SEEK_TO_NEXT_SYNC);
				activity.accumulatedPos = activity.seekPosition;
			}
			// Resuming starts at the audio's position, moved up to the next sync sample. Example:
			// audioPosition 10,000,000 µs with a sync sample at 10,400,000 gives syncTime 400,000,
			// so both extractors and currentPosUs move to 10,400,000. getSampleTime returns -1 at
			// the end of the stream, and then no offset is added.
			if(activity.resumePlayback){
				if(!activity.firstFrame){
					activity.updateAudioPosition();
				}
				activity.seekPosition = activity.audioPosition;
				activity.videoExtractor.seekTo(activity.seekPosition, MediaExtractor.SEEK_TO_NEXT_SYNC);
				long syncTime = activity.videoExtractor.getSampleTime();
				if(syncTime != -1){
					syncTime = syncTime - activity.seekPosition;
				}
				else{
					syncTime = 0;
				}
				activity.seekPosition = activity.seekPosition + syncTime;
				currentPosUs = activity.seekPosition;
				activity.videoExtractor.seekTo(activity.seekPosition, MediaExtractor.SEEK_TO_NEXT_SYNC);
				activity.videoSeekExtractor.seekTo(activity.seekPosition, MediaExtractor.SEEK_TO_NEXT_SYNC);
			}
			// Cleared so a later start does not reuse this position.
			activity.seekPosition = 0;
			startMs = System.currentTimeMillis();
			// A pause before the first frame counts from the start, not from 0 (which would add
			// the whole epoch to the paused time and hold the first frame for good).
			lastFrameMs = startMs;
			// With no audio decoder there is no audio clock to follow, so pacing uses the wall
			// clock for the whole run.
			if(activity.audioDecoder == null){
				realtimeSync = true;
			}
			activity.videoDecoder.start();
			ByteBuffer[] inputBuffers = activity.videoDecoder.getInputBuffers();
			MediaCodec.BufferInfo outputBufferInfo = new MediaCodec.BufferInfo();
			activity.resumePlayback = false;
			activity.dismissLoading();
			int previous = 0;
			boolean sawInputEOS = false;
			int outputBufIndex = 0;
			int currentTime = 0;
			int zeroTimestampFrames = 0;
			boolean isFirstFrame = true;
			while(!isCancelled()){
				// Idles while paused, seeking or on hold. videoDecodeIdle is the flag the seek bar
				// listener waits on before it repositions.
				if((activity.playing == false) || activity.seekInProgress || activity.videoStopRequested){
					activity.videoDecodeIdle = true;
					long pauseMs;
					if(realtimeSync){
						// Add the time spent paused since the last rendered frame to the clock difference.
						pauseMs = System.currentTimeMillis() - lastFrameMs;
						// previousTimeMs holds the pause already added, so each 5 ms pass adds
						// only the growth. Example: after passes measuring 5 and then 10 ms, the
						// difference has grown by 10, not 15.
						differenceTimeMs = differenceTimeMs - previousTimeMs + pauseMs;
					}
					else{
						// In audio-synced mode a pause needs no clock correction, so
						// previousTimeMs keeps its value.
						pauseMs = previousTimeMs;
					}
					try{
						Thread.sleep(5);
					}catch(InterruptedException e){
						cancel(true);
					}
					previousTimeMs = pauseMs;
					continue;
				}
				activity.videoDecodeIdle = false;
				// Input is fed only until end of stream; after that the loop only drains output.
				if(!sawInputEOS) {
					int inputBufIndex = -1;
					try{
						inputBufIndex = activity.videoDecoder.dequeueInputBuffer(10000);
					}catch(Exception e){
						cancel(true);
					}
					if(inputBufIndex >= 0) {
						ByteBuffer dstBuf = inputBuffers[inputBufIndex];
						int sampleSize = -1;
						try{
							sampleSize = activity.videoExtractor.readSampleData(dstBuf, 0);
						}catch(Exception e){
							cancel(true);
						}
						// A negative size means the extractor has no more samples, so one empty
						// buffer flagged END_OF_STREAM is queued.
						if(sampleSize < 0) {
							activity.videoDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							sawInputEOS = true;
						} 
						else{
							try{
								activity.videoDecoder.queueInputBuffer(inputBufIndex, 0, sampleSize, activity.videoExtractor.getSampleTime(), 0);
								activity.videoExtractor.advance();
							}
							catch(Exception e){
								cancel(true);
							}
						}
					} 
				} 
				// Polls output for up to 500 µs. The three status codes below need no action, and
				// any other value is a buffer index.
				outputBufIndex = activity.videoDecoder.dequeueOutputBuffer(outputBufferInfo, 500);

				switch(outputBufIndex){
				case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
					break;
				case MediaCodec.INFO_TRY_AGAIN_LATER:
					break;
				case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
					break;
				default:
					// A nonzero lastSeekPos is a pending seek from the seek bar. The frame in
					// hand is rendered, the extractor is moved, and flush drops every sample
					// queued from the old position.
					if(activity.lastSeekPos != 0){
						activity.videoDecoder.releaseOutputBuffer(outputBufIndex, true);
						activity.videoExtractor.seekTo(activity.lastSeekPos, MediaExtractor.SEEK_TO_NEXT_SYNC);
						activity.lastSeekPos = 0;
						activity.videoDecoder.flush();
						if(!realtimeSync){
							// Without the wall clock, the synthesized position is shifted by the
							// jump: the position taken at the seek's start, resumePos, is removed
							// and the new accumulatedPos is added. The -2 update then enables the
							// seek bar again.
							currentPosUs = currentPosUs - activity.resumePos;
							currentPosUs = activity.accumulatedPos + currentPosUs;
							publishProgress(new Integer[]{-2});
						}
					}
					else{
						// With zero timestamps, the position is synthesized by adding
						// frameDurationUs for each frame; the first such frame reads it from the file.
						if(outputBufferInfo.presentationTimeUs == 0){
							zeroTimestampFrames++;
							if(zeroTimestampFrames == 1){
								// Example: a file at 25 fps gives 1/25 s, or 40,000 µs, per frame,
								// the same as the default.
								frameDurationUs = (long) ((1.0f/activity.getFrameRateFromFile(activity.currentPath))*1000000);
								activity.lastPos = currentPosUs;
								currentPosUs = currentPosUs + frameDurationUs;
							}
							else{
								// Pinning the counter at 3 keeps it above 1, so the frame rate is
								// read only once however many frames follow.
								zeroTimestampFrames = 3;
								activity.lastPos = currentPosUs;
								currentPosUs = currentPosUs + frameDurationUs;
							}
						}
						else{
							// With real timestamps, lastPos follows the stream and currentPosUs is
							// left unchanged.
							activity.lastPos = outputBufferInfo.presentationTimeUs;
						}

						if (realtimeSync){
							lastFrameMs = System.currentTimeMillis();
							// A pause already counted stays counted; the next one is measured from here.
							previousTimeMs = 0;
							// A frame waits while its time in ms is ahead of elapsed wall time,
							// minus paused time, plus the start offset. Example: offset 0, 2,000
							// ms elapsed and 300 ms paused gives 1,700, so a frame at 1,800,000 µs
							// waits about 100 ms.
							long offsetMs = activity.accumulatedPos / 1000;
							while( (activity.lastPos / 1000) >  ((System.currentTimeMillis() - startMs) - differenceTimeMs + offsetMs)){
								try {
									Thread.sleep(10);
								} catch (InterruptedException e) {
									break;
								}
								if((activity.lastSeekPos != 0) || activity.seekInProgress){
									break;
								}
								if (activity.playing == false) {
									// Raising the flag while paused mid-wait lets the seek bar's
									// idle wait finish without running to its limit.
									activity.videoDecodeIdle = true;
								}
								if (isCancelled()) { 
									break; 
								}
							}
						}
						else{
							// While firstFrame is set, updateAudioPosition is skipped. Frames wait
							// until the audio position reaches lastPos, and the wait ends early on
							// a seek, on cancel, or once the audio decoder is gone.
							if(!activity.firstFrame){
								activity.updateAudioPosition();
							}
							while( activity.lastPos > activity.audioPosition){
								try {
									Thread.sleep(10);
								} catch (InterruptedException e) {
									cancel(true);
									break;
								}
								if((activity.lastSeekPos != 0) || activity.seekInProgress){
									break;
								}
								if (activity.playing == false) {
									activity.videoDecodeIdle = true;
								}
								if( !isCancelled() && (activity.audioDecoder != null) ){
									if(!activity.firstFrame){
										activity.updateAudioPosition();
									}
								}
								else{
									break;
								}
							}
						}

						try{
							activity.videoDecoder.releaseOutputBuffer(outputBufIndex, true);
						}
						catch(Exception e){
							cancel(true);
						}
						if(isFirstFrame){
							isFirstFrame = false;
							// -1 tells the UI the first frame is on screen, so the blank screen
							// and music layer are hidden.
							publishProgress(new Integer[]{-1});
						}
						// While autoPlayNext is set, output is muted and progress 0 is posted on
						// each frame until onProgressUpdate clears the flag.
						if(activity.autoPlayNext){
							activity.muteOutput(); 
							publishProgress(new Integer[]{0});}
						// Converts to seek bar units. Example: lastPos 30,000,000 µs is 30,000 ms;
						// with durationMs 120,000 and durationSec 120 the progress is 30, posted
						// only when it changes.
						currentTime = (int) ( ((float) (activity.lastPos/1000) / activity.durationMs) * activity.durationSec);
						if (previous != currentTime){
							publishProgress(new Integer[]{currentTime});
							previous = currentTime;
						}
					}
				}

				// At end of stream, the thread waits until the audio decoder has been cleared, so
				// video ends together with the audio, or until the task is cancelled.
				if ((outputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					while(true){
						if (activity.audioDecoder == null || isCancelled()) {
							break;
						} else {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								cancel(true);
							}
						}
					}
					break; 
				}
				// The loop also ends once the audio decoder is gone and the audio track has
				// stopped.
				if( !(activity.audioDecoder != null ||
						activity.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)){
					break;
				}
			}
			// Marked idle so a seek that waits on this flag is not held after the loop has ended.
			activity.videoDecodeIdle = true; 
			return("Video decoder stopped");
		}
		else{
			// No extractors were created on this path, so nothing needs releasing.
			activity.videoSeekExtractor = null;
			activity.videoDecoder = null;
			activity.dismissLoading();
			return("Invalid surface...");
		}
	}

	/**
	 * Runs decodeVideo on the background thread. Its string reaches onPostExecute, or onCancelled
	 * runs instead if the task was cancelled.
	 */
	@Override
	protected final Object doInBackground(Object...arguments)
	{
		return( decodeVideo() );
	}

	/** Called when the task has been cancelled. */
	@Override
	protected final void onCancelled()
	{
		super.onCancelled();
		// After a cancel this method owns cleanup: the codec is stopped before release, and all
		// three references are nulled.
		if(activity.videoDecoder != null){
			activity.videoDecoder.stop();
			activity.videoDecoder.release();
			activity.videoExtractor.release();
			activity.videoSeekExtractor.release();
			activity.videoSeekExtractor = null;
			activity.videoExtractor = null;
			activity.videoDecoder = null;
		}
		// For video, the seek bar is moved to its end and playback is marked stopped.
		if(!activity.onlyAudio){
			activity.seekBar.setProgress(activity.durationSec);
		}
		if(!activity.onlyAudio){
			activity.playing = false;
			activity.resetPaused(false);
		}
		// A cancel caused by a track change restarts playback in the foreground; a cancel in the
		// background sets resumePlayback.
		if(!activity.activityPaused && activity.trackChanging){
			activity.resetTrackChanging(false);
			if(activity.restartAtStart){
				activity.autoPlayNext = true;
				activity.restartAtStart = false;
			}
			activity.togglePlayPause();
		}
		else if(activity.activityPaused){
			activity.resumePlayback = true;
		}
	}

	/** Called when the decoding task finishes. */
	@Override
	protected final void onPostExecute(Object result)
	{
		String reason = (String)result;
		super.onPostExecute(reason);
		// A file without a video track gives a warning only when no audio decoder is running.
		// Otherwise audio goes on, and the else branch below shows album art.
		if(reason.compareTo("Can't find video info!") == 0){
			if(activity.audioDecoder == null){
				activity.playing = false;
				activity.resetPaused(false);
				activity.showMessage("Warning!","This video can't be played...");
			}
		}

		// A normal end of the loop leaves the codec and extractors in place, so they are released
		// here; every early exit has already nulled the decoder.
		if(activity.videoDecoder != null){
			activity.videoDecoder.stop();
			activity.videoDecoder.release();
			activity.videoExtractor.release();
			activity.videoSeekExtractor.release();
			activity.videoSeekExtractor = null;
			activity.videoExtractor = null;
			activity.videoDecoder = null;
			if(!activity.onlyAudio){
				activity.seekBar.setProgress(activity.durationSec);
			}
		}

		// This case also reaches the else branch below, where an embedded picture, if there is
		// one, replaces this default icon.
		if(reason.compareTo("The selected video resolution is not supported on this device!") == 0){
			activity.showToast("Selected video file resolution is not supported by the device!\nPlaying only audio track");
			activity.musicLayerIcon.setImageResource(R.drawable.albumart_new);
		}

		// Only a full run of the loop reaches completion handling, which receives playOrder.
		if(reason.compareTo("Video decoder stopped") == 0){
			activity.playing = false;
			activity.resetPaused(false);
			activity.onPlaybackCompleted(activity.playOrder);
		}
		else if(reason.compareTo("invalid mime type") == 0){
			activity.showMessage("Warning!","Decoder is not supported for the selected file type");
		}
		else{
			// Every other reason, including a missing video track or a refused resolution,
			// switches to the audio view with album art and sets resumePlayback.
			if(!activity.resumePlayback){
				activity.resumePlayback = true;
			}
			MediaMetadataRetriever albumArt = new MediaMetadataRetriever();
			try{
				// A file the retriever cannot open falls through to the default art too.
				albumArt.setDataSource(activity.currentPath);
				byte[] image = albumArt.getEmbeddedPicture();
				albumArt.release();
				// When the file has no embedded picture the array is null, so image.length throws
				// and the catch shows the default art.
				Bitmap bmp = BitmapFactory.decodeByteArray(image, 0, image.length);
				activity.musicLayerIcon.setImageBitmap(bmp);
				activity.dockedImage.setImageBitmap(bmp);
			}
			catch(Exception e){
				activity.musicLayerIcon.setImageResource(R.drawable.albumart_new);
				activity.dockedImage.setImageResource(R.drawable.albumart_new);
			}
			activity.hideBlankScreen(false);
			activity.setMusicLayerVisible(true);			
		}
		// Both buttons are enabled again whatever the reason.
		activity.previousButton.setEnabled(true);
		activity.nextButton.setEnabled(true); 
	}

	/** Called to update UI. */
	@Override
	protected final void onProgressUpdate(Object...arguments)
	{
		Integer[] values = (Integer[])arguments;
		super.onProgressUpdate(values);
		// -2 follows a seek and re-enables the seek bar, -1 marks the first rendered frame, and
		// any other value is progress in seek bar units.
		if(values[0] == -2){
			if(!activity.seekBar.isEnabled()){
				activity.seekBar.setEnabled(true);
			}
		}
		else if(values[0] == -1){
			activity.hideBlankScreen(false);
			activity.setMusicLayerVisible(false);
		}
		else{
			if(!activity.onlyAudio){
				activity.seekBar.setProgress(values[0]);
			}
			// Progress posted while autoPlayNext is set ends the file: play/pause is toggled, the
			// end panel is shown and seeking is disabled.
			if(activity.autoPlayNext){
				activity.autoPlayNext = false;
				activity.togglePlayPause();
				activity.showFileEndPanel();
				activity.seekBar.setEnabled(false);
			}
		}
		if(firstProgress == true){
			firstProgress = false;
			activity.previousButton.setEnabled(true);
			activity.nextButton.setEnabled(true);
		}
	}
}
