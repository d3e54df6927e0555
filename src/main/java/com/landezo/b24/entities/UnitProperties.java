/*
 * Describes the Unit entity to ObjectBox: its entity id and name, six properties with their
 * ordinals, ids, Java types and column names, which one is the id, and the factories for cursors
 * and id lookup. ObjectBox reads all of it through the EntityInfo getters, and queries such as a
 * filter on hexValueProperty name the static Property fields directly.
 */
package com.landezo.b24.entities;

import io.objectbox.EntityInfo;

/**
 * Entity info and properties for entity "Unit".
 */
public final class UnitProperties implements EntityInfo<Unit> {
    public static final Class<Unit> entityClass = Unit.class;

    public static final io.objectbox.internal.CursorFactory<Unit> cursorFactory = new UnitCursor.UnitCursorFactory();

    static final UnitIdGetter idGetter = new UnitIdGetter();

    /**
     * Declared before the Property fields because each of them passes INSTANCE to its constructor;
     * static fields initialise in text order, so moving this line below them would hand them null.
     */
    public static final UnitProperties INSTANCE = new UnitProperties();

    /**
     * The arguments are ordinal 0, property id 1, Java type, name, the id flag and the database
     * name; across the six fields ordinals run 0 to 5 and ids 1 to 6.
     */
    public static final io.objectbox.Property<Unit> idProperty = new io.objectbox.Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final io.objectbox.Property<Unit> hexValueProperty = new io.objectbox.Property<>(INSTANCE, 1, 2, String.class, "hexValue");

    public static final io.objectbox.Property<Unit> groupProperty = new io.objectbox.Property<>(INSTANCE, 2, 3, String.class, "group");

    public static final io.objectbox.Property<Unit> nameProperty = new io.objectbox.Property<>(INSTANCE, 3, 4, String.class, "name");

    public static final io.objectbox.Property<Unit> symbolProperty = new io.objectbox.Property<>(INSTANCE, 4, 5, String.class, "symbol");

    public static final io.objectbox.Property<Unit> ratioProperty = new io.objectbox.Property<>(INSTANCE, 5, 6, double.class, "ratio");

    /**
     * Kept in ordinal order, so allProperties[i] is the property with ordinal i.
     */
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<Unit>[] allProperties = new io.objectbox.Property[]{
            idProperty,
            hexValueProperty,
            groupProperty,
            nameProperty,
            symbolProperty,
            ratioProperty
    };

    public static final io.objectbox.Property<Unit> primaryKey = idProperty;

    @Override
    public int getEntityId() {
        return 10;
    }

    @Override
    public String getEntityName() {
        return "Unit";
    }

    @Override
    public String getDbName() {
        return "Unit";
    }

    @Override
    public io.objectbox.Property<Unit> getIdProperty() {
        return idProperty;
    }

    @Override
    public Class<Unit> getEntityClass() {
        return entityClass;
    }

    @Override
    public io.objectbox.Property<Unit>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public io.objectbox.internal.IdGetter<Unit> getIdGetter() {
        return idGetter;
    }

    @Override
    public io.objectbox.internal.CursorFactory<Unit> getCursorFactory() {
        return cursorFactory;
    }

    static final class UnitIdGetter implements io.objectbox.internal.IdGetter<Unit> {
        @Override
        public long getId(Unit object) {
            return object.getId();
        }
    }

}
