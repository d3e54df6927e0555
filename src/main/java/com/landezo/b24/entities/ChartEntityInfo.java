package com.landezo.b24.entities;

import io.objectbox.a.a_2;
import io.objectbox.a.g;
import io.objectbox.c_2;
import io.objectbox.h;
import io.objectbox.relation.ToOne;
import io.objectbox.relation.b;

/**
 * Metadata that ObjectBox needs for the Chart entity: properties, relations, the cursor factory
 * and the id getter.
 */
public final class ChartEntityInfo implements c_2<Chart> {
    public static final Class<Chart> entityClass = Chart.class;

    public static final a_2<Chart> cursorFactory = new ChartCursor.Factory();
    static final ChartIdGetter idGetter = new ChartIdGetter();

    public final static ChartEntityInfo entityInfo = new ChartEntityInfo();
    /**
     * The arguments are ordinal, property id, type, name, and for idProperty the id flag; ordinals
     * and ids must match the stored model.
     */
    public final static h<Chart> idProperty = new h<>(entityInfo, 0, 1,
            long.class, "id", true, "id");
    public final static h<Chart> titleProperty = new h<>(entityInfo, 1, 2,
            String.class, "title");
    public final static h<Chart> expressionProperty = new h<>(entityInfo, 2, 3,
            String.class, "expression");
    /**
     * The column name is a stored name; changing it breaks existing data unless the model is
     * migrated as well.
     */
    public final static h<Chart> unknownDisplayUnitNameProperty = new h<>(entityInfo, 3, 4,
            String.class, "unknownDisplayUnitName");
    /**
     * The stored name "YAxisMin" is capitalised differently from the field, so leave the string
     * unchanged.
     */
    public final static h<Chart> yAxisMinProperty = new h<>(entityInfo, 4, 5,
            double.class, "YAxisMin");
    public final static h<Chart> yAxisMaxProperty = new h<>(entityInfo, 5, 6,
            double.class, "YAxisMax");
    public final static h<Chart> updateProperty = new h<>(entityInfo, 6, 7,
            int.class, "update");
    public final static h<Chart> numberOfPointsProperty = new h<>(entityInfo, 7, 8,
            int.class, "numberOfPoints");
    public final static h<Chart> traceColourProperty = new h<>(entityInfo, 8, 9,
            int.class, "traceColour");
    public final static h<Chart> dashboardPositionProperty = new h<>(entityInfo, 9, 10, int.class, "dashboardPosition");
    /**
     * The true flag marks the relation id columns sourceUnitId, displayUnitId and projectId as
     * virtual.
     */
    public final static h<Chart> sourceUnitIdProperty = new h<>(entityInfo, 10, 11, long.class, "sourceUnitId", true);
    public final static h<Chart> displayUnitIdProperty = new h<>(entityInfo, 11, 12, long.class, "displayUnitId", true);
    public final static h<Chart> projectIdProperty = new h<>(entityInfo, 12, 13, long.class, "projectId", true);

    /**
     * Must list every property in ordinal order, 0 to 12, and d() returns it.
     */
    @SuppressWarnings("unchecked")
    public final static h<Chart>[] allProperties = new h[]{
            idProperty,
            titleProperty,
            expressionProperty,
            unknownDisplayUnitNameProperty,
            yAxisMinProperty,
            yAxisMaxProperty,
            updateProperty,
            numberOfPointsProperty,
            traceColourProperty,
            dashboardPositionProperty,
            sourceUnitIdProperty,
            displayUnitIdProperty,
            projectIdProperty
    };

    public final static h<Chart> primaryKeyProperty = idProperty;

    /**
     * Chart has two separate relations to Unit, source and display, each with its own id column so
     * the two can differ.
     */
    public final static b<Chart, Unit> sourceUnitRelation =
            new b<>(entityInfo, UnitProperties.INSTANCE,
                    sourceUnitIdProperty, new g<Chart>() {
                @Override
                public ToOne<Unit> a(Chart object) {
                    return object.getSourceUnit();
                }
            });

    public final static b<Chart, Unit> displayUnitRelation =
            new b<>(entityInfo, UnitProperties.INSTANCE,
                    displayUnitIdProperty, new g<Chart>() {
                @Override
                public ToOne<Unit> a(Chart object) {
                    return object.getDisplayUnit();
                }
            });

    public final static b<Chart, Project> projectRelation =
            new b<>(entityInfo, ProjectInfo.instance,
                    projectIdProperty, new g<Chart>() {
                @Override
                public ToOne<Project> a(Chart object) {
                    return object.project;
                }
            });

    @Override
    public h<Chart>[] d() {
        return allProperties;
    }

    @Override
    public a_2<Chart> f() {
        return cursorFactory;
    }

    @Override
    public io.objectbox.a.b<Chart> e() {
        return idGetter;
    }

    /**
     * Entity id 1 in the model; it must stay unique among the entities.
     */
    @Override
    public int a() {
        return 1;
    }

    @Override
    public String c() {
        return "Chart";
    }

    @Override
    public Class<Chart> b() {
        return entityClass;
    }

    static final class ChartIdGetter implements io.objectbox.a.b<Chart> {
        @Override
        public long a(Chart object) {
            return object.getId();
        }
    }

}
