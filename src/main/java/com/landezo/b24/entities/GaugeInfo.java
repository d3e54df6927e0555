package com.landezo.b24.entities;

import io.objectbox.c_2;
import io.objectbox.relation.ToOne;

/**
 * As in the other classes here, INSTANCE must stay above every property and relation that uses it
 * during static initialisation.
 */
public final class GaugeInfo implements c_2<Gauge> {

    public static final Class<Gauge> entityClass = Gauge.class;

    public static final io.objectbox.a.a_2<Gauge> cursorFactory = new GaugeCursor.CursorFactory();

    static final IdGetter idGetter = new IdGetter();

    public static final GaugeInfo INSTANCE = new GaugeInfo();

    /**
     * The first int runs 0 to 14 and matches the index in allProperties. The second is always one
     * higher, for example minProperty has 4 and 5.
     */
    public static final io.objectbox.h<Gauge> idProperty = new io.objectbox.h<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final io.objectbox.h<Gauge> titleProperty = new io.objectbox.h<>(INSTANCE, 1, 2, String.class, "title");

    public static final io.objectbox.h<Gauge> expressionProperty = new io.objectbox.h<>(INSTANCE, 2, 3, String.class, "expression");

    public static final io.objectbox.h<Gauge> unknownDisplayUnitNameProperty = new io.objectbox.h<>(INSTANCE, 3, 4, String.class, "unknownDisplayUnitName");

    public static final io.objectbox.h<Gauge> minProperty = new io.objectbox.h<>(INSTANCE, 4, 5, double.class, "min");

    public static final io.objectbox.h<Gauge> maxProperty = new io.objectbox.h<>(INSTANCE, 5, 6, double.class, "max");

    public static final io.objectbox.h<Gauge> lowIndicatorColourProperty = new io.objectbox.h<>(INSTANCE, 6, 7, int.class, "lowIndicatorColour");

    public static final io.objectbox.h<Gauge> middleIndicatorColourProperty = new io.objectbox.h<>(INSTANCE, 7, 8, int.class, "middleIndicatorColour");

    public static final io.objectbox.h<Gauge> highIndicatorColourProperty = new io.objectbox.h<>(INSTANCE, 8, 9, int.class, "highIndicatorColour");

    public static final io.objectbox.h<Gauge> lowToMiddleThresholdProperty = new io.objectbox.h<>(INSTANCE, 9, 10, double.class, "lowToMiddleThreshold");

    public static final io.objectbox.h<Gauge> middleToHighThresholdProperty = new io.objectbox.h<>(INSTANCE, 10, 11, double.class, "middleToHighThreshold");

    public static final io.objectbox.h<Gauge> dashboardPositionProperty = new io.objectbox.h<>(INSTANCE, 11, 12, int.class, "dashboardPosition");

    /**
     * sourceUnitId and displayUnitId both point at UnitProperties.INSTANCE. They are told apart
     * only by which property and accessor each relation uses.
     */
    public static final io.objectbox.h<Gauge> sourceUnitIdProperty = new io.objectbox.h<>(INSTANCE, 12, 13, long.class, "sourceUnitId", true);

    public static final io.objectbox.h<Gauge> displayUnitIdProperty = new io.objectbox.h<>(INSTANCE, 13, 14, long.class, "displayUnitId", true);

    public static final io.objectbox.h<Gauge> projectIdProperty = new io.objectbox.h<>(INSTANCE, 14, 15, long.class, "projectId", true);

    @SuppressWarnings("unchecked")
    public static final io.objectbox.h<Gauge>[] allProperties = new io.objectbox.h[]{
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

    public static final io.objectbox.h<Gauge> primaryKey = idProperty;

    public static final io.objectbox.relation.b<Gauge, Unit> sourceUnitRelation = new io.objectbox.relation.b<>(INSTANCE,
            UnitProperties.INSTANCE, sourceUnitIdProperty,
            new io.objectbox.a.g<Gauge>() {
                @Override
                public ToOne<Unit> a(Gauge entity) {
                    return entity.getSourceUnit();
                }
            });


    public static final io.objectbox.relation.b<Gauge, Unit> displayUnitRelation = new io.objectbox.relation.b<>(INSTANCE,
            UnitProperties.INSTANCE, displayUnitIdProperty,
            new io.objectbox.a.g<Gauge>() {
                @Override
                public ToOne<Unit> a(Gauge entity) {
                    return entity.getDisplayUnit();
                }
            });


    /**
     * The accessor reads the public field entity.project directly rather than through a getter,
     * unlike the two unit relations above.
     */
    public static final io.objectbox.relation.b<Gauge, Project> projectRelation = new io.objectbox.relation.b<>(INSTANCE,
            ProjectInfo.instance, projectIdProperty,
            new io.objectbox.a.g<Gauge>() {
                @Override
                public ToOne<Project> a(Gauge entity) {
                    return entity.project;
                }
            });

    @Override
    public int a() {
        // Returns 3. This must differ from the 2, 4 and 5 returned by the other classes here.
        return 3;
    }

    @Override
    public String c() {
        return "Gauge";
    }

    @Override
    public Class<Gauge> b() {
        return entityClass;
    }

    @Override
    public io.objectbox.h<Gauge>[] d() {
        return allProperties;
    }

    @Override
    public io.objectbox.a.b<Gauge> e() {
        return idGetter;
    }

    @Override
    public io.objectbox.a.a_2<Gauge> f() {
        return cursorFactory;
    }

    static final class IdGetter implements io.objectbox.a.b<Gauge> {
        @Override
        public long a(Gauge object) {
            return object.getId();
        }
    }

}
