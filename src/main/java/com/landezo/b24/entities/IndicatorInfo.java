package com.landezo.b24.entities;

import io.objectbox.c_2;
import io.objectbox.relation.ToOne;

/**
 * This class has no unit relations, only a project relation, so projectIdProperty is the only id
 * property carrying the extra true flag besides idProperty.
 */
public final class IndicatorInfo implements c_2<Indicator> {

    public static final Class<Indicator> entityClass = Indicator.class;

    public static final io.objectbox.a.a_2<Indicator> cursorFactory = new IndicatorCursor.CursorFactory();

    static final IdGetter idGetter = new IdGetter();

    public static final IndicatorInfo INSTANCE = new IndicatorInfo();

    /**
     * The first int runs 0 to 9 and matches the index in allProperties. Indexes are dense, so
     * removing a property means renumbering the ones after it.
     */
    public static final io.objectbox.h<Indicator> idProperty = new io.objectbox.h<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final io.objectbox.h<Indicator> titleProperty = new io.objectbox.h<>(INSTANCE, 1, 2, String.class, "title");

    public static final io.objectbox.h<Indicator> expressionProperty = new io.objectbox.h<>(INSTANCE, 2, 3, String.class, "expression");

    public static final io.objectbox.h<Indicator> lowIndicatorColourProperty = new io.objectbox.h<>(INSTANCE, 3, 4, int.class, "lowIndicatorColour");

    public static final io.objectbox.h<Indicator> middleIndicatorColourProperty = new io.objectbox.h<>(INSTANCE, 4, 5, int.class, "middleIndicatorColour");

    public static final io.objectbox.h<Indicator> highIndicatorColourProperty = new io.objectbox.h<>(INSTANCE, 5, 6, int.class, "highIndicatorColour");

    public static final io.objectbox.h<Indicator> lowToMiddleThresholdProperty = new io.objectbox.h<>(INSTANCE, 6, 7, double.class, "lowToMiddleThreshold");

    public static final io.objectbox.h<Indicator> middleToHighThresholdProperty = new io.objectbox.h<>(INSTANCE, 7, 8, double.class, "middleToHighThreshold");

    public static final io.objectbox.h<Indicator> dashboardPositionProperty = new io.objectbox.h<>(INSTANCE, 8, 9, int.class, "dashboardPosition");

    public static final io.objectbox.h<Indicator> projectIdProperty = new io.objectbox.h<>(INSTANCE, 9, 10, long.class, "projectId", true);

    @SuppressWarnings("unchecked")
    public static final io.objectbox.h<Indicator>[] allProperties = new io.objectbox.h[]{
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

    public static final io.objectbox.h<Indicator> primaryKey = idProperty;

    /**
     * Reads entity.project as a field, so that field must exist on Indicator with this type.
     */
    public static final io.objectbox.relation.b<Indicator, Project> projectRelation = new io.objectbox.relation.b<>(INSTANCE,
            ProjectInfo.instance, projectIdProperty,
            new io.objectbox.a.g<Indicator>() {
                @Override
                public ToOne<Project> a(Indicator entity) {
                    return entity.project;
                }
            });

    @Override
    public int a() {
        // Returns 4. This is distinct from the values returned by the other classes here.
        return 4;
    }

    @Override
    public String c() {
        return "Indicator";
    }

    @Override
    public Class<Indicator> b() {
        return entityClass;
    }

    @Override
    public io.objectbox.h<Indicator>[] d() {
        return allProperties;
    }

    @Override
    public io.objectbox.a.b<Indicator> e() {
        return idGetter;
    }

    @Override
    public io.objectbox.a.a_2<Indicator> f() {
        return cursorFactory;
    }

    static final class IdGetter implements io.objectbox.a.b<Indicator> {
        @Override
        public long a(Indicator object) {
            return object.getId();
        }
    }

}
