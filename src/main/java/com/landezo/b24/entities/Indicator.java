/*
 * Holds one dashboard indicator as an ObjectBox entity: a title and expression, three colours with
 * two thresholds, a dashboard position and the owning project. Unlike Gauge it has no units or
 * range, and its only relation is the project, which IndicatorCursor stores before the indicator
 * itself. One constructor takes plain values, and another copies an IndicatorExport and links it
 * to a given project.
 */
package com.landezo.b24.entities;

import com.landezo.b24.data.IndicatorExport;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToOne;

@SuppressWarnings("unused")
@Entity
public class Indicator  {
    /**
     * Not persisted; IndicatorCursor sets it after every put, and the project relation relies on
     * it to load its target.
     */
    transient BoxStore __boxStore;

    /**
     * Stays 0 until the first put, after which IndicatorCursor writes back the id the store
     * returned.
     */
    private long id;

    private String title;

    private String expression;

    private int lowIndicatorColour;

    private int middleIndicatorColour;

    private int highIndicatorColour;

    /**
     * Stored as given; nothing checks that lowToMiddleThreshold is below middleToHighThreshold.
     */
    private double lowToMiddleThreshold;

    private double middleToHighThreshold;

    private int dashboardPosition;

    /**
     * Created by the field initializer, so the empty constructor needs no body: every instance
     * already has a relation object, which IndicatorCursor reads for its target id without a null
     * check.
     */
    public ToOne<Project> project = new ToOne<>(this, IndicatorInfo.projectRelation);

    public Indicator() {
    }

    /**
     * Leaves dashboardPosition at 0 and the project relation without a target.
     */
    public Indicator(String title, String expression, int lowIndicatorColour, int middleIndicatorColour,
                     int highIndicatorColour, double lowToMiddleThreshold, double middleToHighThreshold) {
        this.title = title;
        this.expression = expression;
        this.lowIndicatorColour = lowIndicatorColour;
        this.middleIndicatorColour = middleIndicatorColour;
        this.highIndicatorColour = highIndicatorColour;
        this.lowToMiddleThreshold = lowToMiddleThreshold;
        this.middleToHighThreshold = middleToHighThreshold;
    }

    /**
     * No id is copied, so the first put inserts a new indicator; passing a null project leaves the
     * relation without a target.
     */
    public Indicator(IndicatorExport indicator, Project project) {
        this.title = indicator.getTitle();
        this.expression = indicator.getExpression();
        this.lowIndicatorColour = indicator.getLowIndicatorColour();
        this.middleIndicatorColour = indicator.getMiddleIndicatorColour();
        this.highIndicatorColour = indicator.getHighIndicatorColour();
        this.lowToMiddleThreshold = indicator.getLowToMiddleThreshold();
        this.middleToHighThreshold = indicator.getMiddleToHighThreshold();
        this.dashboardPosition = indicator.getDashboardPosition();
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

    @SuppressWarnings("SameParameterValue")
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
     * Shows the project only as its target id, without loading the project.
     */
    @Override
    public String toString() {
        return "Indicator{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", expression='" + expression + '\'' +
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
