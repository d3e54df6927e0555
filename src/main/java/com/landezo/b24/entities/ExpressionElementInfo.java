/*
 * Describes the ExpressionElement entity to the ObjectBox store: its class, cursor factory,
 * fourteen persisted properties, id accessor and six to-one relations. All of this metadata lives
 * in static fields built once when the class initialises. The overridden interface methods only
 * hand back those fields, so every caller shares the same objects. Each relation pairs a stored
 * target-id property with a getter that pulls the matching ToOne off an entity. That lets a stored
 * id and the entity's linked Chart, Gauge, Indicator, Metric, Tank or parent element be matched
 * up.
 */
package com.landezo.b24.entities;

import io.objectbox.EntityInfo;
import io.objectbox.relation.ToOne;

public final class ExpressionElementInfo implements EntityInfo<ExpressionElement> {

    public static final Class<ExpressionElement> entityClass = ExpressionElement.class;

    /**
     * Creates the cursor type the store uses to read and write ExpressionElement rows;
     * getCursorFactory returns this same object.
     */
    public static final io.objectbox.internal.CursorFactory<ExpressionElement> cursorFactory = new ExpressionElementCursor.Factory();

    /**
     * Declared before INSTANCE, so it is already set by the time the singleton exists; getIdGetter
     * hands out this one shared object.
     */
    static final IdGetter idGetter = new IdGetter();

    /**
     * Shared singleton that must be built before the property fields below. Static fields
     * initialise in source order, and each Property receives INSTANCE, which would still be null
     * if this line moved below them.
     */
    public static final ExpressionElementInfo INSTANCE = new ExpressionElementInfo();

    /**
     * Ordinal 0, property id 1; the true flag and the extra name argument mark it as the entity's
     * id, and both primaryKey and getIdProperty point at this object. Every property here uses an
     * id one above its ordinal, e.g. orderProperty is ordinal 2, id 3.
     */
    public static final io.objectbox.Property<ExpressionElement> idProperty = new io.objectbox.Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final io.objectbox.Property<ExpressionElement> elementIdProperty = new io.objectbox.Property<>(INSTANCE, 1, 2, long.class, "elementId");

    public static final io.objectbox.Property<ExpressionElement> orderProperty = new io.objectbox.Property<>(INSTANCE, 2, 3, int.class, "order");

    public static final io.objectbox.Property<ExpressionElement> typeProperty = new io.objectbox.Property<>(INSTANCE, 3, 4, String.class, "type");

    public static final io.objectbox.Property<ExpressionElement> valueProperty = new io.objectbox.Property<>(INSTANCE, 4, 5, String.class, "value");

    public static final io.objectbox.Property<ExpressionElement> selectableProperty = new io.objectbox.Property<>(INSTANCE, 5, 6, boolean.class, "selectable");

    public static final io.objectbox.Property<ExpressionElement> selectedProperty = new io.objectbox.Property<>(INSTANCE, 6, 7, boolean.class, "selected");

    public static final io.objectbox.Property<ExpressionElement> tileTypeProperty = new io.objectbox.Property<>(INSTANCE, 7, 8, String.class, "tileType");

    /**
     * Holds the parent element's id and backs the self-referencing parentRelation. Like the other
     * relation-id columns below it, it passes an extra true argument that the plain value columns
     * lack.
     */
    public static final io.objectbox.Property<ExpressionElement> parentIdProperty = new io.objectbox.Property<>(INSTANCE, 8, 9, long.class, "parentId", true);

    public static final io.objectbox.Property<ExpressionElement> chartIdProperty = new io.objectbox.Property<>(INSTANCE, 9, 10, long.class, "chartId", true);

    public static final io.objectbox.Property<ExpressionElement> gaugeIdProperty = new io.objectbox.Property<>(INSTANCE, 10, 11, long.class, "gaugeId", true);

    public static final io.objectbox.Property<ExpressionElement> indicatorIdProperty = new io.objectbox.Property<>(INSTANCE, 11, 12, long.class, "indicatorId", true);

    public static final io.objectbox.Property<ExpressionElement> metricIdProperty = new io.objectbox.Property<>(INSTANCE, 12, 13, long.class, "metricId", true);

    public static final io.objectbox.Property<ExpressionElement> tankIdProperty = new io.objectbox.Property<>(INSTANCE, 13, 14, long.class, "tankId", true);

    /**
     * Lists the properties in ordinal order, so index 8 holds parentIdProperty with ordinal 8. It
     * has to come after the property fields, or it would be filled with nulls during static
     * initialisation.
     */
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<ExpressionElement>[] allProperties = new io.objectbox.Property[]{
            idProperty,
            elementIdProperty,
            orderProperty,
            typeProperty,
            valueProperty,
            selectableProperty,
            selectedProperty,
            tileTypeProperty,
            parentIdProperty,
            chartIdProperty,
            gaugeIdProperty,
            indicatorIdProperty,
            metricIdProperty,
            tankIdProperty
    };

