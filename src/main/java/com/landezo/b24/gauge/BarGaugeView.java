package com.landezo.b24.gauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;

import com.landezo.b24.data.DashboardItem;
import com.landezo.b24.data.DashboardTank;

/**
 * View to display a bar gauge
 */
public class BarGaugeView extends View {
    
    private ShapeDrawable outerBar;
    private ShapeDrawable fillBar;
    
    /**
     * The fill height and colour are worked out once here from the item's value, so a new view is
     * needed to show a new reading.
     */
    public BarGaugeView(Context context, int size, DashboardItem dashboardItem, String title) {
        super(context);
        
        //make the gauge look N number of times taller than they are wide
        double ratio = 1.8;
        //set the thickness
        int thickness = (int) Math.round(size / 24.0);
        //set corner radii
        int radii = thickness * 7 / 3;
        // Centres the bar horizontally; for size 240, thickness is 10 and the left edge is
        // round(77.14 - 5) = 72.
        int leftPosition = (int) Math.round(0.6428571428571428 * size / 2.0 - thickness / 2.0);
        int topPosition = (int) Math.round(size / 20.0);
        
        //calculate the height of the empty section above the fill
        int gapHeight;
        // gapHeight is the empty gap above the fill, so a value over the maximum gives no gap (a
        // full bar) and one at or under the minimum leaves the whole inner height empty.
        if (dashboardItem.getValue() > dashboardItem.getMax()) {
            gapHeight = 0;
        } else if (dashboardItem.getValue() <= dashboardItem.getMin()) {
            gapHeight = (int) Math.round((size / ratio) - (2 * thickness));
        } else {
            // The gap shrinks as the value rises; for size 180, thickness 8, min 0, max 100 and
            // value 25, the inner height is 84 and the gap is 63.
            gapHeight = (int) Math.round(((size / ratio) - (2 * thickness)) * (1 - ((dashboardItem.getValue() - dashboardItem.getMin())) / (dashboardItem.getMax() - dashboardItem.getMin())));
        }
        //display the border for the bar
        float[] outerRoundedCorners = new float[]{radii, radii, radii, radii,
                radii, radii, radii, radii};
        // Insets of one thickness on every side turn the rounded rectangle into a hollow frame of
        // that width.
        RectF outerRectF = new RectF(thickness, thickness, thickness, thickness);
        float[] innerRoundedCorners = new float[]{thickness * 5 / 3, thickness * 5 / 3, thickness * 5 / 3, thickness * 5 / 3,
                thickness * 5 / 3, thickness * 5 / 3, thickness * 5 / 3, thickness * 5 / 3};
        outerBar = new ShapeDrawable(new RoundRectShape(outerRoundedCorners, outerRectF, innerRoundedCorners));
        //display the container for the bar
        outerBar.setBounds(new Rect(leftPosition, topPosition,
                leftPosition + (int) Math.round(size / 2.8), topPosition + (int) Math.round(size / ratio)));
        if (title.equalsIgnoreCase("mantracourt")) {
            outerBar.getPaint().setColor(Color.rgb(199, 199, 199));
        } else if (title.equalsIgnoreCase("landezo")) {
            outerBar.getPaint().setColor(Color.rgb(190, 190, 190));
        }
        //display the bar that fills
        fillBar = new ShapeDrawable(new RectShape());
        // The fill sits inside the frame and its top is pushed down by the empty gap, so only the
        // lower part is painted.
        fillBar.setBounds(new Rect(leftPosition + thickness, topPosition + thickness + gapHeight,
                leftPosition + (int) Math.round(size / 2.8) - thickness, topPosition + (int) Math.round(size / ratio) - thickness));
        // This cast throws ClassCastException unless the item passed in is a DashboardTank.
        DashboardTank dashboardTank = (DashboardTank) dashboardItem;
        //select colour based on value
        if (dashboardItem.getValue() < dashboardTank.getLowToMiddleThreshold()) {
            fillBar.getPaint().setColor(ResourcesCompat.getColor(getResources(), dashboardTank.getLowIndicatorColour(), null));
        } else if (dashboardItem.getValue() < dashboardTank.getMiddleToHighThreshold()) {
            fillBar.getPaint().setColor(ResourcesCompat.getColor(getResources(), dashboardTank.getMiddleIndicatorColour(), null));
        } else {
            fillBar.getPaint().setColor(ResourcesCompat.getColor(getResources(), dashboardTank.getHighIndicatorColour(), null));
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // The fill is drawn first so the frame paints over its edges and corners.
        fillBar.draw(canvas);
        outerBar.draw(canvas);
    }
}
