package com.oblavan.fesco.common.wheel.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 * <p>Wheel view asks an adapter for wheel item views by such interface methods:
 * <ul>
 *      <li><code>getItemsCount</code> to get total items count</li>
 *      <li><code>getItem</code> to get view for item by specified index</li>
 *      <li><code>getEmptyItem</code> to get empty item view</li>
 * </ul>
 * View invokes adapter method <code>getItem</code> when it needs view to measure itself, to layout or to paint itself.
 * <code>getItem</code> can return null. In this case wheel view just draws empty space
 * </p>
 */

public interface WheelViewAdapter {
    /**
     * Gets item view
     * @param index the item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return item view or null
     */
    View getItem(int index, View convertView, ViewGroup parent);


	/**
	 * Gets empty item view
	 * @param convertView
	 *            the old view to reuse if possible
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return empty item view or null
	 */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the observer to be registered
     */
    void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregister an observer that is called when changes happen to the data used by this adapter.
     * @param observer the observer to be unregistered
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
