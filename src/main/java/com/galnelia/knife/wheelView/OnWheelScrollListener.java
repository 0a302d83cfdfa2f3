package com.galnelia.knife.wheelView;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() entry notifies when user touches the wheel or drags it.
 *  The onScrollingFinished() entry notifies when wheel stops. 
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
