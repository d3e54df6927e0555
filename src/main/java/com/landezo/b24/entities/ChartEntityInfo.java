/*
 * Describes the stored Chart entity to the ObjectBox store. It covers thirteen properties with
 * their positions and ids, the cursor factory that writes charts, the getter that reads a chart's
 * id, and three to-one relations: two point at units and one at a project. All of it is held in
 * static final fields built once when the class loads. The EntityInfo methods hand out those same
 * fields, so every caller shares one set of Property and RelationInfo objects.
 */
package com.landezo.b24.entities;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.relation.ToOne;
import io.objectbox.relation.RelationInfo;

public final class ChartEntityInfo implements EntityInfo<Chart> {
    public static final Class<Chart> entityClass = Chart.class;

    public static final CursorFactory<Chart> cursorFactory = new ChartCursor.Factory();
    /**
     * Reads a chart's id through Chart.getId; getIdGetter returns this single instance.
     */
    static final ChartIdGetter idGetter = new ChartIdGetter();

    /**
     * Must stay above the Property and RelationInfo fields, because static fields initialize in
     * source order and each of them takes this instance; placed lower, they would receive null.
     */
    public final static ChartEntityInfo entityInfo = new ChartEntityInfo();
    /**
     * The second argument is the position in allProperties and the third the property id, so id
     * sits at position 0 with property id 1, and projectId at 12 with 13.
     */
    public final static Property<Chart> idProperty = new Property<>(entityInfo, 0, 1,
            long.class, "id", true, "id");
    public final static Property<Chart> titleProperty = new Property<>(entityInfo, 1, 2,
            String.class, "title");
    public final static Property<Chart> expressionProperty = new Property<>(entityInfo, 2, 3,
            String.class, "expression");
    public final static Property<Chart> unknownDisplayUnitNameProperty = new Property<>(entityInfo, 3, 4,
            String.class, "unknownDisplayUnitName");
    public final static Property<Chart> yAxisMinProperty = new Property<>(entityInfo, 4, 5,
            double.class, "YAxisMin");
    public final static Property<Chart> yAxisMaxProperty = new Property<>(entityInfo, 5, 6,
            double.class, "YAxisMax");
    public final static Property<Chart> updateProperty = new Property<>(entityInfo, 6, 7,
            int.class, "update");
    public final static Property<Chart> numberOfPointsProperty = new Property<>(entityInfo, 7, 8,
            int.class, "numberOfPoints");
    public final static Property<Chart> traceColourProperty = new Property<>(entityInfo, 8, 9,
            int.class, "traceColour");
    public final static Property<Chart> dashboardPositionProperty = new Property<>(entityInfo, 9, 10, int.class, "dashboardPosition");
    /**
     * These three long properties hold relation target ids; each RelationInfo below is keyed on
     * one of them, e.g. sourceUnitRelation on sourceUnitIdProperty.
     */
    public final static Property<Chart> sourceUnitIdProperty = new Property<>(entityInfo, 10, 11, long.class, "sourceUnitId", true);
    public final static Property<Chart> displayUnitIdProperty = new Property<>(entityInfo, 11, 12, long.class, "displayUnitId", true);
    public final static Property<Chart> projectIdProperty = new Property<>(entityInfo, 12, 13, long.class, "projectId", true);

    /**
     * Must list every property in ordinal order, 0 to 12, and getAllProperties() returns it.
     */
    @SuppressWarnings("unchecked")
    public final static Property<Chart>[] allProperties = new Property[]{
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

    /**
     * Same object as idProperty, which getIdProperty also returns.
     */
    public final static Property<Chart> primaryKeyProperty = idProperty;

    /**
     * Links a chart to a Unit described by UnitProperties.INSTANCE; the anonymous getter gives the
     * store the chart's own ToOne so the target can be loaded or set through it.
     */
    public final static RelationInfo<Chart, Unit> sourceUnitRelation =
            new RelationInfo<>(entityInfo, UnitProperties.INSTANCE,
                    sourceUnitIdProperty, new ToOneGetter<Chart, Unit>() {
                @Override
                public ToOne<Unit> getToOne(Chart object) {
                    return object.getSourceUnit();
                }
            });

    public final static RelationInfo<Chart, Unit> displayUnitRelation =
            new RelationInfo<>(entityInfo, UnitProperties.INSTANCE,
                    displayUnitIdProperty, new ToOneGetter<Chart, Unit>() {
                @Override
                public ToOne<Unit> getToOne(Chart object) {
                    return object.getDisplayUnit();
                }
            });

    /**
     * Unlike the two unit relations, this getter reads the chart's public project field directly
     * instead of calling a method.
     */
    public final static RelationInfo<Chart, Project> projectRelation =
            new RelationInfo<>(entityInfo, ProjectInfo.instance,
                    projectIdProperty, new ToOneGetter<Chart, Project>() {
                @Override
                public ToOne<Project> getToOne(Chart object) {
                    return object.project;
                }
            });

    @Override
    public Property<Chart>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public CursorFactory<Chart> getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public io.objectbox.internal.IdGetter<Chart> getIdGetter() {
        return idGetter;
    }

    @Override
    public int getEntityId() {
        return 1;
    }

    @Override
    public String getEntityName() {
        return "Chart";
    }

    @Override
    public String getDbName() {
        return "Chart";
    }

    @Override
    public Property<Chart> getIdProperty() {
        return idProperty;
    }

    @Override
    public Class<Chart> getEntityClass() {
        return entityClass;
    }

    /**
     * Delegates to Chart.getId; reached through the idGetter field and getIdGetter.
     */
    static final class ChartIdGetter implements io.objectbox.internal.IdGetter<Chart> {
        @Override
        public long getId(Chart object) {
            return object.getId();
        }
    }

}
