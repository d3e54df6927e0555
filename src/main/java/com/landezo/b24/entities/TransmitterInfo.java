/*
 * Describes the Transmitter entity to the object store: a long id and two strings, dataTag and
 * unit, with ids 1 to 3 as in the Transmitter entry of EntitySchema.createModelBytes(). It
 * declares no relations of its own. TransmitterDescriptionInfo uses its instance as the target of
 * a to-one link.
 */
package com.landezo.b24.entities;

import io.objectbox.EntityInfo;

/**
 * Entity info and properties for entity "Transmitter".
 */
public final class TransmitterInfo implements EntityInfo<Transmitter> {
    public static final Class<Transmitter> entityClass = Transmitter.class;

    public static final io.objectbox.internal.CursorFactory<Transmitter> cursorFactory = new TransmitterCursor.TransmitterCursorFactory();

    static final TransmitterIdGetter idGetter = new TransmitterIdGetter();

    /**
     * Declared ahead of the Property fields so they receive a non-null info object during static
     * initialization.
     */
    public static final TransmitterInfo instance = new TransmitterInfo();

    public static final io.objectbox.Property<Transmitter> idProperty = new io.objectbox.Property<>(instance, 0, 1, Long.TYPE, "id", true, "id");

    public static final io.objectbox.Property<Transmitter> dataTagProperty = new io.objectbox.Property<>(instance, 1, 2, String.class, "dataTag");

    /**
     * unit is a plain String, type 9 in the model, and not a link to the Unit entity.
     */
    public static final io.objectbox.Property<Transmitter> unitProperty = new io.objectbox.Property<>(instance, 2, 3, String.class, "unit");

    @SuppressWarnings("unchecked")

    public static final io.objectbox.Property<Transmitter>[] allProperties = new io.objectbox.Property[]{
            idProperty,
            dataTagProperty,
            unitProperty
    };

    /**
     * An alias of idProperty that is not listed again in allProperties.
     */
    public static final io.objectbox.Property<Transmitter> primaryKeyProperty = idProperty;

    @Override
    public int getEntityId() {
        return 8;
    }

    @Override
    public String getEntityName() {
        return "Transmitter";
    }

    @Override
    public String getDbName() {
        return "Transmitter";
    }

    @Override
    public io.objectbox.Property<Transmitter> getIdProperty() {
        return idProperty;
    }

    @Override
    public Class<Transmitter> getEntityClass() {
        return entityClass;
    }

    @Override
    public io.objectbox.Property<Transmitter>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public io.objectbox.internal.IdGetter<Transmitter> getIdGetter() {
        return idGetter;
    }

    @Override
    public io.objectbox.internal.CursorFactory<Transmitter> getCursorFactory() {
        return cursorFactory;
    }

    static final class TransmitterIdGetter implements io.objectbox.internal.IdGetter<Transmitter> {
        @Override
        public long getId(Transmitter object) {
            return object.getId();
        }
    }

}
