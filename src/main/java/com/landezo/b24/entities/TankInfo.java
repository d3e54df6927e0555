/*
 * Describes the Tank entity to the object store: twelve properties with their types and model ids,
 * plus a to-one link from each Tank to its Project. Property ids 1 to 12 follow the Tank entry in
 * EntitySchema.createModelBytes(), whose lastPropertyId(12, ...) is projectId. The relation pairs
 * projectIdProperty, which stores the linked project's id, with a getter that gives the store the
 * Tank's own project ToOne field. EntitySchema.createModel() registers the shared instance.
 */
package com.landezo.b24.entities;

import io.objectbox.EntityInfo;
import io.objectbox.relation.ToOne;

/**
 * Entity info, properties and relations for entity "Tank".
 */
public final class TankInfo implements EntityInfo<Tank> {
    public static final Class<Tank> entityClass = Tank.class;

    public static final io.objectbox.internal.CursorFactory<Tank> cursorFactory = new TankCursor.TankCursorFactory();

    static final TankIdGetter idGetter = new TankIdGetter();

    /**
     * As in ProjectInfo, this must be declared before the Property fields and projectRelation,
     * because they pass it in during static initialization.
     */
    public static final TankInfo instance = new TankInfo();

    public static final io.objectbox.Property<Tank> idProperty = new io.objectbox.Property<>(instance, 0, 1, Long.TYPE, "id", true, "id");

    public static final io.objectbox.Property<Tank> titleProperty = new io.objectbox.Property<>(instance, 1, 2, String.class, "title");

    public static final io.objectbox.Property<Tank> expressionProperty = new io.objectbox.Property<>(instance, 2, 3, String.class, "expression");

    /**
     * Double.TYPE pairs with model type 8 for min, max and both thresholds. The colour and
     * dashboardPosition fields use Integer.TYPE, which pairs with type 5.
     */
    public static final io.objectbox.Property<Tank> minProperty = new io.objectbox.Property<>(instance, 3, 4, Double.TYPE, "min");

    public static final io.objectbox.Property<Tank> maxProperty = new io.objectbox.Property<>(instance, 4, 5, Double.TYPE, "max");

    public static final io.objectbox.Property<Tank> lowIndicatorColourProperty = new io.objectbox.Property<>(instance, 5, 6, Integer.TYPE, "lowIndicatorColour");

    public static final io.objectbox.Property<Tank> middleIndicatorColourProperty = new io.objectbox.Property<>(instance, 6, 7, Integer.TYPE, "middleIndicatorColour");

    public static final io.objectbox.Property<Tank> highIndicatorColourProperty = new io.objectbox.Property<>(instance, 7, 8, Integer.TYPE, "highIndicatorColour");

    public static final io.objectbox.Property<Tank> lowToMiddleThresholdProperty = new io.objectbox.Property<>(instance, 8, 9, Double.TYPE, "lowToMiddleThreshold");

    public static final io.objectbox.Property<Tank> middleToHighThresholdProperty = new io.objectbox.Property<>(instance, 9, 10, Double.TYPE, "middleToHighThreshold");

    public static final io.objectbox.Property<Tank> dashboardPositionProperty = new io.objectbox.Property<>(instance, 10, 11, Integer.TYPE, "dashboardPosition");

    /**
     * Position 11 is the last slot in allProperties, and id 12 is the highest property id.
     * Long.TYPE holds the target Project's id, which matches the relation property of type 11 in
     * the model.
     */
    public static final io.objectbox.Property<Tank> projectIdProperty = new io.objectbox.Property<>(instance, 11, 12, Long.TYPE, "projectId", true);

    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<Tank>[] allProperties = new io.objectbox.Property[]{
            idProperty,
            titleProperty,
            expressionProperty,
            minProperty,
            maxProperty,
            lowIndicatorColourProperty,
            middleIndicatorColourProperty,
            highIndicatorColourProperty,
            lowToMiddleThresholdProperty,
            middleToHighThresholdProperty,
            dashboardPositionProperty,
            projectIdProperty
    };

    public static final io.objectbox.Property<Tank> primaryKeyProperty = idProperty;

    /**
     * Links Tank to ProjectInfo.instance through projectIdProperty. Reading ProjectInfo.instance
     * here makes ProjectInfo run its static setup first, and that setup does not refer back to
     * TankInfo.
     */
    public static final io.objectbox.relation.RelationInfo<Tank, Project> projectRelation =
            new io.objectbox.relation.RelationInfo<>(instance, ProjectInfo.instance, projectIdProperty,
                    new io.objectbox.internal.ToOneGetter<Tank, Project>() {
                        @Override
                        public ToOne<Project> getToOne(Tank object) {
                            // Returns the field itself, so the store and the Tank share the same
                            // ToOne object.
                            return object.project;
                        }
                    });

    @Override
    public int getEntityId() {
        return 7;
    }

    @Override
    public String getEntityName() {
        return "Tank";
    }

    @Override
    public String getDbName() {
        return "Tank";
    }

    @Override
    public io.objectbox.Property<Tank> getIdProperty() {
        return idProperty;
    }

    @Override
    public Class<Tank> getEntityClass() {
        return entityClass;
    }

    @Override
    public io.objectbox.Property<Tank>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public io.objectbox.internal.IdGetter<Tank> getIdGetter() {
        return idGetter;
    }

    @Override
    public io.objectbox.internal.CursorFactory<Tank> getCursorFactory() {
        return cursorFactory;
    }

    static final class TankIdGetter implements io.objectbox.internal.IdGetter<Tank> {
        @Override
        public long getId(Tank object) {
            // The id comes from Tank.getId(), so it is whatever value that getter holds for the
            // object.
            return object.getId();
        }
    }

}
