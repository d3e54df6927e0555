/*
 * Writes ExpressionElement entities into an ObjectBox store inside a transaction, and the nested
 * Factory gives the store a cursor for each transaction. putExpressionElement first stores each
 * related parent, chart, gauge, indicator, metric or tank that still needs writing, so its id is
 * known. It then sends the element's fields in three collect313311 calls, because seven long
 * values do not fit one call. Finally it writes the returned id back and attaches the store. put
 * and getId cast to ExpressionElement and delegate.
 */
package com.landezo.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * Class to hold entity cursor
 */
public final class ExpressionElementCursor extends Cursor {
    /**
     * Reads an element's id without storing anything; used by idOf.
     */
    private static final ExpressionElementInfo.IdGetter idGetter = ExpressionElementInfo.idGetter;
    
    /**
     * Registered with the store so it can build a cursor for each transaction.
     */
    static final class Factory implements CursorFactory<ExpressionElement> {
        @Override
        public Cursor<ExpressionElement> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ExpressionElementCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
    private static final int elementIdProperty = ExpressionElementInfo.elementIdProperty.id;
    private static final int orderProperty = ExpressionElementInfo.orderProperty.id;
    private static final int typeProperty = ExpressionElementInfo.typeProperty.id;
    private static final int valueProperty = ExpressionElementInfo.valueProperty.id;
    private static final int selectableProperty = ExpressionElementInfo.selectableProperty.id;
    private static final int selectedProperty = ExpressionElementInfo.selectedProperty.id;
    private static final int tileTypeProperty = ExpressionElementInfo.tileTypeProperty.id;

    /**
     * Ids of the six relation properties, which hold target ids (0 when unset).
     */
    private static final int parentIdProperty = ExpressionElementInfo.parentIdProperty.id;
    private static final int chartIdProperty = ExpressionElementInfo.chartIdProperty.id;
    private static final int gaugeIdProperty = ExpressionElementInfo.gaugeIdProperty.id;
    private static final int indicatorIdProperty = ExpressionElementInfo.indicatorIdProperty.id;
    private static final int metricIdProperty = ExpressionElementInfo.metricIdProperty.id;
    private static final int tankIdProperty = ExpressionElementInfo.tankIdProperty.id;
    
    public ExpressionElementCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ExpressionElementInfo.INSTANCE, boxStore);
    }
    
    /**
     * Links the element to the store it was just written to, through its package-visible field.
     */
    private void attachBoxStore(ExpressionElement expressionElement) {
        expressionElement.__boxStore = boxStoreForEntities;
    }
    
    public final long putExpressionElement(ExpressionElement expressionElement) {
        ToOne<ExpressionElement> parent = expressionElement.getParent();
        // A related object that is set but not yet stored is written first through a cursor for
        // its own type, closed in finally, so that its id exists before this element's row is
        // written.
        if (parent != null && parent.internalRequiresPutTarget()) {
            Cursor<ExpressionElement> target = getRelationTargetCursor(ExpressionElement.class);
            try  {
                parent.internalPutTarget(target);
            } finally {
                target.close();
            }
        }
        ToOne<Chart> chart = expressionElement.getChart();
        if (chart != null && chart.internalRequiresPutTarget()) {
            Cursor<Chart> target = getRelationTargetCursor(Chart.class);
            try  {
                chart.internalPutTarget(target);
            } finally {
                target.close();
            }
        }
        ToOne<Gauge> gauge = expressionElement.getGauge();
        if (gauge != null && gauge.internalRequiresPutTarget()) {
            Cursor<Gauge> target = getRelationTargetCursor(Gauge.class);
            try  {
                gauge.internalPutTarget(target);
            } finally {
                target.close();
            }
        }
        ToOne<Indicator> indicator = expressionElement.getIndicator();
        if (indicator != null && indicator.internalRequiresPutTarget()) {
            Cursor<Indicator> target = getRelationTargetCursor(Indicator.class);
            try  {
                indicator.internalPutTarget(target);
            } finally {
                target.close();
            }
        }
        ToOne<Metric> metric = expressionElement.getMetric();
        if (metric != null && metric.internalRequiresPutTarget()) {
            Cursor<Metric> target = getRelationTargetCursor(Metric.class);
            try  {
                metric.internalPutTarget(target);
            } finally {
                target.close();
            }
        }
        ToOne<Tank> tank = expressionElement.getTank();
        if (tank != null && tank.internalRequiresPutTarget()) {
            Cursor<Tank> target = getRelationTargetCursor(Tank.class);
            try  {
                tank.internalPutTarget(target);
            } finally {
                target.close();
            }
        }
        
        String type = expressionElement.getType();
        // Property id 0 marks the slot as unused, so null strings are not written.
        int typeId = type != null ? typeProperty : 0;
        
        String value = expressionElement.getValue();
        int valueId = value != null ? valueProperty : 0;
        
        String tileType = expressionElement.getTileType();
        int tileTypeId = tileType != null ? tileTypeProperty : 0;
        
        // First part (flag 1): the strings type, value and tileType; the longs elementId, parent
        // id and chart id; the ints order, selectable and selected, with the booleans stored as 1
        // or 0; the float and double slots are unused.
        collect313311(cursor, 0, 1, typeId, type, valueId, value, tileTypeId, tileType,
                0, null, elementIdProperty, expressionElement.getElementId(), parentIdProperty, expressionElement.getParent().getTargetId(),
                chartIdProperty, expressionElement.getChart().getTargetId(), orderProperty, expressionElement.getOrder(), selectableProperty,
                expressionElement.isSelectable()?1:0, selectedProperty, expressionElement.isSelected()?1:0, 0, 0,
                0, 0);
        // Middle part (flag 0) only adds the gauge, indicator and metric ids, because each call
        // has room for three long values and this entity has seven.
        collect313311(cursor, 0, 0, 0, null, 0, null, 0, null,
                0,null, gaugeIdProperty, expressionElement.getGauge().getTargetId(), indicatorIdProperty, expressionElement.getIndicator().getTargetId(),
                metricIdProperty, expressionElement.getMetric().getTargetId(), 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0);
        // Closing part (flag 2) carries the element's id, 0 for a new element, adds the tank id
        // and returns the id the store used.
        long id = collect313311(cursor, expressionElement.getId(), 2, 0, null, 0, null, 0, null,
                0, null, tankIdProperty, expressionElement.getTank().getTargetId(),0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        
        // Writing the id back makes a later put of the same object update this record instead of
        // inserting another.
        expressionElement.setId(id);
        attachBoxStore(expressionElement);
        return id;
    }
    
    public final long idOf(ExpressionElement entity) {
        return idGetter.getId(entity);
    }
    
    /**
     * Throws ClassCastException for anything that is not an ExpressionElement.
     */
    @Override
    public long put(Object entity) {
        return putExpressionElement((ExpressionElement) entity);
    }
    
    @Override
    public long getId(Object entity) {
        return idOf((ExpressionElement) entity);
    }
}
