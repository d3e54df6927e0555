/*
 * Writes Tank objects into the ObjectBox store. put first stores any project the tank points to
 * that has no id yet. It then sends the tank's fields in two native collect calls, writes the
 * resulting id back into the tank and attaches the store so the relation can load the project
 * later. The property ids are read once from TankInfo; the factory builds a cursor for a given
 * transaction and native cursor handle.
 */
package com.landezo.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * Cursor implementation for {@link Tank}.
 */
public final class TankCursor extends Cursor<Tank> {
    private final static TankInfo.TankIdGetter idGetter = TankInfo.idGetter;

    private final static int titleId = TankInfo.titleProperty.id;
    private final static int expressionId = TankInfo.expressionProperty.id;
    private final static int minId = TankInfo.minProperty.id;
    private final static int maxId = TankInfo.maxProperty.id;
    private final static int lowIndicatorColourId = TankInfo.lowIndicatorColourProperty.id;
    private final static int middleIndicatorColourId = TankInfo.middleIndicatorColourProperty.id;
    private final static int highIndicatorColourId = TankInfo.highIndicatorColourProperty.id;
    private final static int lowToMiddleThresholdId = TankInfo.lowToMiddleThresholdProperty.id;
    private final static int middleToHighThresholdId = TankInfo.middleToHighThresholdProperty.id;
    private final static int dashboardPositionId = TankInfo.dashboardPositionProperty.id;
    private final static int projectId = TankInfo.projectIdProperty.id;

    public TankCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TankInfo.instance, boxStore);
    }

    // Returns the id of the entity
    @Override
    public final long getId(Tank entity) {
        return idGetter.getId(entity);
    }

    // Stores the entity and any pending relation target, returning the stored id
    @Override
    public final long put(Tank entity) {
        // The target has to be stored before getTargetId is read below, or a new project would be
        // written as id 0.
        ToOne<Project> project = entity.project;
        if (project != null && project.internalRequiresPutTarget()) {
            Cursor<Project> targetCursor = getRelationTargetCursor(Project.class);
            try {
                project.internalPutTarget(targetCursor);
            } finally {
                // Closed in finally so the target cursor is released even when storing the project
                // throws.
                targetCursor.close();
            }
        }
        String title = entity.getTitle();
        // A property id of 0 tells the collect call to skip the value, so a null title or
        // expression is left unwritten rather than passed on.
        int title2 = title != null ? titleId : 0;
        String expression = entity.getExpression();
        int expression2 = expression != null ? expressionId : 0;
        // Begins the put with flag 1 and id 0, carrying the two strings, the project id, the three
        // colours, the position and min; each value follows its property id, and unused pairs are
        // 0 or null.
        collect313311(cursor, 0, 1, title2, title, expression2, expression, 0, null, 0, null, projectId, entity.project.getTargetId(), lowIndicatorColourId, entity.getLowIndicatorColour(), middleIndicatorColourId, entity.getMiddleIndicatorColour(), highIndicatorColourId, entity.getHighIndicatorColour(), dashboardPositionId, entity.getDashboardPosition(), 0, 0, 0, 0, minId, entity.getMin());
        // Finishes the put with flag 2, the tank's own id and the remaining three doubles; the
        // store returns the id, a new one when the tank's id was 0.
        long id = collect002033(cursor, entity.getId(), 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, maxId, entity.getMax(), lowToMiddleThresholdId, entity.getLowToMiddleThreshold(), middleToHighThresholdId, entity.getMiddleToHighThreshold());
        entity.setId(id);
        // Lets the tank's project relation reach the store afterwards.
        entity.__boxStore = boxStoreForEntities;
        return id;
    }

    static final class TankCursorFactory implements CursorFactory<Tank> {
        @Override
        public Cursor<Tank> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new TankCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
