/*
 * Persists one node of an expression tree as an ObjectBox entity. A parent ToOne points to another
 * ExpressionElement, so elements form a tree. Five further ToOne relations can link the node to a
 * dashboard tile, and tileType names which link is used. The export constructor copies only scalar
 * fields. The node constructor also resolves the parent by elementId from an ExpressionElementBox
 * and picks the tile link from the runtime type of the object passed in, so parents must be stored
 * before their children. ExpressionElementCursor writes the element and sets its id and store
 * after a put.
 */
package com.landezo.b24.entities;

import com.landezo.b24.data.ExpressionElementExport;
import com.landezo.b24.data.ExpressionElementNode;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.relation.ToOne;

/**
 * Entity to hold information about an element with an expression
 */
@Entity
public class ExpressionElement {
    
    /**
     * Set by ExpressionElementCursor after each put; transient, so it is not stored as a property.
     */
    transient BoxStore __boxStore;
    
    private long id;
    
    /**
     * Element id carried over from the export or tree node; the node constructor matches a parent
     * by this value, not by the store id.
     */
    private long elementId;
    /**
     * Position passed in by the caller of the node constructor, or copied from the export.
     */
    private int order;
    private String type;
    private String value;
    private boolean selectable;
    private boolean selected;
    /**
     * Names which of the five tile relations is in use (tank, metric, indicator, gauge or chart),
     * or null when none is.
     */
    private String tileType;
    
    /**
     * Self-relation that forms the tree; a root element has no target here.
     */
    private ToOne<ExpressionElement> parent;
    
    private ToOne<Tank> tank;
    private ToOne<Metric> metric;
    private ToOne<Indicator> indicator;
    private ToOne<Gauge> gauge;
    private ToOne<Chart> chart;
    
    /**
     * The no-argument form the store uses when reading elements back; it only prepares the six
     * empty relations, which the cursor and the getters rely on being non-null.
     */
    public ExpressionElement() {
        parent = new ToOne<>(this, ExpressionElementInfo.parentRelation);
        tank = new ToOne<>(this, ExpressionElementInfo.tankRelation);
        metric = new ToOne<>(this, ExpressionElementInfo.metricRelation);
        indicator = new ToOne<>(this, ExpressionElementInfo.indicatorRelation);
        gauge = new ToOne<>(this, ExpressionElementInfo.gaugeRelation);
        chart = new ToOne<>(this, ExpressionElementInfo.chartRelation);
    }
    
    /**
     * Copies only scalar fields; parent, tile relations and tileType stay empty until they are set
     * through the setters.
     */
    public ExpressionElement(ExpressionElementExport expressionElementExport) {
        parent = new ToOne<>(this, ExpressionElementInfo.parentRelation);
        tank = new ToOne<>(this, ExpressionElementInfo.tankRelation);
        metric = new ToOne<>(this, ExpressionElementInfo.metricRelation);
        indicator = new ToOne<>(this, ExpressionElementInfo.indicatorRelation);
        gauge = new ToOne<>(this, ExpressionElementInfo.gaugeRelation);
        chart = new ToOne<>(this, ExpressionElementInfo.chartRelation);
        
        this.elementId = expressionElementExport.getElementId();
        this.order = expressionElementExport.getOrder();
        this.type = expressionElementExport.getType();
        this.value = expressionElementExport.getValue();
        this.selectable = expressionElementExport.isSelectable();
        this.selected = expressionElementExport.isSelected();
    }
    
