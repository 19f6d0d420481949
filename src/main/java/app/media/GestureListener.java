/*
 * Callbacks that GestureHandler fires for swipes, taps and vertical scrolls.
 */
package app.media;

public interface GestureListener {

	void onSwipe(int direction);
	
	void onTap();
	
	void onScrollStart();
}
