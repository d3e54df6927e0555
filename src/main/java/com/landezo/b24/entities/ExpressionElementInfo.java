package com.landezo.b24.entities;

import io.objectbox.c_2;
import io.objectbox.relation.ToOne;

/**
 * Static field order in this class matters. INSTANCE must be assigned before every field below
 * that passes it in, or those fields would capture null during class initialisation.
 */
public final class ExpressionElementInfo implements c_2<ExpressionElement> {

    public static final Class<ExpressionElement> entityClass = ExpressionElement.class;

    public static final io.objectbox.a.a_2<ExpressionElement> cursorFactory = new ExpressionElementCursor.Factory();

    static final IdGetter idGetter = new IdGetter();

    /**
     * Declared after entityClass, cursorFactory and idGetter and before any property, so the
     * constructor arguments below never see a null INSTANCE.
     */
    public static final ExpressionElementInfo INSTANCE = new ExpressionElementInfo();

    /**
     * The first int runs 0 to 13 in declaration order and matches each property's place in
     * allProperties. The second is always one higher. Keep both in step when adding a property.
     */
    public static final io.objectbox.h<ExpressionElement> idProperty = new io.objectbox.h<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final io.objectbox.h<ExpressionElement> elementIdProperty = new io.objectbox.h<>(INSTANCE, 1, 2, long.class, "elementId");

    public static final io.objectbox.h<ExpressionElement> orderProperty = new io.objectbox.h<>(INSTANCE, 2, 3, int.class, "order");

    public static final io.objectbox.h<ExpressionElement> typeProperty = new io.objectbox.h<>(INSTANCE, 3, 4, String.class, "type");

    public static final io.objectbox.h<ExpressionElement> valueProperty = new io.objectbox.h<>(INSTANCE, 4, 5, String.class, "value");

    public static final io.objectbox.h<ExpressionElement> selectableProperty = new io.objectbox.h<>(INSTANCE, 5, 6, boolean.class, "selectable");

    public static final io.objectbox.h<ExpressionElement> selectedProperty = new io.objectbox.h<>(INSTANCE, 6, 7, boolean.class, "selected");

    public static final io.objectbox.h<ExpressionElement> tileTypeProperty = new io.objectbox.h<>(INSTANCE, 7, 8, String.class, "tileType");

    /**
     * This and the five id properties after it each back one relation declared below. Each carries
     * the extra true flag, which idProperty also carries.
     */
    public static final io.objectbox.h<ExpressionElement> parentIdProperty = new io.objectbox.h<>(INSTANCE, 8, 9, long.class, "parentId", true);

    public static final io.objectbox.h<ExpressionElement> chartIdProperty = new io.objectbox.h<>(INSTANCE, 9, 10, long.class, "chartId", true);

    public static final io.objectbox.h<ExpressionElement> gaugeIdProperty = new io.objectbox.h<>(INSTANCE, 10, 11, long.class, "gaugeId", true);

    public static final io.objectbox.h<ExpressionElement> indicatorIdProperty = new io.objectbox.h<>(INSTANCE, 11, 12, long.class, "indicatorId", true);

    public static final io.objectbox.h<ExpressionElement> metricIdProperty = new io.objectbox.h<>(INSTANCE, 12, 13, long.class, "metricId", true);

    public static final io.objectbox.h<ExpressionElement> tankIdProperty = new io.objectbox.h<>(INSTANCE, 13, 14, long.class, "tankId", true);

    @SuppressWarnings("unchecked")
    public static final io.objectbox.h<ExpressionElement>[] allProperties = new io.objectbox.h[]{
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
     * This is the same object as idProperty, not a copy, so both compare equal by reference.
     */
    public static final io.objectbox.h<ExpressionElement> primaryKey = idProperty;

    /**
     * Both ends are INSTANCE, so an element can point to another element of the same type through
     * parentIdProperty.
     */
    public static final io.objectbox.relation.b<ExpressionElement, ExpressionElement> parentRelation = new io.objectbox.relation.b<>(INSTANCE,
            INSTANCE, parentIdProperty,
            new io.objectbox.a.g<ExpressionElement>() {
                @Override
                public ToOne<ExpressionElement> a(ExpressionElement entity) {
                    return entity.getParent();
                }
            });


    /**
     * This reads ChartEntityInfo.entityInfo while this class is initialising. If that class in
     * turn reads this one during its own initialisation, it may see fields here that are still
     * null.
     */
    public static final io.objectbox.relation.b<ExpressionElement, Chart> chartRelation = new io.objectbox.relation.b<>(INSTANCE,
            ChartEntityInfo.entityInfo, chartIdProperty,
            new io.objectbox.a.g<ExpressionElement>() {
                @Override
                public ToOne<Chart> a(ExpressionElement entity) {
                    return entity.getChart();
                }
            });


    public static final io.objectbox.relation.b<ExpressionElement, Gauge> gaugeRelation = new io.objectbox.relation.b<>(INSTANCE,
            GaugeInfo.INSTANCE, gaugeIdProperty,
            new io.objectbox.a.g<ExpressionElement>() {
                @Override
                public ToOne<Gauge> a(ExpressionElement entity) {
                    return entity.getGauge();
                }
            });


    public static final io.objectbox.relation.b<ExpressionElement, Indicator> indicatorRelation = new io.objectbox.relation.b<>(INSTANCE,
            IndicatorInfo.INSTANCE, indicatorIdProperty,
            new io.objectbox.a.g<ExpressionElement>() {
                @Override
                public ToOne<Indicator> a(ExpressionElement entity) {
                    return entity.getIndicator();
                }
            });


    public static final io.objectbox.relation.b<ExpressionElement, Metric> metricRelation = new io.objectbox.relation.b<>(INSTANCE,
            MetricInfo.INSTANCE, metricIdProperty,
            new io.objectbox.a.g<ExpressionElement>() {
                @Override
                public ToOne<Metric> a(ExpressionElement entity) {
                    return entity.getMetric();
                }
            });


    public static final io.objectbox.relation.b<ExpressionElement, Tank> tankRelation = new io.objectbox.relation.b<>(INSTANCE,
            TankInfo.INSTANCE, tankIdProperty,
            new io.objectbox.a.g<ExpressionElement>() {
                @Override
                public ToOne<Tank> a(ExpressionElement entity) {
                    return entity.getTank();
                }
            });

    /**
     * Returns 2. GaugeInfo, IndicatorInfo and MetricInfo return 3, 4 and 5, so each value picks
     * out one class.
     */
    @Override
    public int a() {
        return 2;
    }

    @Override
    public String c() {
        // Matches the entity class's simple name, so renaming the class would make the two
        // diverge.
        return "ExpressionElement";
    }

    @Override
    public Class<ExpressionElement> b() {
        return entityClass;
    }

    @Override
    public io.objectbox.h<ExpressionElement>[] d() {
        return allProperties;
    }

    @Override
    public io.objectbox.a.b<ExpressionElement> e() {
        return idGetter;
    }

    @Override
    public io.objectbox.a.a_2<ExpressionElement> f() {
        return cursorFactory;
    }

    /**
     * Reads the id through getId(), so the value comes from whatever that getter returns.
     */
    static final class IdGetter implements io.objectbox.a.b<ExpressionElement> {
        @Override
        public long a(ExpressionElement object) {
            return object.getId();
        }
    }

}
