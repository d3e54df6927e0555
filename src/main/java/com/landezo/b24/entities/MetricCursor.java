/*
 * Stores Metric objects through ObjectBox's native cursor. put first writes any Unit or Project
 * target whose relation reports that it needs storing, each through a cursor that is closed
 * afterwards. It then passes the metric's properties in two collect calls keyed by property ids
 * read once from MetricInfo. The first call carries four strings, and the second carries the
 * remaining two strings, the three relation ids and the dashboard position. The second call
 * returns the id, which is written back before the store is attached.
 */
package com.landezo.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.relation.ToOne;

/**
 * Cursor that writes {@link Metric} entities together with their to-one relations.
 */
public final class MetricCursor extends Cursor<Metric> {
    
    /**
     * Reads a metric's id field for getId and idOf.
     */
    private static final MetricInfo.IdGetter ID_GETTER = MetricInfo.idGetter;
    
    /**
     * Resolved once at class load; in collect a 0 takes the place of these ids for unused slots
     * and for null strings.
     */
    private static final int TITLE_ID = MetricInfo.titleProperty.id;
    private static final int EXPRESSION_ID = MetricInfo.expressionProperty.id;
    private static final int UNKNOWN_DISPLAY_UNIT_NAME_ID = MetricInfo.unknownDisplayUnitNameProperty.id;
    private static final int METRIC_ID = MetricInfo.metricProperty.id;
    private static final int FORMAT_ID = MetricInfo.formatProperty.id;
    private static final int ACTION_ID = MetricInfo.actionProperty.id;
    private static final int DASHBOARD_POSITION_ID = MetricInfo.dashboardPositionProperty.id;
    private static final int SOURCE_UNIT_ID = MetricInfo.sourceUnitIdProperty.id;
    private static final int DISPLAY_UNIT_ID = MetricInfo.displayUnitIdProperty.id;
    private static final int PROJECT_ID = MetricInfo.projectIdProperty.id;
    
    static final class CursorFactory implements io.objectbox.internal.CursorFactory<Metric> {
        @Override
        public Cursor<Metric> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new MetricCursor(tx, cursor, boxStoreForEntities);
        }
    }
    
    /**
     * Every put goes through putWithRelations, so relation targets are written before the metric
     * that refers to them.
     */
    @Override
    public final long put(Metric entity) {
        return putWithRelations(entity);
    }
    
    @Override
    public final long getId(Metric entity) {
        return idOf(entity);
    }
    
    public MetricCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, MetricInfo.INSTANCE, boxStore);
    }

    private void attachStore(Metric metric) {
        metric.__boxStore = boxStoreForEntities;
    }
    
    public final long idOf(Metric entity) {
        return ID_GETTER.getId(entity);
    }

    public final long putWithRelations(Metric metric) {
        // Related entities are stored first so their ids can be written with the metric
        {
            ToOne<Unit> toOne = metric.getSourceUnit();
            
            // A relation without a target, or whose target needs no put, is skipped; the finally
            // block closes the cursor even when the put throws.
            if (toOne != null && toOne.internalRequiresPutTarget()) {
                Cursor<Unit> cursor = getRelationTargetCursor(Unit.class);
                try {
                    toOne.internalPutTarget(cursor);
                } finally {
                    cursor.close();
                }
            }
        }
        
        {
            ToOne<Unit> toOne = metric.getDisplayUnit();
            
            if (toOne != null && toOne.internalRequiresPutTarget()) {
                Cursor<Unit> cursor = getRelationTargetCursor(Unit.class);
                try {
                    toOne.internalPutTarget(cursor);
                } finally {
                    cursor.close();
                }
            }
        }
        
        {
            ToOne<Project> toOne = metric.project;
            
            if (toOne != null && toOne.internalRequiresPutTarget()) {
                Cursor<Project> cursor = getRelationTargetCursor(Project.class);
                try {
                    toOne.internalPutTarget(cursor);
                } finally {
                    cursor.close();
                }
            }
        }
        
        
        String titleValue = metric.getTitle();
        // A null string gets index 0, so collect writes no value for it; for example, a metric
        // built with the value constructor has a null unknownDisplayUnitName and writes none.
        int titleIndex = titleValue != null ? TITLE_ID : 0;
        String expressionValue = metric.getExpression();
        int expressionIndex = expressionValue != null ? EXPRESSION_ID : 0;
        String unknownDisplayUnitNameValue = metric.getUnknownDisplayUnitName();
        int unknownDisplayUnitNameIndex = unknownDisplayUnitNameValue != null ? UNKNOWN_DISPLAY_UNIT_NAME_ID : 0;
        String metricValue = metric.getMetric();
        int metricIndex = metricValue != null ? METRIC_ID : 0;
        
        // The properties are written in two calls; the second one completes the put and yields the id
        collect400000(cursor, 0, 1, titleIndex, titleValue, expressionIndex, expressionValue, unknownDisplayUnitNameIndex, unknownDisplayUnitNameValue, metricIndex, metricValue);
        String formatValue = metric.getFormat();
        int formatIndex = formatValue != null ? FORMAT_ID : 0;
        String actionValue = metric.getAction();
        int actionIndex = actionValue != null ? ACTION_ID : 0;
        // Because the metric's own id is passed, 0 inserts a new object and a nonzero id replaces
        // the stored object with that id; the first call always passes 0.
        long insertedId = collect313311(cursor, metric.getId(), 2, formatIndex, formatValue, actionIndex, actionValue, 0, null, 0, null, SOURCE_UNIT_ID, metric.getSourceUnit().getTargetId(), DISPLAY_UNIT_ID, metric.getDisplayUnit().getTargetId(), PROJECT_ID, metric.project.getTargetId(), DASHBOARD_POSITION_ID, metric.getDashboardPosition(), 0, 0, 0, 0, 0, 0, 0, 0);
        // Writing the id back makes a later put of the same object update it rather than insert a
        // copy.
        metric.setId(insertedId);
        // Reached only if the put succeeded, so a metric whose put threw gets no store attached.
        attachStore(metric);
        return insertedId;
    }
}
