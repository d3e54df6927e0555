/*
 * Holds one dashboard gauge as an ObjectBox entity: title and expression, source and display
 * units, a min–max range, three indicator colours with two thresholds, a dashboard position and
 * the owning project. The unit and project links are ToOne relations that GaugeCursor reads when
 * storing the gauge, putting related objects first and then the gauge's own properties. One
 * constructor takes plain values, and another rebuilds a gauge from a GaugeExport by matching
 * units by name against the local Unit box. After each put, GaugeCursor writes the new id back and
 * attaches the store.
 */
package com.landezo.b24.entities;

import com.landezo.b24.data.GaugeExport;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.query.QueryBuilder;
import io.objectbox.relation.ToOne;

@SuppressWarnings("unused")
@Entity
public class Gauge {
    /**
     * Not persisted; GaugeCursor sets it after every put, and the ToOne relations of a stored
     * gauge rely on it to load their targets.
     */
    transient BoxStore __boxStore;

    /**
     * Stays 0 until the first put; GaugeCursor passes it to the store, which inserts a new object
     * for 0, and then overwrites it with the returned id.
     */
    private long id;

    private String title;

    private String expression;

    private ToOne<Unit> sourceUnit;

    private ToOne<Unit> displayUnit;

    /**
     * Set only by the import constructor, from the export's unit name; otherwise null, which
     * GaugeCursor writes as no value.
     */
    private String unknownDisplayUnitName;

    /**
     * The range and the thresholds are stored as given; nothing here checks that min is below max
     * or that the thresholds lie between them.
     */
    private double min;

    private double max;

    private int lowIndicatorColour;

    private int middleIndicatorColour;

    private int highIndicatorColour;

    private double lowToMiddleThreshold;

    private double middleToHighThreshold;

    private int dashboardPosition;

    /**
     * Created by the field initializer, so every constructor gets a relation object; only the
     * import constructor gives it a target.
     */
    public ToOne<Project> project = new ToOne<>(this, GaugeInfo.projectRelation);

    /**
     * Creates empty unit relations; they must not be left null, since GaugeCursor calls
     * getTargetId on both without a null check.
     */
    public Gauge() {
        sourceUnit = new ToOne<>(this, GaugeInfo.sourceUnitRelation);
        displayUnit = new ToOne<>(this, GaugeInfo.displayUnitRelation);
    }

    /**
     * Either unit may be null, leaving that relation without a target; dashboardPosition stays 0
     * and no project is set.
     */
    public Gauge(String title, String expression, Unit sourceUnit, Unit displayUnit, int lowIndicatorColour,
                 int middleIndicatorColour, int highIndicatorColour, double lowToMiddleThreshold,
                 double middleToHighThreshold, double min, double max) {
        this.title = title;
        this.expression = expression;
        this.sourceUnit = new ToOne<>(this, GaugeInfo.sourceUnitRelation);
        this.sourceUnit.setTarget(sourceUnit);
        this.displayUnit = new ToOne<>(this, GaugeInfo.displayUnitRelation);
        this.displayUnit.setTarget(displayUnit);
        this.lowIndicatorColour = lowIndicatorColour;
        this.middleIndicatorColour = middleIndicatorColour;
        this.highIndicatorColour = highIndicatorColour;
        this.lowToMiddleThreshold = lowToMiddleThreshold;
        this.middleToHighThreshold = middleToHighThreshold;
        this.min = min;
        this.max = max;
    }

