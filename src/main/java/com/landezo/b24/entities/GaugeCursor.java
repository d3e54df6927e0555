/*
 * Stores Gauge objects through ObjectBox's native cursor. put first writes any Unit or Project
 * target whose relation reports that it needs storing, each through its own cursor that is closed
 * afterwards, so the target ids exist before the gauge is written. It then hands the gauge's
 * properties to the store in two collect calls, keyed by property ids read once from GaugeInfo.
 * The id returned by the second call goes back into the gauge before the store is attached to it.
 * CursorFactory is how ObjectBox obtains one of these for a transaction.
 */
package com.landezo.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.relation.ToOne;

/**
 * Cursor that writes {@link Gauge} entities together with their to-one relations.
 */
public final class GaugeCursor extends Cursor<Gauge> {
    
    /**
     * Reads a gauge's id field; getId and idOf both go through it.
     */
    private static final GaugeInfo.IdGetter ID_GETTER = GaugeInfo.idGetter;
    
    /**
     * Resolved once at class load; in the collect calls a 0 takes the place of these ids for
     * unused slots and for null strings.
     */
    private static final int TITLE_ID = GaugeInfo.titleProperty.id;
    private static final int EXPRESSION_ID = GaugeInfo.expressionProperty.id;
    private static final int UNKNOWN_DISPLAY_UNIT_NAME_ID = GaugeInfo.unknownDisplayUnitNameProperty.id;
    private static final int MIN_ID = GaugeInfo.minProperty.id;
    private static final int MAX_ID = GaugeInfo.maxProperty.id;
    private static final int LOW_INDICATOR_COLOUR_ID = GaugeInfo.lowIndicatorColourProperty.id;
    private static final int MIDDLE_INDICATOR_COLOUR_ID = GaugeInfo.middleIndicatorColourProperty.id;
    private static final int HIGH_INDICATOR_COLOUR_ID = GaugeInfo.highIndicatorColourProperty.id;
    private static final int LOW_TO_MIDDLE_THRESHOLD_ID = GaugeInfo.lowToMiddleThresholdProperty.id;
    private static final int MIDDLE_TO_HIGH_THRESHOLD_ID = GaugeInfo.middleToHighThresholdProperty.id;
    private static final int DASHBOARD_POSITION_ID = GaugeInfo.dashboardPositionProperty.id;
    private static final int SOURCE_UNIT_ID = GaugeInfo.sourceUnitIdProperty.id;
    private static final int DISPLAY_UNIT_ID = GaugeInfo.displayUnitIdProperty.id;
    private static final int PROJECT_ID = GaugeInfo.projectIdProperty.id;
    
    static final class CursorFactory implements io.objectbox.internal.CursorFactory<Gauge> {
        @Override
        public Cursor<Gauge> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new GaugeCursor(tx, cursor, boxStoreForEntities);
        }
    }
    
    /**
     * Every put goes through putWithRelations, so relation targets are always written before the
     * gauge that refers to them.
     */
    @Override
    public final long put(Gauge entity) {
        return putWithRelations(entity);
    }
    
    @Override
    public final long getId(Gauge entity) {
        return idOf(entity);
    }
    
    public GaugeCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, GaugeInfo.INSTANCE, boxStore);
    }

    private void attachStore(Gauge gauge) {
        gauge.__boxStore = boxStoreForEntities;
    }
    
    public final long idOf(Gauge entity) {
        return ID_GETTER.getId(entity);
    }

    public final long putWithRelations(Gauge gauge) {
        // Related entities are stored first so their ids can be written with the gauge
        {
            ToOne<Unit> toOne = gauge.getSourceUnit();
            
            // A relation without a target, or whose target needs no put, is skipped; the finally
            // block closes the target cursor even when the put throws.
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
            ToOne<Unit> toOne = gauge.getDisplayUnit();
            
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
            ToOne<Project> toOne = gauge.project;
            
            if (toOne != null && toOne.internalRequiresPutTarget()) {
                Cursor<Project> cursor = getRelationTargetCursor(Project.class);
                try {
                    toOne.internalPutTarget(cursor);
                } finally {
                    cursor.close();
                }
            }
        }
        
        
        String titleValue = gauge.getTitle();
        // A null string gets index 0, so collect writes no value for that property.
        int titleIndex = titleValue != null ? TITLE_ID : 0;
        String expressionValue = gauge.getExpression();
        int expressionIndex = expressionValue != null ? EXPRESSION_ID : 0;
        String unknownDisplayUnitNameValue = gauge.getUnknownDisplayUnitName();
        int unknownDisplayUnitNameIndex = unknownDisplayUnitNameValue != null ? UNKNOWN_DISPLAY_UNIT_NAME_ID : 0;
        
        // The properties are written in two calls; the second one completes the put and yields the id
        collect313311(cursor, 0, 1, titleIndex, titleValue, expressionIndex, expressionValue, unknownDisplayUnitNameIndex, unknownDisplayUnitNameValue, 0, null, SOURCE_UNIT_ID, gauge.getSourceUnit().getTargetId(), DISPLAY_UNIT_ID, gauge.getDisplayUnit().getTargetId(), PROJECT_ID, gauge.project.getTargetId(), LOW_INDICATOR_COLOUR_ID, gauge.getLowIndicatorColour(), MIDDLE_INDICATOR_COLOUR_ID, gauge.getMiddleIndicatorColour(), HIGH_INDICATOR_COLOUR_ID, gauge.getHighIndicatorColour(), 0, 0, MIN_ID, gauge.getMin());
        // The first call always passes 0 as id; here the gauge's own id is passed, so an id of 0
        // inserts a new object and a nonzero one replaces the stored object with that id.
        long insertedId = collect002033(cursor, gauge.getId(), 2, DASHBOARD_POSITION_ID, gauge.getDashboardPosition(), 0, 0, 0, 0, 0, 0, 0, 0, MAX_ID, gauge.getMax(), LOW_TO_MIDDLE_THRESHOLD_ID, gauge.getLowToMiddleThreshold(), MIDDLE_TO_HIGH_THRESHOLD_ID, gauge.getMiddleToHighThreshold());
        // Writing the id back makes a later put of the same object update it instead of inserting
        // a copy.
        gauge.setId(insertedId);
        // Reached only if the put succeeded, so a gauge whose put threw gets no store attached.
        attachStore(gauge);
        return insertedId;
    }
}
