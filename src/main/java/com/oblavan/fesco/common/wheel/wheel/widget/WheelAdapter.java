package com.oblavan.fesco.common.wheel.wheel.widget;

/**
 * Wheel adapter interface.
 * <p>
 * WheelAdapter invokes and offers new items to a wheel when needed. Wheel can
 * ask for items strings with
 * <ul>
 * <li>ItemsCount dictates a number of items available for the wheel. In other
 * words, the item index must be in [0; items_count) interval.
 * <li>Item string by index
 * </ul>
 * </p>
 * 
 * @see WheelView
 */
public interface WheelAdapter {
	
	/**
	 * Gets number of wheel items. Wheel items are numbered from range [0;
	 * items-1].
	 * 
	 * @return the number of wheel items.
	 */
	public int getItemsCount();

	/**
	 * Gets a string for item by index.
	 * 
	 * @param index
	 *            the item index [0; items-1].
	 * 
	 * @return the item string or empty string if index is out of bounds.
	 */
	public String getItem(int index);

	/**
	 * Gets max item length. It is used to determine the width of wheel.
	 * 
	 * @return the maximum item text length to measure the width.
	 */
	public int getMaximumLength();
}
