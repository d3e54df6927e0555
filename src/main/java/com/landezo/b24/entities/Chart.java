/*
 * Persists one chart definition as an ObjectBox entity: plain fields hold its title, expression,
 * axis limits and display settings, and three ToOne relations link it to a source unit, a display
 * unit and its project. Every constructor builds all three relations first, because the accessors
 * and ChartCursor.putChart call setTarget and getTargetId on them directly. The export constructor
 * rebuilds a chart from a ChartExport by looking units up in a Unit box by hex value, so units
 * must already be stored before charts are imported. After a put, ChartCursor writes the assigned
 * id back onto the chart and attaches the store.
 */
package com.landezo.b24.entities;

import com.landezo.b24.data.ChartExport;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.query.QueryBuilder;
import io.objectbox.relation.ToOne;

/**
 * Entity to hold information about a chart
 */
@Entity
public class Chart {
    
    /**
     * Set by ChartCursor after each put to the store the chart was written through; being
     * transient, it is not stored as a property.
     */
    transient BoxStore __boxStore;
    
    private long id;
    
    private String title;
    private String expression;
    
    /**
     * Relations are stored as target ids, and a relation with no target has target id 0.
     */
    private ToOne<Unit> sourceUnit;
    private ToOne<Unit> displayUnit;
    /**
     * Copied from the export's unit name on import whether or not a matching display unit was
     * found.
     */
    private String unknownDisplayUnitName;
    
    private double YAxisMin;
    private double YAxisMax;
    private int update;
    private int numberOfPoints;
    private int traceColour;
    private int dashboardPosition;
    
    /**
     * Public, unlike the other two relations; ChartCursor reads it directly as chart.project.
     */
    public ToOne<Project> project;
    
    /**
     * The no-argument form the store uses when reading charts back; it only prepares the three
     * empty relations.
     */
    public Chart() {
        sourceUnit = new ToOne<>(this, ChartEntityInfo.sourceUnitRelation);
        displayUnit = new ToOne<>(this, ChartEntityInfo.displayUnitRelation);
        project = new ToOne<>(this, ChartEntityInfo.projectRelation);
    }
    
    /**
     * Leaves dashboardPosition at 0, unknownDisplayUnitName null and the project unset; these are
     * filled later through the setters or the public project field.
     */
    public Chart(String title, String expression, Unit sourceUnit, Unit displayUnit, double YAxisMin, double YAxisMax, int update, int numberOfPoints, int traceColour) {
        this.sourceUnit = new ToOne<>(this, ChartEntityInfo.sourceUnitRelation);
        this.displayUnit = new ToOne<>(this, ChartEntityInfo.displayUnitRelation);
        this.project = new ToOne<>(this, ChartEntityInfo.projectRelation);
        this.title = title;
        this.expression = expression;
        this.sourceUnit.setTarget(sourceUnit);
        this.displayUnit.setTarget(displayUnit);
        this.YAxisMin = YAxisMin;
        this.YAxisMax = YAxisMax;
        this.update = update;
        this.numberOfPoints = numberOfPoints;
        this.traceColour = traceColour;
    }
    
    /**
     * chartExport must not be null; unitBox is only queried when the export names a unit, and the
     * given project is linked directly rather than looked up.
     */
    public Chart(ChartExport chartExport, Box<Unit> unitBox, Project project) {
        this.sourceUnit = new ToOne<>(this, ChartEntityInfo.sourceUnitRelation);
        this.displayUnit = new ToOne<>(this, ChartEntityInfo.displayUnitRelation);
        this.project = new ToOne<>(this, ChartEntityInfo.projectRelation);
        this.title = chartExport.getTitle();
        this.expression = chartExport.getExpression();
        if (chartExport.getSourceUnit() != null) {
            // Picks the stored unit whose hex value equals the export's, ignoring case; findFirst
            // yields null when none matches, which leaves the relation empty, and with several
            // matches only one is used.
            this.sourceUnit.setTarget(unitBox.query().equal(UnitProperties.hexValueProperty, chartExport.getSourceUnit().getHexValue(), QueryBuilder.StringOrder.CASE_INSENSITIVE).build().findFirst());
        }
        if (chartExport.getDisplayUnit() != null) {
            // Same lookup for the display unit; a miss leaves it empty while
            // unknownDisplayUnitName below still keeps the exported name.
            this.displayUnit.setTarget(unitBox.query().equal(UnitProperties.hexValueProperty, chartExport.getDisplayUnit().getHexValue(), QueryBuilder.StringOrder.CASE_INSENSITIVE).build().findFirst());
        }
        this.unknownDisplayUnitName = chartExport.getUnitName();
        this.YAxisMin = chartExport.getYAxisMin();
        this.YAxisMax = chartExport.getYAxisMax();
        this.update = chartExport.getUpdate();
        this.numberOfPoints = chartExport.getNumberOfPoints();
        this.traceColour = chartExport.getTraceColour();
        this.dashboardPosition = chartExport.getDashboardPosition();
        this.project.setTarget(project);
    }
    
    public long getId() {
        return id;
    }
    
    public void setYAxisMin(double YAxisMin) {
        this.YAxisMin = YAxisMin;
    }
    
    public void setUpdate(int update) {
        this.update = update;
    }
    
    public void setId(long id) {
        this.id = id;
    }
    
    public void setSourceUnit(Unit sourceUnit) {
        this.sourceUnit.setTarget(sourceUnit);
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setYAxisMax(double YAxisMax) {
        this.YAxisMax = YAxisMax;
    }
    
    public void setNumberOfPoints(int numberOfPoints) {
        this.numberOfPoints = numberOfPoints;
    }
    
    public void setDisplayUnit(Unit displayUnit) {
        this.displayUnit.setTarget(displayUnit);
    }
    
    public void setExpression(String expression) {
        this.expression = expression;
    }
    
    public String getExpression() {
        return expression;
    }
    
    public void setTraceColour(int traceColour) {
        this.traceColour = traceColour;
    }
    
    public void setUnknownDisplayUnitName(String unknownDisplayUnitName) {
        this.unknownDisplayUnitName = unknownDisplayUnitName;
    }
    
    public ToOne<Unit> getSourceUnit() {
        return sourceUnit;
    }
    
    public void setDashboardPosition(int dashboardPosition) {
        this.dashboardPosition = dashboardPosition;
    }
    
    public ToOne<Unit> getDisplayUnit() {
        return displayUnit;
    }
    
    public String getUnknownDisplayUnitName() {
        return unknownDisplayUnitName;
    }
    
    public double getYAxisMin() {
        return YAxisMin;
    }
    
    public double getYAxisMax() {
        return YAxisMax;
    }
    
    public int getUpdate() {
        return update;
    }
    
    public int getNumberOfPoints() {
        return numberOfPoints;
    }
    
    public int getTraceColour() {
        return traceColour;
    }
    
    public int getDashboardPosition() {
        return dashboardPosition;
    }
    
    @Override
    public String toString() {
        // Without an attached project the project id shows as 0.
        return "Chart{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", expression='" + expression + '\'' +
                ", sourceUnits='" + sourceUnit.getTarget() + '\'' +
                ", displayUnits='" + displayUnit.getTarget() + '\'' +
                ", YAxisMin=" + YAxisMin +
                ", YAxisMax=" + YAxisMax +
                ", update=" + update +
                ", numberOfPoints=" + numberOfPoints +
                ", traceColour='" + traceColour + '\'' +
                ", dashboardPosition=" + dashboardPosition +
                ", project=" + project.getTargetId() +
                '}';
    }
}
