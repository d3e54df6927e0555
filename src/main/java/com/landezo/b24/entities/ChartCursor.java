/*
 * Writes Chart entities into an ObjectBox store inside a transaction. The nested Factory lets the
 * store create a cursor for each transaction and cursor handle. putChart works in a fixed order:
 * it first stores any related Unit or Project that still needs writing, so that its id exists. It
 * then passes the chart's properties and relation ids to the native put in two collect313311
 * calls, and finally writes the returned id back onto the chart and attaches the store. put and
 * getId are the untyped entry points and just cast to Chart.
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
public final class ChartCursor extends Cursor {
    /**
     * Reads the id of a Chart without storing anything; used by idOf.
     */
    private static final ChartEntityInfo.ChartIdGetter idGetter = ChartEntityInfo.idGetter;
    
    /**
     * Registered with the store so it can build a ChartCursor for each transaction.
     */
    static final class Factory implements CursorFactory<Chart> {
        @Override
        public Cursor<Chart> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ChartCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
    /**
     * Property ids are looked up once when the class loads and reused for every put.
     */
    private static final int titleProperty = ChartEntityInfo.titleProperty.id;
    private static final int expressionProperty = ChartEntityInfo.expressionProperty.id;
    private static final int unknownDisplayUnitNameProperty = ChartEntityInfo.unknownDisplayUnitNameProperty.id;
    private static final int yAxisMinProperty = ChartEntityInfo.yAxisMinProperty.id;
    private static final int yAxisMaxProperty = ChartEntityInfo.yAxisMaxProperty.id;
    private static final int updateProperty = ChartEntityInfo.updateProperty.id;
    private static final int numberOfPointsProperty = ChartEntityInfo.numberOfPointsProperty.id;
    private static final int traceColourProperty = ChartEntityInfo.traceColourProperty.id;
    private static final int dashboardPositionProperty = ChartEntityInfo.dashboardPositionProperty.id;
    private static final int sourceUnitIdProperty = ChartEntityInfo.sourceUnitIdProperty.id;
    private static final int displayUnitIdProperty = ChartEntityInfo.displayUnitIdProperty.id;
    private static final int projectIdProperty = ChartEntityInfo.projectIdProperty.id;
    
    public ChartCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ChartEntityInfo.entityInfo, boxStore);
    }
    
    /**
     * Links the entity to the store it was just written to, through the package-visible field on
     * Chart.
     */
    private void attachBoxStore(Chart chart) {
        chart.__boxStore = boxStoreForEntities;
    }
    
    public final long putChart(Chart chart) {
        ToOne<Unit> sourceUnit = chart.getSourceUnit();
        // internalRequiresPutTarget is true when a target object is set but must be stored first
        // to get an id; the target cursor is closed in finally even if storing it throws.
        if (sourceUnit != null && sourceUnit.internalRequiresPutTarget()) {
            Cursor<Unit> target = getRelationTargetCursor(Unit.class);
            try  {
                sourceUnit.internalPutTarget(target);
            } finally {
                target.close();
            }
        }
        ToOne<Unit> displayUnit = chart.getDisplayUnit();
        if (displayUnit != null && displayUnit.internalRequiresPutTarget()) {
            Cursor<Unit> target = getRelationTargetCursor(Unit.class);
            try  {
                displayUnit.internalPutTarget(target);
            } finally {
                target.close();
            }
        }
        ToOne<Project> project = chart.project;
        if (project != null && project.internalRequiresPutTarget()) {
            Cursor<Project> target = getRelationTargetCursor(Project.class);
            try  {
                project.internalPutTarget(target);
            } finally {
                target.close();
            }
        }
        
        String title = chart.getTitle();
        // A property id of 0 marks the slot as unused, so a null title is skipped rather than
        // written.
        int titleId = title != null ? titleProperty : 0;
        
        String expression = chart.getExpression();
        int expressionId = expression != null ? expressionProperty : 0;
        
        String unknownDisplayUnitName = chart.getUnknownDisplayUnitName();
        int unknownDisplayUnitNameId = unknownDisplayUnitName != null ? unknownDisplayUnitNameProperty : 0;
        
        // First part of the put (flag 1, no id yet): three string slots, an unused byte-array
        // slot, three long slots for the source unit, display unit and project ids, three int
        // slots for update, numberOfPoints and traceColour, an unused float slot and the double
        // YAxisMin.
        collect313311(cursor, 0, 1, titleId, title, expressionId, expression, unknownDisplayUnitNameId, unknownDisplayUnitName,
                0, null,sourceUnitIdProperty, chart.getSourceUnit().getTargetId(), displayUnitIdProperty, chart.getDisplayUnit().getTargetId(),
                projectIdProperty, chart.project.getTargetId(), updateProperty, chart.getUpdate(), numberOfPointsProperty, chart.getNumberOfPoints(),
                traceColourProperty, chart.getTraceColour(), 0, 0, yAxisMinProperty, chart.getYAxisMin());
        // Closing part (flag 2) carries the chart's current id, 0 for a new chart, and adds
        // dashboardPosition in a long slot and YAxisMax in the double slot; it returns the id the
        // store used, a fresh one for id 0 or the same one for an existing chart.
        long id = collect313311(cursor, chart.getId(), 2, 0, null, 0, null, 0,
                null, 0, null, dashboardPositionProperty, chart.getDashboardPosition(), 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, yAxisMaxProperty, chart.getYAxisMax());
        
        // Writing the id back means a later put of the same object updates this record instead of
        // inserting another.
        chart.setId(id);
        attachBoxStore(chart);
        return id;
    }
    
    public final long idOf(Chart entity) {
        return idGetter.getId(entity);
    }
    
    /**
     * Throws ClassCastException for anything that is not a Chart.
     */
    @Override
    public long put(Object entity) {
        return putChart((Chart) entity);
    }
    
    @Override
    public long getId(Object entity) {
        return idOf((Chart) entity);
    }
}
