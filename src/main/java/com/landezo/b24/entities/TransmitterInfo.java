package com.landezo.b24.entities;

import io.objectbox.c_2;

/**
 * Entity info and properties for entity "Transmitter".
 */
public final class TransmitterInfo implements c_2<Transmitter> {
    public static final Class<Transmitter> entityClass = Transmitter.class;

    public static final io.objectbox.a.a_2<Transmitter> cursorFactory = new TransmitterCursor.TransmitterCursorFactory();

    static final TransmitterIdGetter idGetter = new TransmitterIdGetter();

    /**
     * Created before the properties, since each property initializer passes this field and static
     * fields run in textual order.
     */
    public static final TransmitterInfo instance = new TransmitterInfo();

    /**
     * Position 0, model property id 1. Position and id stay one apart for every property of this
     * entity.
     */
    public static final io.objectbox.h<Transmitter> idProperty = new io.objectbox.h<>(instance, 0, 1, Long.TYPE, "id", true, "id");

    public static final io.objectbox.h<Transmitter> dataTagProperty = new io.objectbox.h<>(instance, 1, 2, String.class, "dataTag");

    public static final io.objectbox.h<Transmitter> unitProperty = new io.objectbox.h<>(instance, 2, 3, String.class, "unit");

    public static final io.objectbox.h<Transmitter>[] allProperties = {
            idProperty,
            dataTagProperty,
            unitProperty
    };

    public static final io.objectbox.h<Transmitter> primaryKeyProperty = idProperty;

    @Override
    public int a() {
        // Must equal the entity id of Transmitter in the model, 8.
        return 8;
    }

    @Override
    public String c() {
        return "Transmitter";
    }

    @Override
    public Class<Transmitter> b() {
        return entityClass;
    }

    @Override
    public io.objectbox.h<Transmitter>[] d() {
        return allProperties;
    }

    @Override
    public io.objectbox.a.b<Transmitter> e() {
        return idGetter;
    }

    @Override
    public io.objectbox.a.a_2<Transmitter> f() {
        return cursorFactory;
    }

    static final class TransmitterIdGetter implements io.objectbox.a.b<Transmitter> {
        @Override
        public long a(Transmitter object) {
            return object.getId();
        }
    }

}
