/*
 * Flat copy of a Metric's title, expression, units, unknown display unit name, dashboard position
 * and metric, format and action strings, laid out for JSON with Gson. Unlike the other export
 * classes it holds whole Unit objects, so each entry nests the units' own JSON.
 */
package com.landezo.b24.data;

import com.landezo.b24.entities.Metric;
import com.landezo.b24.entities.Unit;
import com.google.gson.annotations.SerializedName;

public class MetricExport {
    /**
     * These JSON keys match the Java field names; keep them if the fields are renamed, since any
     * JSON written earlier uses these keys.
     */
    @SerializedName(value = "unknownDisplayUnitName")private String unknownDisplayUnitName;
    @SerializedName(value = "title")private String title;
    @SerializedName(value = "expression")private String expression;
    /**
     * After the Metric constructor these hold Unit entities, not relations.
     */
    @SerializedName(value = "sourceUnit")private Unit sourceUnit;
    @SerializedName(value = "displayUnit")private Unit displayUnit;
    @SerializedName(value = "dashboardPosition")private int dashboardPosition;
    @SerializedName(value = "metric")private String metric;
    @SerializedName(value = "format")private String format;
    @SerializedName(value = "action")private String action;

    /**
     * No-argument form for Gson; fields stay null or zero until filled from JSON.
     */
    public MetricExport(){}

    /**
     * Resolves the source and display unit relations through getTarget() so the export holds the units
     * themselves and not references.
     */
    public MetricExport(Metric metric) {
        // getSourceUnit() and getDisplayUnit() must be non-null for the getTarget() calls below.
        unknownDisplayUnitName = metric.getUnknownDisplayUnitName();
        title = metric.getTitle();
        expression = metric.getExpression();
        sourceUnit = metric.getSourceUnit().getTarget();
        displayUnit = metric.getDisplayUnit().getTarget();
        dashboardPosition = metric.getDashboardPosition();
        this.metric = metric.getMetric();
        this.format = metric.getFormat();
        this.action = metric.getAction();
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
        // Lists every exported field, with units rendered through Unit's own toString.
        return "MetricExport{" +
                "title='" + title + '\'' +
                ", expression='" + expression + '\'' +
                ", sourceUnit=" + sourceUnit +
                ", displayUnit=" + displayUnit +
                ", unknownDisplayUnitName='" + unknownDisplayUnitName + '\'' +
                ", dashboardPosition=" + dashboardPosition +
                ", metric='" + metric + '\'' +
                ", format='" + format + '\'' +
                ", action='" + action + '\'' +
                '}';
    }
}