    /**
     * Alias of idProperty rather than a separate Property, so both names refer to one object.
     */
    public static final io.objectbox.Property<ExpressionElement> primaryKey = idProperty;

    /**
     * Self relation: source and target info are both INSTANCE, so parentId points at another
     * ExpressionElement row, reached through the entity's getParent ToOne.
     */
    public static final io.objectbox.relation.RelationInfo<ExpressionElement, ExpressionElement> parentRelation = new io.objectbox.relation.RelationInfo<>(INSTANCE,
            INSTANCE, parentIdProperty,
            new io.objectbox.internal.ToOneGetter<ExpressionElement, ExpressionElement>() {
                @Override
                public ToOne<ExpressionElement> getToOne(ExpressionElement entity) {
                    return entity.getParent();
                }
            });


    /**
     * Targets Chart through ChartEntityInfo.entityInfo. Reading that static field triggers the
     * other class's static initialisation if it has not run yet.
     */
    public static final io.objectbox.relation.RelationInfo<ExpressionElement, Chart> chartRelation = new io.objectbox.relation.RelationInfo<>(INSTANCE,
            ChartEntityInfo.entityInfo, chartIdProperty,
            new io.objectbox.internal.ToOneGetter<ExpressionElement, Chart>() {
                @Override
                public ToOne<Chart> getToOne(ExpressionElement entity) {
                    return entity.getChart();
                }
            });


    public static final io.objectbox.relation.RelationInfo<ExpressionElement, Gauge> gaugeRelation = new io.objectbox.relation.RelationInfo<>(INSTANCE,
            GaugeInfo.INSTANCE, gaugeIdProperty,
            new io.objectbox.internal.ToOneGetter<ExpressionElement, Gauge>() {
                @Override
                public ToOne<Gauge> getToOne(ExpressionElement entity) {
                    return entity.getGauge();
                }
            });


    public static final io.objectbox.relation.RelationInfo<ExpressionElement, Indicator> indicatorRelation = new io.objectbox.relation.RelationInfo<>(INSTANCE,
            IndicatorInfo.INSTANCE, indicatorIdProperty,
            new io.objectbox.internal.ToOneGetter<ExpressionElement, Indicator>() {
                @Override
                public ToOne<Indicator> getToOne(ExpressionElement entity) {
                    return entity.getIndicator();
                }
            });


    public static final io.objectbox.relation.RelationInfo<ExpressionElement, Metric> metricRelation = new io.objectbox.relation.RelationInfo<>(INSTANCE,
            MetricInfo.INSTANCE, metricIdProperty,
            new io.objectbox.internal.ToOneGetter<ExpressionElement, Metric>() {
                @Override
                public ToOne<Metric> getToOne(ExpressionElement entity) {
                    return entity.getMetric();
                }
            });


    /**
     * The Tank target info is reached through TankInfo.instance, which is lowercase unlike the
     * INSTANCE fields used for Gauge, Indicator and Metric.
     */
    public static final io.objectbox.relation.RelationInfo<ExpressionElement, Tank> tankRelation = new io.objectbox.relation.RelationInfo<>(INSTANCE,
            TankInfo.instance, tankIdProperty,
            new io.objectbox.internal.ToOneGetter<ExpressionElement, Tank>() {
                @Override
                public ToOne<Tank> getToOne(ExpressionElement entity) {
                    return entity.getTank();
                }
            });

    /**
     * Numeric entity id reported to the store. The four info classes here return 2, 3, 4 and 5,
     * one each.
     */
    @Override
    public int getEntityId() {
        return 2;
    }

    @Override
    public String getEntityName() {
        return "ExpressionElement";
    }

    /**
     * Returns the same text as getEntityName, so the stored name matches the entity name.
     */
    @Override
    public String getDbName() {
        return "ExpressionElement";
    }

    @Override
    public io.objectbox.Property<ExpressionElement> getIdProperty() {
        return idProperty;
    }

    @Override
    public Class<ExpressionElement> getEntityClass() {
        return entityClass;
    }

    @Override
    public io.objectbox.Property<ExpressionElement>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public io.objectbox.internal.IdGetter<ExpressionElement> getIdGetter() {
        return idGetter;
    }

    @Override
    public io.objectbox.internal.CursorFactory<ExpressionElement> getCursorFactory() {
        return cursorFactory;
    }

    /**
     * Lets the store read an ExpressionElement's id through getId without depending on the entity
     * class itself.
     */
    static final class IdGetter implements io.objectbox.internal.IdGetter<ExpressionElement> {
        @Override
        public long getId(ExpressionElement object) {
            return object.getId();
        }
    }

}
