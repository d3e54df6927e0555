/*
 * Feeds a Spark line chart from a float array, one point per element with the element as its y
 * value. The chart either fits the data itself or uses fixed vertical bounds.
 */
package com.landezo.b24.adapters;

import android.graphics.RectF;

import com.robinhood.spark.SparkAdapter;

public class FloatArrayChartAdapter extends SparkAdapter {
    private float[] values;
    private float bottom;
    private float top;

    public FloatArrayChartAdapter(float[] values, float bottom, float top) {
        this.values = values;
        this.bottom = bottom;
        this.top = top;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public Object getItem(int index) {
        return values[index];
    }

    @Override
    public float getY(int index) {
        return values[index];
    }

    @Override
    public RectF getDataBounds() {
        // bottom == 1 and top == -1 mark unset bounds: use the data's own range
        if (bottom == 1 && top == -1) {
            return super.getDataBounds();
        } else {
            // X spans indices 0 to values.length - 1, while y uses the bottom and top given to the
            // constructor.
            return new RectF(0, bottom, values.length - 1, top);
        }
    }
}
