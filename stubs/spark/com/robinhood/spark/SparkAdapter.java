// A small working stand-in for com.robinhood.spark (SparkAdapter), which is not served:
// only the members the app calls, plus the observer hook that lets SparkView redraw.
package com.robinhood.spark;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.RectF;

/**
 * Supplies the points of a SparkView: getCount points, each with an x (its index by default)
 * and a y.
 */
public abstract class SparkAdapter {
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract Object getItem(int index);

    public abstract float getY(int index);

    public float getX(int index) {
        return index;
    }

    /**
     * The data's own range: left/right are the smallest and largest x, top/bottom the smallest
     * and largest y.
     */
    public RectF getDataBounds() {
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < getCount(); i++) {
            minX = Math.min(minX, getX(i));
            maxX = Math.max(maxX, getX(i));
            minY = Math.min(minY, getY(i));
            maxY = Math.max(maxY, getY(i));
        }
        return new RectF(minX, minY, maxX, maxY);
    }

    /** Redraws every SparkView showing this adapter. */
    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
