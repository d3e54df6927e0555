/*
 * Stores Indicator objects through ObjectBox's native cursor. put writes the project first when
 * its relation reports that the target needs storing, using a separate cursor that is always
 * closed. It then passes the indicator's properties in two collect calls keyed by property ids
 * read once from IndicatorInfo. The id returned by the second call is written back into the
 * indicator and the store is attached.
 */
package com.landezo.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.relation.ToOne;

/**
 * Cursor that writes {@link Indicator} entities together with their project relation.
 */
public final class IndicatorCursor extends Cursor<Indicator> {
    
    /**
     * Reads an indicator's id field for getId and idOf.
     */
    private static final IndicatorInfo.IdGetter ID_GETTER = IndicatorInfo.idGetter;
    
    private static final int TITLE_ID = IndicatorInfo.titleProperty.id;
    private static final int EXPRESSION_ID = IndicatorInfo.expressionProperty.id;
    private static final int LOW_INDICATOR_COLOUR_ID = IndicatorInfo.lowIndicatorColourProperty.id;
    private static final int MIDDLE_INDICATOR_COLOUR_ID = IndicatorInfo.middleIndicatorColourProperty.id;
    private static final int HIGH_INDICATOR_COLOUR_ID = IndicatorInfo.highIndicatorColourProperty.id;
    private static final int LOW_TO_MIDDLE_THRESHOLD_ID = IndicatorInfo.lowToMiddleThresholdProperty.id;
    private static final int MIDDLE_TO_HIGH_THRESHOLD_ID = IndicatorInfo.middleToHighThresholdProperty.id;
    private static final int DASHBOARD_POSITION_ID = IndicatorInfo.dashboardPositionProperty.id;
    private static final int PROJECT_ID = IndicatorInfo.projectIdProperty.id;
    
    static final class CursorFactory implements io.objectbox.internal.CursorFactory<Indicator> {
        @Override
        public Cursor<Indicator> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new IndicatorCursor(tx, cursor, boxStoreForEntities);
        }
    }
    
    /**
     * Every put goes through putWithRelations, so the project is written before the indicator that
     * refers to it.
     */
    @Override
    public final long put(Indicator entity) {
        return putWithRelations(entity);
    }
    
    @Override
    public final long getId(Indicator entity) {
        return idOf(entity);
    }
    
    public IndicatorCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, IndicatorInfo.INSTANCE, boxStore);
    }

    private void attachStore(Indicator indicator) {
        indicator.__boxStore = boxStoreForEntities;
    }
    
    public final long idOf(Indicator entity) {
        return ID_GETTER.getId(entity);
    }

    public final long putWithRelations(Indicator indicator) {
        // The project is stored first so its id can be written with the indicator
        {
            ToOne<Project> toOne = indicator.project;
            
            // A relation without a target, or whose target needs no put, is skipped; the finally
            // block closes the cursor even when the put throws.
            if (toOne != null && toOne.internalRequiresPutTarget()) {
                Cursor<Project> cursor = getRelationTargetCursor(Project.class);
                try {
                    toOne.internalPutTarget(cursor);
                } finally {
                    cursor.close();
                }
            }
        }
        
        
        String titleValue = indicator.getTitle();
        // A null string gets index 0, so collect writes no value for it.
        int titleIndex = titleValue != null ? TITLE_ID : 0;
        String expressionValue = indicator.getExpression();
        int expressionIndex = expressionValue != null ? EXPRESSION_ID : 0;
        
        // The properties are written in two calls; the second one completes the put and yields the id
        collect313311(cursor, 0, 1, titleIndex, titleValue, expressionIndex, expressionValue, 0, null, 0, null, PROJECT_ID, indicator.project.getTargetId(), LOW_INDICATOR_COLOUR_ID, indicator.getLowIndicatorColour(), MIDDLE_INDICATOR_COLOUR_ID, indicator.getMiddleIndicatorColour(), HIGH_INDICATOR_COLOUR_ID, indicator.getHighIndicatorColour(), DASHBOARD_POSITION_ID, indicator.getDashboardPosition(), 0, 0, 0, 0, LOW_TO_MIDDLE_THRESHOLD_ID, indicator.getLowToMiddleThreshold());
        // Carries only middleToHighThreshold, and every other slot is 0 or null. Because the
        // indicator's own id is passed, 0 inserts a new object and a nonzero id replaces the
        // stored one.
        long insertedId = collect313311(cursor, indicator.getId(), 2, 0, null, 0, null, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, MIDDLE_TO_HIGH_THRESHOLD_ID, indicator.getMiddleToHighThreshold());
        // Writing the id back makes a later put of the same object update it rather than insert a
        // copy.
        indicator.setId(insertedId);
        attachStore(indicator);
        return insertedId;
    }
}
