package com.landezo.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.relation.ToOne;

/**
 * Cursor that writes {@link Indicator} entities together with their project relation.
 */
public final class IndicatorCursor extends Cursor<Indicator> {
    
    private static final IndicatorInfo.IdGetter ENTITY_INFO = IndicatorInfo.idGetter;
    
    private static final int TITLE_ID = IndicatorInfo.titleProperty.c;
    private static final int EXPRESSION_ID = IndicatorInfo.expressionProperty.c;
    private static final int LOW_INDICATOR_COLOUR_ID = IndicatorInfo.lowIndicatorColourProperty.c;
    private static final int MIDDLE_INDICATOR_COLOUR_ID = IndicatorInfo.middleIndicatorColourProperty.c;
    private static final int HIGH_INDICATOR_COLOUR_ID = IndicatorInfo.highIndicatorColourProperty.c;
    private static final int LOW_TO_MIDDLE_THRESHOLD_ID = IndicatorInfo.lowToMiddleThresholdProperty.c;
    private static final int MIDDLE_TO_HIGH_THRESHOLD_ID = IndicatorInfo.middleToHighThresholdProperty.c;
    private static final int DASHBOARD_POSITION_ID = IndicatorInfo.dashboardPositionProperty.c;
    private static final int PROJECT_ID = IndicatorInfo.projectIdProperty.c;
    
    static final class CursorFactory implements io.objectbox.a.a_2<Indicator> {
        @Override
        public Cursor<Indicator> a(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new IndicatorCursor(tx, cursor, boxStoreForEntities);
        }
    }
    
    @Override
    public final long a(Indicator entity) {
        return putWithRelations(entity);
    }
    
    @Override
    public final long b(Indicator entity) {
        return putEntity(entity);
    }
    
    public IndicatorCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, IndicatorInfo.INSTANCE, boxStore);
    }

    private void attachStore(Indicator indicator) {
        indicator.__boxStore = f;
    }
    
    public final long putEntity(Indicator entity) {
        return ENTITY_INFO.getId(entity);
    }

    public final long putWithRelations(Indicator indicator) {
        // The project is stored first so its id can be written with the indicator
        {
            ToOne<Project> toOne = indicator.project;
            
            if (toOne != null && toOne.c()) {
                Cursor<Project> cursor = a(Project.class);
                try {
                    toOne.a(cursor);
                } finally {
                    cursor.close();
                }
            }
        }
        
        
        String titleValue = indicator.getTitle();
        int titleIndex = titleValue != null ? TITLE_ID : 0;
        String expressionValue = indicator.getExpression();
        int expressionIndex = expressionValue != null ? EXPRESSION_ID : 0;
        
        // The properties are written in two calls; the second one completes the put and yields the id
        collect313311(d_3, 0, 1, titleIndex, titleValue, expressionIndex, expressionValue, 0, null, 0, null, PROJECT_ID, indicator.project.b(), LOW_INDICATOR_COLOUR_ID, indicator.getLowIndicatorColour(), MIDDLE_INDICATOR_COLOUR_ID, indicator.getMiddleIndicatorColour(), HIGH_INDICATOR_COLOUR_ID, indicator.getHighIndicatorColour(), DASHBOARD_POSITION_ID, indicator.getDashboardPosition(), 0, 0, 0, 0, LOW_TO_MIDDLE_THRESHOLD_ID, indicator.getLowToMiddleThreshold());
        long insertedId = collect313311(d_3, indicator.getId(), 2, 0, null, 0, null, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, MIDDLE_TO_HIGH_THRESHOLD_ID, indicator.getMiddleToHighThreshold());
        indicator.setId(insertedId);
        attachStore(indicator);
        return insertedId;
    }
}
