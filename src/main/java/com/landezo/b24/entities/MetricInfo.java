package com.landezo.b24.entities;

import io.objectbox.c_2;
import io.objectbox.relation.ToOne;

/**
 * INSTANCE must be assigned before every property and relation below, because each of them passes
 * it in during static initialisation.
 */
public final class MetricInfo implements c_2<Metric> {

    public static final Class<Metric> entityClass = Metric.class;

    public static final io.objectbox.a.a_2<Metric> cursorFactory = new MetricCursor.CursorFactory();

    static final IdGetter idGetter = new IdGetter();

    public static final MetricInfo INSTANCE = new MetricInfo();

    /**
     * The first int runs 0 to 10 and the second is one higher, for example projectIdProperty has
     * 10 and 11. The first must equal the index in allProperties.
     */
    public static final io.objectbox.h<Metric> idProperty = new io.objectbox.h<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final io.objectbox.h<Metric> titleProperty = new io.objectbox.h<>(INSTANCE, 1, 2, String.class, "title");

    public static final io.objectbox.h<Metric> expressionProperty = new io.objectbox.h<>(INSTANCE, 2, 3, String.class, "expression");

    public static final io.objectbox.h<Metric> unknownDisplayUnitNameProperty = new io.objectbox.h<>(INSTANCE, 3, 4, String.class, "unknownDisplayUnitName");

    public static final io.objectbox.h<Metric> metricProperty = new io.objectbox.h<>(INSTANCE, 4, 5, String.class, "metric");

    public static final io.objectbox.h<Metric> formatProperty = new io.objectbox.h<>(INSTANCE, 5, 6, String.class, "format");

    public static final io.objectbox.h<Metric> actionProperty = new io.objectbox.h<>(INSTANCE, 6, 7, String.class, "action");

    public static final io.objectbox.h<Metric> dashboardPositionProperty = new io.objectbox.h<>(INSTANCE, 7, 8, int.class, "dashboardPosition");

    /**
     * These two properties point at the same target, UnitProperties.INSTANCE. Swapping them would
     * swap source and display units without any type error.
     */
    public static final io.objectbox.h<Metric> sourceUnitIdProperty = new io.objectbox.h<>(INSTANCE, 8, 9, long.class, "sourceUnitId", true);

    public static final io.objectbox.h<Metric> displayUnitIdProperty = new io.objectbox.h<>(INSTANCE, 9, 10, long.class, "displayUnitId", true);

    public static final io.objectbox.h<Metric> projectIdProperty = new io.objectbox.h<>(INSTANCE, 10, 11, long.class, "projectId", true);

    @SuppressWarnings("unchecked")
    public static final io.objectbox.h<Metric>[] allProperties = new io.objectbox.h[]{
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

    public static final io.objectbox.h<Metric> primaryKey = idProperty;

    public static final io.objectbox.relation.b<Metric, Unit> sourceUnitRelation = new io.objectbox.relation.b<>(INSTANCE,
            UnitProperties.INSTANCE, sourceUnitIdProperty,
            new io.objectbox.a.g<Metric>() {
                @Override
                public ToOne<Unit> a(Metric entity) {
                    return entity.getSourceUnit();
                }
            });


    public static final io.objectbox.relation.b<Metric, Unit> displayUnitRelation = new io.objectbox.relation.b<>(INSTANCE,
            UnitProperties.INSTANCE, displayUnitIdProperty,
            new io.objectbox.a.g<Metric>() {
                @Override
                public ToOne<Unit> a(Metric entity) {
                    return entity.getDisplayUnit();
                }
            });


    /**
     * Uses the public field entity.project directly, as GaugeInfo and IndicatorInfo do for their
     * project relations.
     */
    public static final io.objectbox.relation.b<Metric, Project> projectRelation = new io.objectbox.relation.b<>(INSTANCE,
            ProjectInfo.instance, projectIdProperty,
            new io.objectbox.a.g<Metric>() {
                @Override
                public ToOne<Project> a(Metric entity) {
                    return entity.project;
                }
            });

    @Override
    public int a() {
        // Returns 5. Each class here returns a different value, from 2 to 5.
        return 5;
    }

    @Override
    public String c() {
        return "Metric";
    }

    @Override
    public Class<Metric> b() {
        return entityClass;
    }

    @Override
    public io.objectbox.h<Metric>[] d() {
        return allProperties;
    }

    @Override
    public io.objectbox.a.b<Metric> e() {
        return idGetter;
    }

    @Override
    public io.objectbox.a.a_2<Metric> f() {
        return cursorFactory;
    }

    static final class IdGetter implements io.objectbox.a.b<Metric> {
        @Override
        public long a(Metric object) {
            return object.getId();
        }
    }

}
