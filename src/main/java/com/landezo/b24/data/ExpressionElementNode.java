/*
 * Represents one in-memory node of an expression tree, holding a type, a value, a parent link and
 * selection flags. Ids come from a static counter shared by every node. Each constructor first
 * queries the element box for the stored element with the largest elementId and raises the counter
 * past it, then takes the counter's value and increments it. A node therefore needs a live Box at
 * construction, and ids keep rising across all nodes made in the process.
 */
package com.landezo.b24.data;

import com.landezo.b24.entities.ExpressionElement;
import com.landezo.b24.entities.ExpressionElementInfo;

import io.objectbox.Box;

public class ExpressionElementNode
{
    private long id;
    private String type;
    private String value;
    /**
     * Upward link only: a node holds no list of its children, and null marks a root.
     */
    private ExpressionElementNode parent;
    private boolean selectable;
    private boolean selected;

    // Kept above every stored elementId (imports add elements later), then incremented per node
    private static long nextId;

    public ExpressionElementNode(String type, String value, ExpressionElementNode parent, boolean selectable, boolean selected, Box<ExpressionElement> expressionElementBox)
    {
        // The counter is raised to the stored element with the largest elementId, plus one, so no
        // node shares an id with a stored element; with an empty box the first node gets id 0.
        {
            ExpressionElement expressionElement;
            // orderDesc on elementId together with findFirst returns the stored element with the
            // largest elementId, or null when the box is empty.
            expressionElement = expressionElementBox.query().orderDesc(ExpressionElementInfo.elementIdProperty).build().findFirst();
            if (expressionElement != null)
            {
                // Math.max keeps the counter from going back down. If the largest stored elementId
                // is 41 and nextId is already 50, nextId stays 50. If nextId is 5, it becomes 42,
                // this node gets 42, and nextId ends at 43.
                nextId = Math.max(nextId, expressionElement.getElementId() + 1);
            }
        }
        this.id = nextId;
        nextId++;
        this.type = type;
        this.value = value;
        this.parent = parent;
        this.selectable = selectable;
        this.selected = selected;
    }

    /**
     * Makes the default node, an empty operand that is selectable and selected and has no parent,
     * after the same id step as the other constructor.
     */
    public ExpressionElementNode(Box<ExpressionElement> expressionElementBox)
    {
        {
           ExpressionElement expressionElement = expressionElementBox.query().orderDesc(ExpressionElementInfo.elementIdProperty).build().findFirst();
           if (expressionElement != null)
            {
                nextId = Math.max(nextId, expressionElement.getElementId() + 1);
            }
        }
        this.id = nextId;
        nextId++;
        this.type = "operand";
        this.value = "";
        this.parent = null;
        this.selectable = true;
        this.selected = true;
    }

    public long getId()
    {
        return id;
    }

    public void setParent(ExpressionElementNode parent)
    {
        this.parent = parent;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public String getType()
    {
        return type;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    public ExpressionElementNode getParent()
    {
        return parent;
    }

    public boolean isSelectable()
    {
        return selectable;
    }

    public boolean isSelected()
    {
        return selected;
    }

    @Override
    public String toString()
    {
        // Only the parent's type and value are printed, not its toString, so a node's output does
        // not pull in its ancestors.
        if (parent == null)
        {
            return "ExpressionElement{" +
                    "type='" + type + '\'' +
                    ", value='" + value + '\'' +
                    ", parent=" + null +
                    ", selectable=" + selectable +
                    ", selected=" + selected +
                    "}\n";
        }
        else
        {
            return "ExpressionElement{" +
                    "type='" + type + '\'' +
                    ", value='" + value + '\'' +
                    ", parent=" + parent.getType() + "(" + parent.getValue() + ")" +
                    ", selectable=" + selectable +
                    ", selected=" + selected +
                    "}\n";
        }
    }
}
