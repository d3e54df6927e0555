/*
 * Holds one stored tank record: a title, an expression, a min and max range, three indicator
 * colours with two thresholds, a dashboard position, and a to-one link to a project. TankCursor
 * writes it, stores a new project target first if needed, puts the assigned id back and sets
 * __boxStore. A tank can be copied from a TankExport with its project attached, or built from
 * single values with no project. toString reports the project only by id.
 */
package com.landezo.b24.entities;

import com.landezo.b24.data.TankExport;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToOne;

@Entity
public class Tank {

    /**
     * Set by TankCursor.put after a store; transient keeps it out of the stored properties.
     */
    transient BoxStore __boxStore;

    /**
     * Stays 0 until TankCursor.put writes back the id the store returned.
     */
    private long id;

    private String title;

    private String expression;

    private double min;
    private double max;

    /**
     * Colours are plain ints; this class neither converts nor checks them.
     */
    private int lowIndicatorColour;
    private int middleIndicatorColour;
    private int highIndicatorColour;

    private double lowToMiddleThreshold;
    private double middleToHighThreshold;

    private int dashboardPosition;

    /**
     * Created at field initialization so every Tank, including one built by the no-argument
     * constructor, has a relation bound to TankInfo.projectRelation before TankCursor.put reads
     * it.
     */
    public ToOne<Project> project = new ToOne<>(this, TankInfo.projectRelation);

    /**
     * Gives the store an instance to fill; id stays 0 and the project is unset.
     */
    public Tank() {
    }

    /**
     * Copies every exported value except the id, so the tank is stored as a new record. The given
     * project becomes the relation target, and if that project has no id yet, TankCursor.put
     * stores it first.
     */
    public Tank(TankExport tankExport, Project projectToInsert) {
        this.title = tankExport.getTitle();
        this.expression = tankExport.getExpression();
        this.min = tankExport.getMin();
        this.max = tankExport.getMax();
        this.lowIndicatorColour = tankExport.getLowIndicatorColour();
        this.middleIndicatorColour = tankExport.getMiddleIndicatorColour();
        this.highIndicatorColour = tankExport.getHighIndicatorColour();
        this.lowToMiddleThreshold = tankExport.getLowToMiddleThreshold();
        this.middleToHighThreshold = tankExport.getMiddleToHighThreshold();
        this.dashboardPosition = tankExport.getDashboardPosition();
        // A null projectToInsert leaves the relation without a target, and put then writes a
        // project id of 0.
        this.project.setTarget(projectToInsert);
    }

    /**
     * Leaves the project relation empty and dashboardPosition at 0; the caller sets the project
     * before the tank is stored.
     */
    public Tank(String title, String expression, int lowIndicatorColour, int middleIndicatorColour, int highIndicatorColour,
                 double lowToMiddleThreshold, double middleToHighThreshold, double min, double max) {
        this.title = title;
        this.expression = expression;
        this.lowIndicatorColour = lowIndicatorColour;
        this.middleIndicatorColour = middleIndicatorColour;
        this.highIndicatorColour = highIndicatorColour;
        this.lowToMiddleThreshold = lowToMiddleThreshold;
        this.middleToHighThreshold = middleToHighThreshold;
        this.min = min;
        this.max = max;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getExpression() {
        return expression;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public int getLowIndicatorColour() {
        return lowIndicatorColour;
    }

    public void setLowIndicatorColour(int lowIndicatorColour) {
        this.lowIndicatorColour = lowIndicatorColour;
    }

    public int getMiddleIndicatorColour() {
        return middleIndicatorColour;
    }

    public void setMiddleIndicatorColour(int middleIndicatorColour) {
        this.middleIndicatorColour = middleIndicatorColour;
    }

    public int getHighIndicatorColour() {
        return highIndicatorColour;
    }

    public void setHighIndicatorColour(int highIndicatorColour) {
        this.highIndicatorColour = highIndicatorColour;
    }

    public double getLowToMiddleThreshold() {
        return lowToMiddleThreshold;
    }

    public void setLowToMiddleThreshold(double lowToMiddleThreshold) {
        this.lowToMiddleThreshold = lowToMiddleThreshold;
    }

    public double getMiddleToHighThreshold() {
        return middleToHighThreshold;
    }

    public void setMiddleToHighThreshold(double middleToHighThreshold) {
        this.middleToHighThreshold = middleToHighThreshold;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public void setDashboardPosition(int dashboardPosition) {
        this.dashboardPosition = dashboardPosition;
    }

    public int getDashboardPosition() {
        return dashboardPosition;
    }

    /**
     * Uses only the project's target id, so printing a tank never loads the project; with no
     * project set it shows 0.
     */
    @Override
    public String toString() {
        return "Tank{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", expression='" + expression + '\'' +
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
