/*
 * Draws a gauge as a 270-degree arc made of three shapes: a coloured value arc, a grey track arc
 * over the rest of the sweep, and a filled centre circle that turns the arcs into a ring. The
 * constructor computes every shape, position and colour once from the dashboard item's value,
 * limits and thresholds, and onDraw only paints them in order. The item must be a GaugeItem,
 * because the constructor casts it. The title selects one of two colour sets.
 */
package com.landezo.b24.gauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;

import com.landezo.b24.data.DashboardItem;
import com.landezo.b24.data.GaugeItem;

/**
 * Class to display an Arc Gauge
 */
public class ArcGaugeView extends View {
    
    private ShapeDrawable valueArc;
    private ShapeDrawable trackArc;
    private ShapeDrawable centreDot;
    
    public ArcGaugeView(Context context, int size, DashboardItem dashboardItem, String title) {
        super(context);
        //arc dimensions
        int arcSize = (int) (0.6 * size);
        // For size 200 this gives arcSize 120, left 35 and top 10, so the arc's bounds run from
        // (35, 10) to (155, 130).
        int leftPosition = (int) (0.175 * size);
        int topPosition = (int) (0.05 * size);
        
        //get rotation angle
        int rotate;
        //check for out of range value
        if (dashboardItem.getValue() > dashboardItem.getMax()) {
            // Values outside the limits pin the arc to full (270) or empty (0), so the sweep never
            // leaves the gauge's range.
            rotate = 270;
        } else if (dashboardItem.getValue() < dashboardItem.getMin()) {
            rotate = 0;
        } else {
            // Scales the value into 0 to 270 degrees; with min 0, max 100 and value 50 this gives
            // 270 * 50 / 100 = 135, truncated to int.
            rotate = (int) (270 * (dashboardItem.getValue() - dashboardItem.getMin())
                    / (dashboardItem.getMax() - dashboardItem.getMin()));
        }
        //create the arc
        valueArc = new ShapeDrawable(new ArcShape(135, rotate));
        //remove bottom of circle
        valueArc.setPadding(0, 0, 0, -(arcSize / 4));
        //set the position
        valueArc.setBounds(new Rect(leftPosition, topPosition, leftPosition + arcSize, topPosition + arcSize));
        // Throws ClassCastException unless the item is a GaugeItem. Below the lowToMiddle
        // threshold the low colour is used, below middleToHigh the middle colour, otherwise the
        // high colour, so a value equal to a threshold takes the higher band.
        GaugeItem gaugeItem = (GaugeItem) dashboardItem;
        //select color based on value
        if (dashboardItem.getValue() < gaugeItem.getLowToMiddleThreshold()) {
            valueArc.getPaint().setColor(ResourcesCompat.getColor(getResources(), gaugeItem.getLowIndicatorColour(), null));
        } else if (dashboardItem.getValue() < gaugeItem.getMiddleToHighThreshold()) {
            valueArc.getPaint().setColor(ResourcesCompat.getColor(getResources(), gaugeItem.getMiddleIndicatorColour(), null));
        } else {
            valueArc.getPaint().setColor(ResourcesCompat.getColor(getResources(), gaugeItem.getHighIndicatorColour(), null));
        }
        
        //display the remained of the arc
        trackArc = new ShapeDrawable(new ArcShape(135 + rotate, 270 - rotate));
        // The track starts where the value arc ends, at 135 + rotate, and sweeps the remaining 270
        // - rotate degrees, so the two always span 270 together; with rotate 135 the track sweeps
        // its last 135 degrees. It shares the value arc's padding and bounds so both lie on one
        // circle.
        trackArc.setPadding(0, 0, 0, -(arcSize / 4));
        trackArc.setBounds(new Rect(leftPosition, topPosition, leftPosition + arcSize, topPosition + arcSize));
        // Only the two listed titles set a track colour; any other title keeps the paint's default
        // colour, and the same holds for the centre dot below.
        if (title.equalsIgnoreCase("mantracourt")) {
            trackArc.getPaint().setColor(Color.rgb(199, 199, 199));
        } else if (title.equalsIgnoreCase("landezo")) {
            trackArc.getPaint().setColor(Color.rgb(190, 190, 190));
        }
        //display the centre dot
        centreDot = new ShapeDrawable(new ArcShape(0, 360));
        centreDot.setPadding(0, 0, 0, -(arcSize / 4));
        // Insets 17.5% of arcSize on each side, leaving a circle 65% as wide; with arcSize 120
        // that is 21 pixels in, giving bounds (56, 31) to (134, 109).
        centreDot.setBounds(new Rect(leftPosition + (int) (0.175 * arcSize), topPosition + (int) (0.175 * arcSize),
                leftPosition + (int) (0.825 * arcSize), topPosition + (int) (0.825 * arcSize)));
        // The centre is darker when the item is not selected, enabled, hidden or expanded, and
        // lighter when any of those flags is set.
        if (!dashboardItem.isSelected() && !dashboardItem.isEnabled() && !dashboardItem.isHidden() && !dashboardItem.isExpanded()) {
            if (title.equalsIgnoreCase("mantracourt")) {
                centreDot.getPaint().setColor(Color.rgb(71, 71, 71));
            } else if (title.equalsIgnoreCase("landezo")) {
                centreDot.getPaint().setColor(Color.rgb(43, 43, 43));
            }
        } else {
            if (title.equalsIgnoreCase("mantracourt")) {
                centreDot.getPaint().setColor(Color.rgb(142, 142, 142));
            } else if (title.equalsIgnoreCase("landezo")) {
                centreDot.getPaint().setColor(Color.rgb(86, 86, 86));
            }
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        //draw the arcs
        valueArc.draw(canvas);
        // The track and then the centre dot are drawn after the value arc, so the dot sits on top
        // and hides the middle of both arcs.
        trackArc.draw(canvas);
        centreDot.draw(canvas);
    }
}
