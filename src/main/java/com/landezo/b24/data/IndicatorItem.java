/*
 * Builds the dashboard's live state for one indicator tile from a stored Indicator entity. It
 * passes the title, expression and position to DashboardItem and keeps the entity id in the
 * inherited timestamp field. It copies the three colours and two thresholds, which the getters
 * return unchanged.
 */
package com.landezo.b24.data;

import com.landezo.b24.entities.Indicator;

public class IndicatorItem extends DashboardItem
{
    private int lowIndicatorColour;
    private int middleIndicatorColour;
    private int highIndicatorColour;
    private double lowToMiddleThreshold;
    private double middleToHighThreshold;

    /**
     * Leaves every field at its default, so colours and thresholds are 0.
     */
    public IndicatorItem()
    {
    }

    public IndicatorItem(Indicator indicator) {
        // No units are taken from an Indicator, so null is passed for both the source unit and the
        // display unit.
        super(indicator.getTitle(), indicator.getExpression(), null, null, indicator.getDashboardPosition());
        // The entity id, not a time, goes into the inherited timestamp field.
        this.timestamp = indicator.getId();
        this.lowIndicatorColour = indicator.getLowIndicatorColour();
        this.middleIndicatorColour = indicator.getMiddleIndicatorColour();
        this.highIndicatorColour = indicator.getHighIndicatorColour();
        this.lowToMiddleThreshold = indicator.getLowToMiddleThreshold();
        this.middleToHighThreshold = indicator.getMiddleToHighThreshold();
    }

    public int getLowIndicatorColour()
    {
        return lowIndicatorColour;
    }

    public int getMiddleIndicatorColour()
    {
        return middleIndicatorColour;
    }

    public int getHighIndicatorColour()
    {
        return highIndicatorColour;
    }

    public double getLowToMiddleThreshold()
    {
        return lowToMiddleThreshold;
    }

    public double getMiddleToHighThreshold() { return middleToHighThreshold; }

    @Override
    public String toString() {
        return "Indicator{" +
                "title='" + title + '\'' +
                ", expression='" + expression + '\'' +
                ", dashboardPosition=" + dashboardPosition +
                ", lowIndicatorColour=" + lowIndicatorColour +
                ", middleIndicatorColour=" + middleIndicatorColour +
                ", highIndicatorColour=" + highIndicatorColour +
                ", lowToMiddleThreshold=" + lowToMiddleThreshold +
                ", middleToHighThreshold=" + middleToHighThreshold +
                '}';
    }
}
