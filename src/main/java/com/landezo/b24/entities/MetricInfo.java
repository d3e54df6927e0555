/*
 * Describes the Metric entity to the ObjectBox store: eleven properties, a cursor factory, an id
 * getter and three to-one relations, two to Unit and one to Project. Everything is static and
 * built once, in source order, when the class initialises. The overridden methods return those
 * shared objects. Each relation joins a stored id property to a getter that returns the matching
 * ToOne of a Metric.
 */
package com.landezo.b24.entities;

import io.objectbox.EntityInfo;
import io.objectbox.relation.ToOne;

public final class MetricInfo implements EntityInfo<Metric> {

    public static final Class<Metric> entityClass = Metric.class;

    /**
     * Cursor factory for Metric rows; getCursorFactory returns this same object.
     */
    public static final io.objectbox.internal.CursorFactory<Metric> cursorFactory = new MetricCursor.CursorFactory();

    static final IdGetter idGetter = new IdGetter();

    /**
     * Has to be created before the properties because each Property receives INSTANCE, and static
     * fields initialise top to bottom.
     */
    public static final MetricInfo INSTANCE = new MetricInfo();

    /**
     * Id column, ordinal 0 and id 1. The rest keep their id one above their ordinal, e.g.
     * formatProperty is ordinal 5, id 6.
     */
    public static final io.objectbox.Property<Metric> idProperty = new io.objectbox.Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final io.objectbox.Property<Metric> titleProperty = new io.objectbox.Property<>(INSTANCE, 1, 2, String.class, "title");

    public static final io.objectbox.Property<Metric> expressionProperty = new io.objectbox.Property<>(INSTANCE, 2, 3, String.class, "expression");

    public static final io.objectbox.Property<Metric> unknownDisplayUnitNameProperty = new io.objectbox.Property<>(INSTANCE, 3, 4, String.class, "unknownDisplayUnitName");

    public static final io.objectbox.Property<Metric> metricProperty = new io.objectbox.Property<>(INSTANCE, 4, 5, String.class, "metric");

    public static final io.objectbox.Property<Metric> formatProperty = new io.objectbox.Property<>(INSTANCE, 5, 6, String.class, "format");

    public static final io.objectbox.Property<Metric> actionProperty = new io.objectbox.Property<>(INSTANCE, 6, 7, String.class, "action");

    public static final io.objectbox.Property<Metric> dashboardPositionProperty = new io.objectbox.Property<>(INSTANCE, 7, 8, int.class, "dashboardPosition");

    /**
     * Start of the three relation-id columns, each given the extra true argument that the value
     * columns lack.
     */
    public static final io.objectbox.Property<Metric> sourceUnitIdProperty = new io.objectbox.Property<>(INSTANCE, 8, 9, long.class, "sourceUnitId", true);

    public static final io.objectbox.Property<Metric> displayUnitIdProperty = new io.objectbox.Property<>(INSTANCE, 9, 10, long.class, "displayUnitId", true);

    public static final io.objectbox.Property<Metric> projectIdProperty = new io.objectbox.Property<>(INSTANCE, 10, 11, long.class, "projectId", true);

    /**
     * Listed in ordinal order so index n matches ordinal n; placing it above the properties would
     * leave it full of nulls.
     */
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<Metric>[] allProperties = new io.objectbox.Property[]{
            idProperty,
            titleProperty,
            expressionProperty,
            unknownDisplayUnitNameProperty,
            metricProperty,
            formatProperty,
            actionProperty,
            dashboardPositionProperty,
            sourceUnitIdProperty,
            displayUnitIdProperty,
            projectIdProperty
    };

    public static final io.objectbox.Property<Metric> primaryKey = idProperty;

    /**
     * The source and display units share UnitProperties.INSTANCE as their target. Only the id
     * column and the ToOne getter distinguish the two links.
     */
    public static final io.objectbox.relation.RelationInfo<Metric, Unit> sourceUnitRelation = new io.objectbox.relation.RelationInfo<>(INSTANCE,
            UnitProperties.INSTANCE, sourceUnitIdProperty,
            new io.objectbox.internal.ToOneGetter<Metric, Unit>() {
                @Override
                public ToOne<Unit> getToOne(Metric entity) {
                    return entity.getSourceUnit();
                }
            });


    public static final io.objectbox.relation.RelationInfo<Metric, Unit> displayUnitRelation = new io.objectbox.relation.RelationInfo<>(INSTANCE,
            UnitProperties.INSTANCE, displayUnitIdProperty,
            new io.objectbox.internal.ToOneGetter<Metric, Unit>() {
                @Override
                public ToOne<Unit> getToOne(Metric entity) {
                    return entity.getDisplayUnit();
                }
            });


    /**
     * Reads the project field directly, while the unit relations go through getters. That field
     * therefore has to remain accessible from this package.
     */
    public static final io.objectbox.relation.RelationInfo<Metric, Project> projectRelation = new io.objectbox.relation.RelationInfo<>(INSTANCE,
            ProjectInfo.instance, projectIdProperty,
            new io.objectbox.internal.ToOneGetter<Metric, Project>() {
                @Override
                public ToOne<Project> getToOne(Metric entity) {
                    return entity.project;
                }
            });

    /**
     * Entity id 5; the other info classes use 2, 3 and 4.
     */
    @Override
    public int getEntityId() {
        return 5;
    }

    @Override
    public String getEntityName() {
        return "Metric";
    }

    /**
     * Returns the entity name unchanged as the stored name.
     */
    @Override
    public String getDbName() {
        return "Metric";
    }

    @Override
    public io.objectbox.Property<Metric> getIdProperty() {
        return idProperty;
    }

    @Override
    public Class<Metric> getEntityClass() {
        return entityClass;
    }

    @Override
    public io.objectbox.Property<Metric>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public io.objectbox.internal.IdGetter<Metric> getIdGetter() {
        return idGetter;
    }

    @Override
    public io.objectbox.internal.CursorFactory<Metric> getCursorFactory() {
        return cursorFactory;
    }

    /**
     * Supplies a Metric's id to the store by calling getId.
     */
    static final class IdGetter implements io.objectbox.internal.IdGetter<Metric> {
        @Override
        public long getId(Metric object) {
            return object.getId();
        }
    }

}
