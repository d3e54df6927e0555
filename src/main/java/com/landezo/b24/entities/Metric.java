/*
 * Holds one dashboard metric as an ObjectBox entity: a title and expression, source and display
 * units, a separate display unit name, three further strings named metric, format and action, a
 * dashboard position and the owning project. The unit and project links are ToOne relations that
 * MetricCursor writes before the metric's own properties. One constructor takes plain values, and
 * another rebuilds a metric from a MetricExport by matching its unit names against the local Unit
 * box.
 */
package com.landezo.b24.entities;

import com.landezo.b24.data.MetricExport;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.query.QueryBuilder;
import io.objectbox.relation.ToOne;

@SuppressWarnings("unused")
@Entity
public class Metric {
    /**
     * Not persisted; MetricCursor sets it after every put, and the relations rely on it to load
     * their targets.
     */
    transient BoxStore __boxStore;

    /**
     * Stays 0 until the first put; MetricCursor then overwrites it with the id the store returned.
     */
    private long id;

    private String title;

    private String expression;

    private ToOne<Unit> sourceUnit;

    private ToOne<Unit> displayUnit;

    /**
     * Set only by the import constructor; the value constructor leaves it null, which MetricCursor
     * writes as no value.
     */
    private String unknownDisplayUnitName;

    private String metric;

    private String format;

    private String action;

    private int dashboardPosition;

    /**
     * Created by the field initializer, so every constructor gets a project relation; only the
     * import constructor gives it a target.
     */
    public ToOne<Project> project = new ToOne<>(this, MetricInfo.projectRelation);

    /**
     * Creates empty unit relations; they must not be left null, since MetricCursor calls
     * getTargetId on both without a null check.
     */
    public Metric() {
        sourceUnit = new ToOne<>(this, MetricInfo.sourceUnitRelation);
        displayUnit = new ToOne<>(this, MetricInfo.displayUnitRelation);
    }

    /**
     * Either unit may be null, leaving that relation without a target; dashboardPosition stays 0,
     * unknownDisplayUnitName stays null and no project is set.
     */
    public Metric(String title, String expression, Unit sourceUnit, Unit displayUnit, String metric, String format,
                  String action) {
        this.title = title;
        this.expression = expression;
        this.sourceUnit = new ToOne<>(this, MetricInfo.sourceUnitRelation);
        this.sourceUnit.setTarget(sourceUnit);
        this.displayUnit = new ToOne<>(this, MetricInfo.displayUnitRelation);
        this.displayUnit.setTarget(displayUnit);
        this.metric = metric;
        this.format = format;
        this.action = action;
    }

    /**
     * No id is copied, so the first put inserts a new metric. Each unit is found by a
     * case-insensitive name query on unitBox; when the export has no unit, or no stored unit has
     * that name, the relation has no target. The export's unknown display unit name is copied as
     * is, whether or not the lookup matched.
     */
    public Metric(MetricExport metric, Box<Unit> unitBox, Project project) {
        this.title = metric.getTitle();
        this.expression = metric.getExpression();
        this.sourceUnit = new ToOne<>(this, MetricInfo.sourceUnitRelation);
        // Units are looked up by name in the local store
        if(metric.getSourceUnit() != null)
            this.sourceUnit.setTarget(unitBox.query().equal(UnitProperties.nameProperty, metric.getSourceUnit().getName(), QueryBuilder.StringOrder.CASE_INSENSITIVE).build().findFirst());
        this.displayUnit = new ToOne<>(this, MetricInfo.displayUnitRelation);
        if(metric.getDisplayUnit() != null)
            this.displayUnit.setTarget(unitBox.query().equal(UnitProperties.nameProperty, metric.getDisplayUnit().getName(), QueryBuilder.StringOrder.CASE_INSENSITIVE).build().findFirst());
        this.unknownDisplayUnitName = metric.getUnknownDisplayUnitName();
        this.metric = metric.getMetric();
        this.format = metric.getFormat();
        this.action = metric.getAction();
        this.dashboardPosition = metric.getDashboardPosition();
        this.project.setTarget(project);
    }

    public long getId() {
        return id;
    }

    @SuppressWarnings("WeakerAccess")
    public void setId(long id) {
        this.id = id;
    }

    @SuppressWarnings("WeakerAccess")
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @SuppressWarnings("WeakerAccess")
    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getExpression() {
        return expression;
    }

    /**
     * Returns the relation, not the Unit; its getTarget gives the unit or null.
     */
    public ToOne<Unit> getSourceUnit() {
        return sourceUnit;
    }

    /**
     * Changes the target in memory only; the store sees it on the next put, when MetricCursor also
     * writes a target that needs it.
     */
    public void setSourceUnit(Unit sourceUnit) {
        this.sourceUnit.setTarget(sourceUnit);
    }

    public ToOne<Unit> getDisplayUnit() {
        return displayUnit;
    }

    @SuppressWarnings("WeakerAccess")
    public void setDisplayUnit(Unit displayUnit) {
        this.displayUnit.setTarget(displayUnit);
    }

    public String getUnknownDisplayUnitName() {
        return unknownDisplayUnitName;
    }

    @SuppressWarnings("WeakerAccess")
    public void setUnknownDisplayUnitName(String unknownDisplayUnitName) {
        this.unknownDisplayUnitName = unknownDisplayUnitName;
    }

    @SuppressWarnings("WeakerAccess")
    public void setMetric(String metric) {
        this.metric = metric;
    }

    @SuppressWarnings("SameParameterValue")
    public void setFormat(String format) {
        this.format = format;
    }

    @SuppressWarnings("SameParameterValue")
    public void setAction(String action) {
        this.action = action;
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

    public void setDashboardPosition(int dashboardPosition) {
        this.dashboardPosition = dashboardPosition;
    }

    public int getDashboardPosition() {
        return dashboardPosition;
    }

    /**
     * Unit targets are resolved with getTarget, which may read from the store, while the project
     * appears only as its target id.
     */
    @Override
    public String toString() {
        return "Metric{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", expression='" + expression + '\'' +
                ", sourceUnits='" + sourceUnit.getTarget() + '\'' +
                ", displayUnits='" + displayUnit.getTarget() + '\'' +
                ", unknownDisplayUnitName='" + unknownDisplayUnitName + '\'' +
                ", metric='" + metric + '\'' +
                ", format='" + format + '\'' +
                ", action='" + action + '\'' +
                ", dashboardPosition=" + dashboardPosition +
                ", project=" + project.getTargetId() +
                '}';
    }
}
