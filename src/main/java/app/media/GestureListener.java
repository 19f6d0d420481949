package app.media;

/**
 * Callbacks from GestureHandler. The direction is 1 to 4, as chosen in onScroll.
 */
public interface GestureListener {

	public abstract void onSwipe(int direction);
	
	public abstract void onTap();
	
	public abstract void onScrollStart();
}