    /**
     * No id is copied, so the result is a new gauge with id 0 that the first put inserts. Each
     * unit is found by a case-insensitive name query on unitBox; when the export has no unit, or
     * no stored unit has that name, the relation has no target. For example, an export unit named
     * "KPA" matches a stored unit named "kPa".
     */
    public Gauge(GaugeExport gauge, Box<Unit> unitBox, Project project) {
        this.title = gauge.getTitle();
        this.expression = gauge.getExpression();
        this.sourceUnit = new ToOne<>(this, GaugeInfo.sourceUnitRelation);
        // Units are looked up by name in the local store
        if(gauge.getSourceUnit() != null)
            this.sourceUnit.setTarget(unitBox.query().equal(UnitProperties.nameProperty, gauge.getSourceUnit().getName(), QueryBuilder.StringOrder.CASE_INSENSITIVE).build().findFirst());
        this.displayUnit = new ToOne<>(this, GaugeInfo.displayUnitRelation);
        if(gauge.getDisplayUnit() != null)
            this.displayUnit.setTarget(unitBox.query().equal(UnitProperties.nameProperty, gauge.getDisplayUnit().getName(), QueryBuilder.StringOrder.CASE_INSENSITIVE).build().findFirst());
        // Kept whether or not the display unit lookup matched, so the export's name survives even
        // when the relation is empty.
        this.unknownDisplayUnitName = gauge.getUnitName();
        this.min = gauge.getMin();
        this.max = gauge.getMax();
        this.lowIndicatorColour = gauge.getLowIndicatorColour();
        this.middleIndicatorColour = gauge.getMiddleIndicatorColour();
        this.highIndicatorColour = gauge.getHighIndicatorColour();
        this.lowToMiddleThreshold = gauge.getLowToMiddleThreshold();
        this.middleToHighThreshold = gauge.getMiddleToHighThreshold();
        this.dashboardPosition = gauge.getDashboardPosition();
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
     * Changes the target in memory only; the store sees it on the next put, when GaugeCursor also
     * stores a target that needs it.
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
    public void setMin(double min) {
        this.min = min;
    }

    @SuppressWarnings("WeakerAccess")
    public void setMax(double max) {
        this.max = max;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    @SuppressWarnings("WeakerAccess")
    public void setLowIndicatorColour(int lowIndicatorColour) {
        this.lowIndicatorColour = lowIndicatorColour;
    }

    @SuppressWarnings("WeakerAccess")
    public void setMiddleIndicatorColour(int middleIndicatorColour) {
        this.middleIndicatorColour = middleIndicatorColour;
    }

    @SuppressWarnings("WeakerAccess")
    public void setHighIndicatorColour(int highIndicatorColour) {
        this.highIndicatorColour = highIndicatorColour;
    }

    @SuppressWarnings({"SameParameterValue", "WeakerAccess"})
    public void setLowToMiddleThreshold(double lowToMiddleThreshold) {
        this.lowToMiddleThreshold = lowToMiddleThreshold;
    }

    @SuppressWarnings("SameParameterValue")
    public void setMiddleToHighThreshold(double middleToHighThreshold) {
        this.middleToHighThreshold = middleToHighThreshold;
    }

    public int getLowIndicatorColour() {
        return lowIndicatorColour;
    }

    public int getMiddleIndicatorColour() {
        return middleIndicatorColour;
    }

    public int getHighIndicatorColour() {
        return highIndicatorColour;
    }

    public double getLowToMiddleThreshold() {
        return lowToMiddleThreshold;
    }

    public double getMiddleToHighThreshold() {
        return middleToHighThreshold;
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
        return "Gauge{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", expression='" + expression + '\'' +
                ", sourceUnits='" + sourceUnit.getTarget() + '\'' +
                ", displayUnits='" + displayUnit.getTarget() + '\'' +
                ", min=" + min +
                ", max=" + max +
                ", lowIndicatorColour=" + lowIndicatorColour +
                ", middleIndicatorColour=" + middleIndicatorColour +
                ", highIndicatorColour=" + highIndicatorColour +
                ", lowToMiddleThreshold=" + lowToMiddleThreshold +
                ", middleToHighThreshold=" + middleToHighThreshold +
                ", dashboardPosition=" + dashboardPosition +
                ", project=" + project.getTargetId() +
                '}';
    }
}
