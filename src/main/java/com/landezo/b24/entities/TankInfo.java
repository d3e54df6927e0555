package com.landezo.b24.entities;

import io.objectbox.c_2;
import io.objectbox.relation.ToOne;

/**
 * Entity info, properties and relations for entity "Tank".
 */
public final class TankInfo implements c_2<Tank> {
    public static final Class<Tank> entityClass = Tank.class;

    public static final io.objectbox.a.a_2<Tank> cursorFactory = new TankCursor.TankCursorFactory();

    static final TankIdGetter idGetter = new TankIdGetter();

    /**
     * Created before the properties and projectRelation, since their initializers refer to this
     * field and static fields initialize in textual order.
     */
    public static final TankInfo instance = new TankInfo();

    public static final io.objectbox.h<Tank> idProperty = new io.objectbox.h<>(instance, 0, 1, Long.TYPE, "id", true, "id");

    public static final io.objectbox.h<Tank> titleProperty = new io.objectbox.h<>(instance, 1, 2, String.class, "title");

    public static final io.objectbox.h<Tank> expressionProperty = new io.objectbox.h<>(instance, 2, 3, String.class, "expression");

    public static final io.objectbox.h<Tank> minProperty = new io.objectbox.h<>(instance, 3, 4, Double.TYPE, "min");

    public static final io.objectbox.h<Tank> maxProperty = new io.objectbox.h<>(instance, 4, 5, Double.TYPE, "max");

    public static final io.objectbox.h<Tank> lowIndicatorColourProperty = new io.objectbox.h<>(instance, 5, 6, Integer.TYPE, "lowIndicatorColour");

    public static final io.objectbox.h<Tank> middleIndicatorColourProperty = new io.objectbox.h<>(instance, 6, 7, Integer.TYPE, "middleIndicatorColour");

    public static final io.objectbox.h<Tank> highIndicatorColourProperty = new io.objectbox.h<>(instance, 7, 8, Integer.TYPE, "highIndicatorColour");

    public static final io.objectbox.h<Tank> lowToMiddleThresholdProperty = new io.objectbox.h<>(instance, 8, 9, Double.TYPE, "lowToMiddleThreshold");

    public static final io.objectbox.h<Tank> middleToHighThresholdProperty = new io.objectbox.h<>(instance, 9, 10, Double.TYPE, "middleToHighThreshold");

    public static final io.objectbox.h<Tank> dashboardPositionProperty = new io.objectbox.h<>(instance, 10, 11, Integer.TYPE, "dashboardPosition");

    /**
     * The trailing true marks this as the relation id property. Property id 12 matches
     * Tank.projectId in EntitySchema.
     */
    public static final io.objectbox.h<Tank> projectIdProperty = new io.objectbox.h<>(instance, 11, 12, Long.TYPE, "projectId", true);

    /**
     * Array position must equal the first constructor argument of each property, 0 to 11. Ids 1 to
     * 12 must match the model's property ids.
     */
    public static final io.objectbox.h<Tank>[] allProperties = {
            idProperty,
            titleProperty,
            expressionProperty,
            minProperty,
            maxProperty,
            lowIndicatorColourProperty,
            middleIndicatorColourProperty,
            highIndicatorColourProperty,
            lowToMiddleThresholdProperty,
            middleToHighThresholdProperty,
            dashboardPositionProperty,
            projectIdProperty
    };

    public static final io.objectbox.h<Tank> primaryKeyProperty = idProperty;

    /**
     * The ToOne project field is bound to the projectId property. ProjectInfo.instance must
     * already be initialized, which holds because it is a separate class with its own static
     * setup.
     */
    public static final io.objectbox.relation.b<Tank, Project> projectRelation =
            new io.objectbox.relation.b<>(instance, ProjectInfo.instance, projectIdProperty,
                    new io.objectbox.a.g<Tank>() {
                        @Override
                        public ToOne<Project> a(Tank object) {
                            return object.project;
                        }
                    });

    @Override
    public int a() {
        // Must equal the entity id of Tank in the model, 7.
        return 7;
    }

    @Override
    public String c() {
        return "Tank";
    }

    @Override
    public Class<Tank> b() {
        return entityClass;
    }

    @Override
    public io.objectbox.h<Tank>[] d() {
        return allProperties;
    }

    @Override
    public io.objectbox.a.b<Tank> e() {
        return idGetter;
    }

    @Override
    public io.objectbox.a.a_2<Tank> f() {
        return cursorFactory;
    }

    static final class TankIdGetter implements io.objectbox.a.b<Tank> {
        @Override
        public long a(Tank object) {
            return object.getId();
        }
    }

}
