package com.oblavan.fesco.common.wheel.wheel.widget;

/**
 * Wheel scrolled listener interface.
 * <p>
 * OnWheelScrollListener onScrollingFinished () method is called whenever a wheel gets stopped
 * after scrolling. An item can be restored by index using
 * WheelAdapter.getItem (int) method.
 * 
 * @see WheelAdapter
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
