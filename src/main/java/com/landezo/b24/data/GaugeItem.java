/*
 * Builds the dashboard's live state for one gauge tile from a stored Gauge entity. Shared tile
 * data goes to DashboardItem with both unit relations resolved, and the entity id goes into the
 * inherited timestamp field. Colours, thresholds and range are copied into this class. The range
 * lives in this class's own min and max, and calls to getMin, getMax, setMin or setMax on a
 * GaugeItem reach those fields through the overrides, even when made through a DashboardItem
 * reference.
 */
package com.landezo.b24.data;

import com.landezo.b24.entities.Gauge;

public class GaugeItem extends DashboardItem
{
    private int lowIndicatorColour;
    private int middleIndicatorColour;
    private int highIndicatorColour;
    private double lowToMiddleThreshold;
    private double middleToHighThreshold;
    /**
     * min and max hold this gauge's range, and the overridden getMin, getMax, setMin and setMax
     * use them instead of the DashboardItem versions.
     */
    private double min;
    private double max;

    /**
     * Leaves every field, including min and max, at 0.
     */
    public GaugeItem() {
    }

    public GaugeItem(Gauge gauge) {
        super(gauge.getTitle(), gauge.getExpression(), gauge.getSourceUnit().getTarget(), gauge.getDisplayUnit().getTarget(), gauge.getDashboardPosition());
        // The entity id, not a time, is stored in the inherited timestamp field.
        this.timestamp = gauge.getId();
        this.min = gauge.getMin();
        this.max = gauge.getMax();
        this.lowIndicatorColour = gauge.getLowIndicatorColour();
        this.middleIndicatorColour = gauge.getMiddleIndicatorColour();
        this.highIndicatorColour = gauge.getHighIndicatorColour();
        this.lowToMiddleThreshold = gauge.getLowToMiddleThreshold();
        this.middleToHighThreshold = gauge.getMiddleToHighThreshold();
        // Assigned directly to the inherited field, because the DashboardItem constructor call
        // takes no name.
        unknownDisplayUnitName = gauge.getUnknownDisplayUnitName();
    }

    public int getLowIndicatorColour()
    {
        return lowIndicatorColour;
    }

    /**
     * Overridden so range edits go to min rather than any field in DashboardItem.
     */
    @Override
    public void setMin(double min)
    {
        this.min = min;
    }

    public int getMiddleIndicatorColour()
    {
        return middleIndicatorColour;
    }

    /**
     * Like setMin, this writes this class's own max, so range edits stay in GaugeItem.
     */
    @Override
    public void setMax(double max)
    {
        this.max = max;
    }

    /**
     * Returns this class's min, which is the value set by the constructor or by setMin.
     */
    @Override
    public double getMin()
    {
        return min;
    }

    public int getHighIndicatorColour()
    {
        return highIndicatorColour;
    }

    /**
     * Returns this class's max, which is the value set by the constructor or by setMax.
     */
    @Override
    public double getMax()
    {
        return max;
    }

    public double getLowToMiddleThreshold()
    {
        return lowToMiddleThreshold;
    }

    public double getMiddleToHighThreshold() { return middleToHighThreshold; }

    @Override
    public String toString() {
        return "Gauge{" +
                "title='" + title + '\'' +
                ", expression='" + expression + '\'' +
                ", sourceUnits='" + sourceUnit + '\'' +
                ", displayUnits='" + displayUnit + '\'' +
                ", dashboardPosition=" + dashboardPosition +
                ", lowIndicatorColour=" + lowIndicatorColour +
                ", middleIndicatorColour=" + middleIndicatorColour +
                ", highIndicatorColour=" + highIndicatorColour +
                ", lowToMiddleThreshold=" + lowToMiddleThreshold +
                ", middleToHighThreshold=" + middleToHighThreshold +
                ", min=" + min +
                ", max=" + max +
                '}';
    }
}
