/*
 * Builds the dashboard's live state for one chart tile from a stored Chart entity. Shared tile
 * data goes to DashboardItem, the entity id is kept in the inherited timestamp field, and the
 * chart's own settings are copied here. A buffer of numberOfPoints floats is filled with
 * Float.MIN_VALUE and wrapped in a FloatArrayChartAdapter. The getters hand out that adapter
 * together with the buffer itself.
 */
package com.landezo.b24.data;

import com.landezo.b24.adapters.FloatArrayChartAdapter;
import com.landezo.b24.entities.Chart;

public class ChartItem extends DashboardItem
{
    private int numberOfPoints;
    private float[] points;
    private int traceColour;
    private double yAxisMin;
    private double yAxisMax;
    private int update;
    /**
     * Built once in the constructor over the points array; it stays null for an item made with the
     * no-argument constructor.
     */
    private FloatArrayChartAdapter scale;

    public ChartItem()
    {
    }

    public ChartItem(Chart chart)
    {
        // The unit relations are resolved here with getTarget() and handed to DashboardItem, so later unit
        // changes on the entity do not reach this item.
        super(chart.getTitle(), chart.getExpression(), chart.getSourceUnit().getTarget(), chart.getDisplayUnit().getTarget(), chart.getDashboardPosition());
        // The entity id goes into the inherited timestamp field; nothing here sets a time.
        this.timestamp = chart.getId();
        this.yAxisMin = chart.getYAxisMin();
        this.yAxisMax = chart.getYAxisMax();
        this.update = chart.getUpdate();
        this.numberOfPoints = chart.getNumberOfPoints();
        // The length is fixed at construction. A stored numberOfPoints of 0 gives an empty buffer,
        // and a negative one throws NegativeArraySizeException.
        this.points = new float[this.numberOfPoints];
        this.traceColour = chart.getTraceColour();
        for (int i = 0; i < this.points.length; i++)
        {
            // Each slot starts at Float.MIN_VALUE, the smallest positive float, rather than at 0.
            this.points[i] = Float.MIN_VALUE;
        }
        // Only the exact pair yAxisMin == Double.MIN_VALUE and yAxisMax == Double.MAX_VALUE takes
        // the first branch, which passes 1.0f and -1.0f instead. Any other pair, such as 0 and
        // 100, is narrowed to float and passed through.
        if (yAxisMin == Double.MIN_VALUE && yAxisMax == Double.MAX_VALUE)
            scale = new FloatArrayChartAdapter(this.points, 1.0f, -1.0f);
        else
            scale = new FloatArrayChartAdapter(this.points, (float) this.yAxisMin, (float) this.yAxisMax);
        unknownDisplayUnitName = chart.getUnknownDisplayUnitName();
    }

    public double getYAxisMin()
    {
        return yAxisMin;
    }

    public double getYAxisMax()
    {
        return yAxisMax;
    }

    public int getUpdate()
    {
        return update;
    }

    public int getNumberOfPoints()
    {
        return numberOfPoints;
    }

    public int getTraceColour()
    {
        return traceColour;
    }

    /**
     * Returns the buffer itself, so a caller's writes change this item's points.
     */
    public float[] getPoints()
    {
        return points;
    }

    public FloatArrayChartAdapter getScale()
    {
        return scale;
    }

    @Override
    public String toString() {
        return "Chart{" +
                "title='" + title + '\'' +
                ", expression='" + expression + '\'' +
                ", sourceUnits='" + sourceUnit + '\'' +
                ", displayUnits='" + displayUnit + '\'' +
                ", dashboardPosition='" + dashboardPosition + '\'' +
                ", yAxisMin=" + yAxisMin +
                ", yAxisMax=" + yAxisMax +
                ", update=" + update +
                ", numberOfPoints=" + numberOfPoints +
                ", traceColour='" + traceColour + '\'' +
                '}';
    }
}
