/*
 * Holds one dashboard card's state: its title, expression, units and position, the latest value
 * with its running minimum and maximum, a tare, the CardView showing it, and flags for enabled,
 * selected, expanded and hidden. setValue is the one method that changes more than one field,
 * widening the min/max range as values arrive; the rest are plain accessors. Subclasses fill the
 * protected fields from stored entities.
 */
package com.landezo.b24.data;

import android.support.v7.widget.CardView;

import com.landezo.b24.entities.Unit;

public class DashboardItem {
    protected String title;
    protected String expression;
    protected Unit sourceUnit;
    protected Unit displayUnit;
    protected String unknownDisplayUnitName;
    protected int dashboardPosition;
    /**
     * Set by subclasses from the entity's id, not from a clock.
     */
    protected long timestamp;
    private double value;
    private double min;
    private double max;
    private double tare;
    private CardView cardView;
    private boolean enabled;
    private boolean selected;
    private boolean expanded;
    private boolean hidden;

    public DashboardItem() {
        // These are sentinels so that the first setValue replaces both bounds: with min at the
        // largest double and max at its negative, any real value is below the one and above the
        // other.
        min = Double.MAX_VALUE;
        max = -Double.MAX_VALUE;
        tare = 0.0;
    }

    public DashboardItem(String title, String expression, Unit sourceUnit, Unit displayUnit, int dashboardPosition) {
        this.title = title;
        this.expression = expression;
        this.sourceUnit = sourceUnit;
        this.displayUnit = displayUnit;
        this.dashboardPosition = dashboardPosition;
        // Same sentinels as the no-argument constructor; until setValue runs, getMin and getMax
        // return them.
        min = Double.MAX_VALUE;
        max = -Double.MAX_VALUE;
        tare = 0.0;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public void setDashboardPosition(int dashboardPosition) {
        this.dashboardPosition = dashboardPosition;
    }

    public void setCardView(CardView cardView) {
        this.cardView = cardView;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public double getMin() {
        return min;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setValue(double value) {
        // Example: after construction, setValue(3) sets min and max to 3; setValue(5) then raises
        // max to 5 and leaves min at 3. The tare is not applied here.
        this.value = value;
        if(value > max) max = value;
        if(value < min) min = value;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public double getMax() {
        return max;
    }

    public void setTare(double tare) {
        this.tare = tare;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public CardView getCardView() {
        return cardView;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isHidden() {
        return hidden;
    }

    public double getValue() {
        return value;
    }

    public double getTare() {
        return tare;
    }

    public String getTitle() {
        return title;
    }

    public String getExpression() {
        return expression;
    }

    public Unit getSourceUnit() {
        return sourceUnit;
    }

    public Unit getDisplayUnit() {
        return displayUnit;
    }

    public String getUnknownDisplayUnitName() {
        return unknownDisplayUnitName;
    }

    public int getDashboardPosition() {
        return dashboardPosition;
    }
}
