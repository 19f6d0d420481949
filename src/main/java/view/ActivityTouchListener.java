package view;

import android.view.MotionEvent;
import android.view.View;

final class ActivityTouchListener implements View.OnTouchListener
{
	private AMIDesignerForVideoActivity activity;

	ActivityTouchListener(AMIDesignerForVideoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		// Every touch goes to gestureHandler first. A finger lift also hides brightnessTextLayout if
		// it is visible.
		activity.gestureHandler.filterTouch(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_UP:
			if (activity.brightnessTextLayout.getVisibility() == View.VISIBLE)
			{
				activity.brightnessTextLayout.setVisibility(View.GONE);

			}
			break;
		}

		// Returning false leaves the event unconsumed, so the view still gets it.
		return false;
	}
}
