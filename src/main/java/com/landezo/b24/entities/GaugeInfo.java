/*
 * Describes the Gauge entity to the ObjectBox store: fifteen properties, a cursor factory, an id
 * getter and three to-one relations, two to Unit and one to Project. Every piece is a static field
 * created once at class initialisation. The overridden methods return those shared objects. Each
 * relation couples a stored id property with a getter that fetches the matching ToOne from a
 * Gauge.
 */
package com.landezo.b24.entities;

import io.objectbox.EntityInfo;
import io.objectbox.relation.ToOne;

public final class GaugeInfo implements EntityInfo<Gauge> {

    public static final Class<Gauge> entityClass = Gauge.class;

    /**
     * Cursor factory for Gauge rows, taken from GaugeCursor.CursorFactory; getCursorFactory
     * returns this one instance.
     */
    public static final io.objectbox.internal.CursorFactory<Gauge> cursorFactory = new GaugeCursor.CursorFactory();

    static final IdGetter idGetter = new IdGetter();

    /**
     * Must precede the Property fields because static fields initialise top to bottom. Each
     * Property is handed INSTANCE, which would otherwise still be null.
     */
    public static final GaugeInfo INSTANCE = new GaugeInfo();

    /**
     * Ordinal 0, id 1, flagged as the id column. Each later property keeps its id equal to its
     * ordinal plus one, e.g. maxProperty is ordinal 5, id 6.
     */
    public static final io.objectbox.Property<Gauge> idProperty = new io.objectbox.Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final io.objectbox.Property<Gauge> titleProperty = new io.objectbox.Property<>(INSTANCE, 1, 2, String.class, "title");

    public static final io.objectbox.Property<Gauge> expressionProperty = new io.objectbox.Property<>(INSTANCE, 2, 3, String.class, "expression");

    public static final io.objectbox.Property<Gauge> unknownDisplayUnitNameProperty = new io.objectbox.Property<>(INSTANCE, 3, 4, String.class, "unknownDisplayUnitName");

    public static final io.objectbox.Property<Gauge> minProperty = new io.objectbox.Property<>(INSTANCE, 4, 5, double.class, "min");

    public static final io.objectbox.Property<Gauge> maxProperty = new io.objectbox.Property<>(INSTANCE, 5, 6, double.class, "max");

    public static final io.objectbox.Property<Gauge> lowIndicatorColourProperty = new io.objectbox.Property<>(INSTANCE, 6, 7, int.class, "lowIndicatorColour");

    public static final io.objectbox.Property<Gauge> middleIndicatorColourProperty = new io.objectbox.Property<>(INSTANCE, 7, 8, int.class, "middleIndicatorColour");

    public static final io.objectbox.Property<Gauge> highIndicatorColourProperty = new io.objectbox.Property<>(INSTANCE, 8, 9, int.class, "highIndicatorColour");

    public static final io.objectbox.Property<Gauge> lowToMiddleThresholdProperty = new io.objectbox.Property<>(INSTANCE, 9, 10, double.class, "lowToMiddleThreshold");

    public static final io.objectbox.Property<Gauge> middleToHighThresholdProperty = new io.objectbox.Property<>(INSTANCE, 10, 11, double.class, "middleToHighThreshold");

    public static final io.objectbox.Property<Gauge> dashboardPositionProperty = new io.objectbox.Property<>(INSTANCE, 11, 12, int.class, "dashboardPosition");

    /**
     * First of three relation-id columns. Each passes an extra true argument, unlike the plain
     * value columns above.
     */
    public static final io.objectbox.Property<Gauge> sourceUnitIdProperty = new io.objectbox.Property<>(INSTANCE, 12, 13, long.class, "sourceUnitId", true);

    public static final io.objectbox.Property<Gauge> displayUnitIdProperty = new io.objectbox.Property<>(INSTANCE, 13, 14, long.class, "displayUnitId", true);

    public static final io.objectbox.Property<Gauge> projectIdProperty = new io.objectbox.Property<>(INSTANCE, 14, 15, long.class, "projectId", true);

    /**
     * Kept in ordinal order, so index n holds the property with ordinal n. Declaring it above the
     * properties would fill it with nulls.
     */
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<Gauge>[] allProperties = new io.objectbox.Property[]{
            idProperty,
            titleProperty,
            expressionProperty,
            unknownDisplayUnitNameProperty,
            minProperty,
            maxProperty,
            lowIndicatorColourProperty,
            middleIndicatorColourProperty,
            highIndicatorColourProperty,
            lowToMiddleThresholdProperty,
            middleToHighThresholdProperty,
            dashboardPositionProperty,
            sourceUnitIdProperty,
            displayUnitIdProperty,
            projectIdProperty
    };

    public static final io.objectbox.Property<Gauge> primaryKey = idProperty;

    /**
     * The source and display units both target UnitProperties.INSTANCE, so one Gauge links two
     * Unit rows. The two links are told apart only by which id column and ToOne each relation
     * uses.
     */
    public static final io.objectbox.relation.RelationInfo<Gauge, Unit> sourceUnitRelation = new io.objectbox.relation.RelationInfo<>(INSTANCE,
            UnitProperties.INSTANCE, sourceUnitIdProperty,
            new io.objectbox.internal.ToOneGetter<Gauge, Unit>() {
                @Override
                public ToOne<Unit> getToOne(Gauge entity) {
                    return entity.getSourceUnit();
                }
            });


    public static final io.objectbox.relation.RelationInfo<Gauge, Unit> displayUnitRelation = new io.objectbox.relation.RelationInfo<>(INSTANCE,
            UnitProperties.INSTANCE, displayUnitIdProperty,
            new io.objectbox.internal.ToOneGetter<Gauge, Unit>() {
                @Override
                public ToOne<Unit> getToOne(Gauge entity) {
                    return entity.getDisplayUnit();
                }
            });


    /**
     * Unlike the unit relations, this getter reads the project field directly rather than through
     * an accessor. That field must therefore stay visible to code in this package.
     */
    public static final io.objectbox.relation.RelationInfo<Gauge, Project> projectRelation = new io.objectbox.relation.RelationInfo<>(INSTANCE,
            ProjectInfo.instance, projectIdProperty,
            new io.objectbox.internal.ToOneGetter<Gauge, Project>() {
                @Override
                public ToOne<Project> getToOne(Gauge entity) {
                    return entity.project;
                }
            });

    /**
     * Entity id 3; the sibling info classes use 2, 4 and 5.
     */
    @Override
    public int getEntityId() {
        return 3;
    }

    @Override
    public String getEntityName() {
        return "Gauge";
    }

    /**
     * Same string as the entity name, so the stored name and class name agree.
     */
    @Override
    public String getDbName() {
        return "Gauge";
    }

    @Override
    public io.objectbox.Property<Gauge> getIdProperty() {
        return idProperty;
    }

    @Override
    public Class<Gauge> getEntityClass() {
        return entityClass;
    }

    @Override
    public io.objectbox.Property<Gauge>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public io.objectbox.internal.IdGetter<Gauge> getIdGetter() {
        return idGetter;
    }

    @Override
    public io.objectbox.internal.CursorFactory<Gauge> getCursorFactory() {
        return cursorFactory;
    }

    /**
     * Gives the store a Gauge's id through getId.
     */
    static final class IdGetter implements io.objectbox.internal.IdGetter<Gauge> {
        @Override
        public long getId(Gauge object) {
            return object.getId();
        }
    }

}
