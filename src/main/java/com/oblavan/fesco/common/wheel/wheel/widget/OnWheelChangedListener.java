package com.oblavan.fesco.common.wheel.wheel.widget;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * Wheel View invokes onChanged() method of every attached OnWheelChangedListener.
 * An item can be restored by index using WheelAdapter.getItem(int) method
 * @see WheelAdapter
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
