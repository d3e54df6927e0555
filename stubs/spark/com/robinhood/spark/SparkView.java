// A small working stand-in for com.robinhood.spark (SparkView), which is not served:
// only the members the app calls. It draws the adapter's points as a line, without animation.
package com.robinhood.spark;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.robinhood.spark.animation.SparkAnimator;

/**
 * A line chart of a SparkAdapter's points, scaled so that the adapter's getDataBounds() fills
 * the view inside its padding; it redraws whenever the adapter reports a change.
 */
public class SparkView extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path linePath = new Path();
    private SparkAdapter adapter;
    private SparkAnimator sparkAnimator;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }
    };

    public SparkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        linePaint.setColor(Color.BLACK);
    }

    public void setAdapter(SparkAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        invalidate();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setSparkAnimator(SparkAnimator sparkAnimator) {
        this.sparkAnimator = sparkAnimator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getCount() < 2) return;
        RectF bounds = adapter.getDataBounds();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // bounds.top is the lowest y and bounds.bottom the highest; a flat range is drawn mid-height
        float spanX = bounds.right - bounds.left;
        float spanY = bounds.bottom - bounds.top;
        linePath.reset();
        for (int i = 0; i < adapter.getCount(); i++) {
            float x = left + (spanX == 0 ? 0 : (adapter.getX(i) - bounds.left) / spanX * width);
            float y = top + (spanY == 0 ? height / 2 : height - (adapter.getY(i) - bounds.top) / spanY * height);
            if (i == 0) linePath.moveTo(x, y);
            else linePath.lineTo(x, y);
        }
        canvas.drawPath(linePath, linePaint);
    }
}
