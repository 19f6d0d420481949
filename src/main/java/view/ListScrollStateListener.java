package view;

import android.widget.AbsListView;

/** Listener for the ListView list scroll events.*/
final class ListScrollStateListener implements AbsListView.OnScrollListener{

	private AMIDesignerForVideoActivity activity;		// Outer class instance.

	ListScrollStateListener(AMIDesignerForVideoActivity activity){
		this.activity = activity;
	}
	
    /** Implemented entry point of the listener method. */
	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			
	}

	/** Implemented entry point of the listener method. */
	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scrolling cancels the auto-hide, and idle posts it again. This is the same pairing the
		// seek bar uses on touch start and stop.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			activity.postAutoHide();
		}
		else{
			activity.cancelAutoHide();
		}
	}

}
