/*
 * Turns touch events passed to filterTouch into swipe, tap and scroll-start callbacks on a
 * GestureListener, through an Android GestureDetector that calls back into this class. After the
 * detector sees an event, filterTouch may rewrite the event's action, so the event the caller goes
 * on to dispatch is cancelled, restored or turned into a press. A confirmed single tap is sent
 * again to the activity with action -13, and filterTouch turns that marked event back into
 * ACTION_UP.
 */
package app.media;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {

	private Activity activity;
	private GestureDetector detector;
	private GestureListener listener;
	private int minFlingDistance = 1;
	private int touchSlop = 1;
	private int minVelocity = 1;
	private int touchMode = 2;
	private boolean enabled = true;
	private boolean tapPending = false;

	public GestureHandler(Activity activity, GestureListener listener) {
		this.activity = activity;
		this.detector = new GestureDetector(activity, this);
		this.listener = listener;

	}

	public final void filterTouch(MotionEvent touchEvent) {

		if (this.enabled) {
			boolean consumed = this.detector.onTouchEvent(touchEvent);

			if (this.touchMode == 1) {
				touchEvent.setAction(MotionEvent.ACTION_CANCEL);
			} else if (this.touchMode == 2) {
				// Matches the mark set by onSingleTapConfirmed, so the tap sent again arrives as a
				// release.
				if (touchEvent.getAction() == -13) {
					touchEvent.setAction(MotionEvent.ACTION_UP);
				} else if (consumed) {
					touchEvent.setAction(MotionEvent.ACTION_CANCEL);
				} else if (this.tapPending) {
					touchEvent.setAction(MotionEvent.ACTION_DOWN);
					this.tapPending = false;
				}
			}
		}
	}

	@Override
	public final boolean onDoubleTap(MotionEvent event) {

		return true;
	}

	@Override
	public final boolean onDoubleTapEvent(MotionEvent event) {
		
		return true;
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		// if minor distance moved..DONT consider any gesture
		boolean consumed = false;
		// These distances are measured from the gesture's first event, while distanceX and
		// distanceY are only the change since the previous scroll callback.
		float dX = Math.abs(e1.getX() - e2.getX());
		float dY = Math.abs(e1.getY() - e2.getY());
		if (dX < touchSlop && dY < touchSlop)
			return false;

		//if good amount of distance transferred along x-axis.. formulate a gesture
		if (Math.abs(distanceX) > this.minVelocity && dX > this.minFlingDistance) {
			// Direction codes: 3 when the finger moved left and 4 when it moved right; below, 1
			// means up and 2 means down, since screen y grows downward.
			if (e1.getX() > e2.getX()) {
				this.listener.onSwipe(3);
				consumed = true;
			} else {
				this.listener.onSwipe(4);
				consumed = true;
			}

		}
		//if good amount of distance transferred vertically, formulate a gesture
		if (dY < touchSlop) {
			// a minor vertical move adds no gesture; a horizontal one already made stays consumed
			return consumed;
		} else {
			if (Math.abs(distanceY) > this.minVelocity && dY > this.minFlingDistance) {
				this.listener.onScrollStart();
				if (e1.getY() > e2.getY()) {
					this.listener.onSwipe(1);
					consumed = true;
				} else {
					this.listener.onSwipe(2);
					consumed = true;
				}
			}
		}
		return consumed;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent event) {

		if (this.touchMode == 2) {
			event.setAction(-13);
			this.activity.dispatchTouchEvent(event);
		}
		return false;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent event) {
		tapPending = true;
		listener.onTap();
		return false;
	}
}
