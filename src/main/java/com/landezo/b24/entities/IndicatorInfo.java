/*
 * Describes the Indicator entity to the ObjectBox store: ten properties, a cursor factory, an id
 * getter and one to-one relation to Project. All of it is static and built once, in source order,
 * when the class initialises. The interface methods only return those shared fields.
 */
package com.landezo.b24.entities;

import io.objectbox.EntityInfo;
import io.objectbox.relation.ToOne;

public final class IndicatorInfo implements EntityInfo<Indicator> {

    public static final Class<Indicator> entityClass = Indicator.class;

    /**
     * Cursor factory for Indicator rows; getCursorFactory hands out this single instance.
     */
    public static final io.objectbox.internal.CursorFactory<Indicator> cursorFactory = new IndicatorCursor.CursorFactory();

    static final IdGetter idGetter = new IdGetter();

    /**
     * Created ahead of the properties because each one takes INSTANCE, and static fields
     * initialise in source order.
     */
    public static final IndicatorInfo INSTANCE = new IndicatorInfo();

    /**
     * Id column at ordinal 0, id 1. Later properties keep their id one above their ordinal, e.g.
     * dashboardPositionProperty is ordinal 8, id 9.
     */
    public static final io.objectbox.Property<Indicator> idProperty = new io.objectbox.Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final io.objectbox.Property<Indicator> titleProperty = new io.objectbox.Property<>(INSTANCE, 1, 2, String.class, "title");

    public static final io.objectbox.Property<Indicator> expressionProperty = new io.objectbox.Property<>(INSTANCE, 2, 3, String.class, "expression");

    public static final io.objectbox.Property<Indicator> lowIndicatorColourProperty = new io.objectbox.Property<>(INSTANCE, 3, 4, int.class, "lowIndicatorColour");

    public static final io.objectbox.Property<Indicator> middleIndicatorColourProperty = new io.objectbox.Property<>(INSTANCE, 4, 5, int.class, "middleIndicatorColour");

    public static final io.objectbox.Property<Indicator> highIndicatorColourProperty = new io.objectbox.Property<>(INSTANCE, 5, 6, int.class, "highIndicatorColour");

    public static final io.objectbox.Property<Indicator> lowToMiddleThresholdProperty = new io.objectbox.Property<>(INSTANCE, 6, 7, double.class, "lowToMiddleThreshold");

    public static final io.objectbox.Property<Indicator> middleToHighThresholdProperty = new io.objectbox.Property<>(INSTANCE, 7, 8, double.class, "middleToHighThreshold");

    public static final io.objectbox.Property<Indicator> dashboardPositionProperty = new io.objectbox.Property<>(INSTANCE, 8, 9, int.class, "dashboardPosition");

    /**
     * The only relation-id column here. It is passed the extra true argument and is used by
     * projectRelation.
     */
    public static final io.objectbox.Property<Indicator> projectIdProperty = new io.objectbox.Property<>(INSTANCE, 9, 10, long.class, "projectId", true);

    /**
     * Ordinal order is kept, so index n holds ordinal n; the array must follow the property fields
     * or it would hold nulls.
     */
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<Indicator>[] allProperties = new io.objectbox.Property[]{
            idProperty,
            titleProperty,
            expressionProperty,
            lowIndicatorColourProperty,
            middleIndicatorColourProperty,
            highIndicatorColourProperty,
            lowToMiddleThresholdProperty,
            middleToHighThresholdProperty,
            dashboardPositionProperty,
            projectIdProperty
    };

    public static final io.objectbox.Property<Indicator> primaryKey = idProperty;

    /**
     * Links to Project through ProjectInfo.instance, reading the project field directly off the
     * Indicator instead of through a getter.
     */
    public static final io.objectbox.relation.RelationInfo<Indicator, Project> projectRelation = new io.objectbox.relation.RelationInfo<>(INSTANCE,
            ProjectInfo.instance, projectIdProperty,
            new io.objectbox.internal.ToOneGetter<Indicator, Project>() {
                @Override
                public ToOne<Project> getToOne(Indicator entity) {
                    return entity.project;
                }
            });

    /**
     * Entity id 4, distinct from the 2, 3 and 5 used by the other info classes.
     */
    @Override
    public int getEntityId() {
        return 4;
    }

    @Override
    public String getEntityName() {
        return "Indicator";
    }

    /**
     * Same text as getEntityName.
     */
    @Override
    public String getDbName() {
        return "Indicator";
    }

    @Override
    public io.objectbox.Property<Indicator> getIdProperty() {
        return idProperty;
    }

    @Override
    public Class<Indicator> getEntityClass() {
        return entityClass;
    }

    @Override
    public io.objectbox.Property<Indicator>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public io.objectbox.internal.IdGetter<Indicator> getIdGetter() {
        return idGetter;
    }

    @Override
    public io.objectbox.internal.CursorFactory<Indicator> getCursorFactory() {
        return cursorFactory;
    }

    /**
     * Supplies an Indicator's id to the store by calling getId.
     */
    static final class IdGetter implements io.objectbox.internal.IdGetter<Indicator> {
        @Override
        public long getId(Indicator object) {
            return object.getId();
        }
    }

}
