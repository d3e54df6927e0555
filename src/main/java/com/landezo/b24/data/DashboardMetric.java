/*
 * Builds a dashboard item from a stored Metric, adding its metric, format and action strings and a
 * summary through toString.
 */
package com.landezo.b24.data;

import com.landezo.b24.entities.Metric;

public class DashboardMetric extends DashboardItem {
    private String metric;
    private String format;
    private String action;

    public DashboardMetric(Metric metric) {
        // The unit relations are unwrapped with getTarget() before they reach the base class, so
        // getSourceUnit() and getDisplayUnit() must be non-null.
        super(metric.getTitle(), metric.getExpression(), metric.getSourceUnit().getTarget(), metric.getDisplayUnit().getTarget(), metric.getDashboardPosition());
        // The base class's timestamp field receives the metric's id.
        timestamp = metric.getId();
        this.metric = metric.getMetric();
        format = metric.getFormat();
        action = metric.getAction();
        this.unknownDisplayUnitName = metric.getUnknownDisplayUnitName();
    }

    /**
     * Leaves every field unset apart from the base class's min/max sentinels and zero tare.
     */
    public DashboardMetric() {
        super();
    }

    public String getMetric() {
        return metric;
    }

    public String getFormat() {
        return format;
    }

    public String getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "Metric{" +
                "title='" + title + '\'' +
                ", dashboardPosition='" + dashboardPosition + '\'' +
                ", expression='" + expression + '\'' +
                ", sourceUnits='" + sourceUnit + '\'' +
                ", displayUnits='" + displayUnit + '\'' +
                ", metric='" + metric + '\'' +
                ", format='" + format + '\'' +
                ", action='" + action + '\'' +
                '}';
    }
}
