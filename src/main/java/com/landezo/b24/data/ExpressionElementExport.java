/*
 * Flattens one stored ExpressionElement into plain values for Gson. Object links are replaced by
 * numbers: the parent becomes the parent's order, or -1 for a root. The owning tile becomes that
 * tile's dashboard position, looked up according to the element's tile type string. The
 * no-argument constructor leaves every field at its default for Gson to fill.
 */
package com.landezo.b24.data;

import com.landezo.b24.entities.ExpressionElement;
import com.google.gson.annotations.SerializedName;

public class ExpressionElementExport
{
    /**
     * Dashboard position of the owning tile; it stays 0 when the tile type matches none of the
     * five cases.
     */
    @SerializedName("tilePosition")
    private int tilePosition;
    @SerializedName("elementId")
    private long elementId;
    @SerializedName("order")
    private int order;
    @SerializedName("type")
    private String type;
    @SerializedName("value")
    private String value;
    /**
     * Order of the parent element, or -1 when the element has no parent.
     */
    @SerializedName("parentOrder")
    private int parentOrder;
    @SerializedName("selectable")
    private boolean selectable;
    @SerializedName("selected")
    private boolean selected;

    public ExpressionElementExport() {
    }

    public ExpressionElementExport(ExpressionElement expressionElement)
    {
        this.elementId = expressionElement.getElementId();
        this.order = expressionElement.getOrder();
        this.type = expressionElement.getType();
        this.value = expressionElement.getValue();
        // Only the parent's order is kept, not its id, so within one export a parent is identified
        // by its order.
        if (expressionElement.getParent().getTarget() != null)
        {
            this.parentOrder = expressionElement.getParent().getTarget().getOrder();
        }
        else
        {
            this.parentOrder = -1;
        }
        this.selectable = expressionElement.isSelectable();
        this.selected = expressionElement.isSelected();
        // A switch on a String needs a non-null tile type. An unknown type matches no case and
        // leaves tilePosition at its default of 0.
        switch (expressionElement.getTileType())
        {
            case "chart":
                // Assumes the relation for the named tile type is set; getTarget() returning null here
                // would throw.
                this.tilePosition = expressionElement.getChart().getTarget().getDashboardPosition();
                break;
            case "gauge":
                this.tilePosition = expressionElement.getGauge().getTarget().getDashboardPosition();
                break;
            case "indicator":
                this.tilePosition = expressionElement.getIndicator().getTarget().getDashboardPosition();
                break;
            case "metric":
                this.tilePosition = expressionElement.getMetric().getTarget().getDashboardPosition();
                break;
            case "tank":
                this.tilePosition = expressionElement.getTank().getTarget().getDashboardPosition();
                break;
        }
    }

    public long getElementId()
    {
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

    public int getParentOrder() {
        return parentOrder;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getTilePosition() {
        return tilePosition;
    }
}