    /**
     * Builds an element from a tree node; the parent must already be stored in
     * expressionElementBox, so parents have to be written before their children.
     */
    public ExpressionElement(ExpressionElementNode expressionElementNode, int order, Object object, Box<ExpressionElement> expressionElementBox) {
        parent = new ToOne<>(this, ExpressionElementInfo.parentRelation);
        tank = new ToOne<>(this, ExpressionElementInfo.tankRelation);
        metric = new ToOne<>(this, ExpressionElementInfo.metricRelation);
        indicator = new ToOne<>(this, ExpressionElementInfo.indicatorRelation);
        gauge = new ToOne<>(this, ExpressionElementInfo.gaugeRelation);
        chart = new ToOne<>(this, ExpressionElementInfo.chartRelation);
        
        this.elementId = expressionElementNode.getId();
        this.order = order;
        this.type = expressionElementNode.getType();
        this.value = expressionElementNode.getValue();
        // A node without a parent becomes a root with an empty parent relation.
        if (expressionElementNode.getParent() == null) {
            this.parent.setTarget((ExpressionElement) null);
        } else {
            // Looks the parent up by elementId; if it is not stored yet, findFirst gives null and
            // the element is saved without a parent, and with duplicate elementIds only one match
            // is used.
            this.parent.setTarget(expressionElementBox.query().equal(ExpressionElementInfo.elementIdProperty, expressionElementNode.getParent().getId()).build().findFirst());
        }
        // The runtime type of object picks both the relation and its tileType label; for example,
        // a Gauge sets gauge and tileType "gauge" while the other four relations stay empty.
        if (object instanceof Tank) {
            this.tileType = "tank";
            this.tank.setTarget((Tank) object);
        } else if (object instanceof Metric) {
            this.tileType = "metric";
            this.metric.setTarget((Metric) object);
        } else if (object instanceof Indicator) {
            this.tileType = "indicator";
            this.indicator.setTarget((Indicator) object);
        } else if (object instanceof Gauge) {
            this.tileType = "gauge";
            this.gauge.setTarget((Gauge) object);
        } else if (object instanceof Chart) {
            this.tileType = "chart";
            this.chart.setTarget((Chart) object);
        } else {
            // A null object or any other type leaves every tile relation empty.
            this.tileType = null;
        }
        this.selectable = expressionElementNode.isSelectable();
        this.selected = expressionElementNode.isSelected();
        
    }
    
    public long getId() {
        return id;
    }
    
    public void setId(long id) {
        this.id = id;
    }
    
    /**
     * These setters change only the relation; tileType is set separately through setTileType, so
     * callers must keep the two in step.
     */
    public void setChart(Chart chart) {
        this.chart.setTarget(chart);
    }
    
    public void setParent(ExpressionElement exp) {
        this.parent.setTarget(exp);
    }
    
    public void setGauge(Gauge gauge) {
        this.gauge.setTarget(gauge);
    }
    
    public void setIndicator(Indicator indicator) {
        this.indicator.setTarget(indicator);
    }
    
    public void setMetric(Metric metric) {
        this.metric.setTarget(metric);
    }
    
    public void setTank(Tank tank) {
        this.tank.setTarget(tank);
    }
    
    public void setTileType(String tileType) {
        this.tileType = tileType;
    }
    
    public long getElementId() {
        return elementId;
    }
    
    public int getOrder() {
        return order;
    }
    
    public String getType() {
        return type;
    }
    
    public String getValue() {
        return value;
    }
    
    public ToOne<ExpressionElement> getParent() {
        return parent;
    }
    
    public boolean isSelectable() {
        return selectable;
    }
    
    public boolean isSelected() {
        return selected;
    }
    
    public String getTileType() {
        return tileType;
    }
    
    public ToOne<Chart> getChart() {
        return chart;
    }
    
    public ToOne<Gauge> getGauge() {
        return gauge;
    }
    
    public ToOne<Indicator> getIndicator() {
        return indicator;
    }
    
    public ToOne<Metric> getMetric() {
        return metric;
    }
    
    public ToOne<Tank> getTank() {
        return tank;
    }
    
    /**
     * Shows only the parent's store id (or null) instead of the whole parent, and ends with a
     * newline so that a list of elements prints one per line.
     */
    @Override
    public String toString() {
        return "ExpressionElement{" +
                "id=" + id +
                ", elementId=" + elementId +
                ", order=" + order +
                ", type='" + type + '\'' +
                ", value='" + value + '\'' +
                ", parent=" + (parent.getTarget() == null ? null : parent.getTarget().getId()) +
                ", selectable=" + selectable +
                ", selected=" + selected +
                ", tileType='" + tileType + '\'' +
                ", chart=" + chart.getTarget() +
                ", gauge=" + gauge.getTarget() +
                ", indicator=" + indicator.getTarget() +
                ", metric=" + metric.getTarget() +
                ", tank=" + tank.getTarget() +
                "}\n";
    }
}
