package com.landezo.b24.entities;

import io.objectbox.c_2;
import io.objectbox.relation.ToOne;

/**
 * Entity info, properties and relations for entity "TransmitterDescription".
 */
public final class TransmitterDescriptionInfo implements c_2<TransmitterDescription> {
    public static final Class<TransmitterDescription> entityClass = TransmitterDescription.class;

    public static final io.objectbox.a.a_2<TransmitterDescription> cursorFactory = new TransmitterDescriptionCursor.TransmitterDescriptionCursorFactory();

    static final TransmitterDescriptionIdGetter idGetter = new TransmitterDescriptionIdGetter();

    /**
     * Created before the properties and the two relations that take it, because static fields
     * initialize in textual order.
     */
    public static final TransmitterDescriptionInfo instance = new TransmitterDescriptionInfo();

    public static final io.objectbox.h<TransmitterDescription> idProperty = new io.objectbox.h<>(instance, 0, 1, Long.TYPE, "id", true, "id");

    public static final io.objectbox.h<TransmitterDescription> descriptionProperty = new io.objectbox.h<>(instance, 1, 2, String.class, "description");

    /**
     * Property ids 3 and 4 match the projectId and transmitterId declarations in EntitySchema. The
     * true flag marks each as a relation id.
     */
    public static final io.objectbox.h<TransmitterDescription> projectIdProperty = new io.objectbox.h<>(instance, 2, 3, Long.TYPE, "projectId", true);

    public static final io.objectbox.h<TransmitterDescription> transmitterIdProperty = new io.objectbox.h<>(instance, 3, 4, Long.TYPE, "transmitterId", true);

    public static final io.objectbox.h<TransmitterDescription>[] allProperties = {
            idProperty,
            descriptionProperty,
            projectIdProperty,
            transmitterIdProperty
    };

    public static final io.objectbox.h<TransmitterDescription> primaryKeyProperty = idProperty;

    /**
     * The project field is bound to projectId. The target info is ProjectInfo.instance.
     */
    public static final io.objectbox.relation.b<TransmitterDescription, Project> projectRelation =
            new io.objectbox.relation.b<>(instance, ProjectInfo.instance, projectIdProperty,
                    new io.objectbox.a.g<TransmitterDescription>() {
                        @Override
                        public ToOne<Project> a(TransmitterDescription object) {
                            return object.project;
                        }
                    });

    /**
     * The transmitter field is bound to transmitterId. The target info is
     * TransmitterInfo.instance.
     */
    public static final io.objectbox.relation.b<TransmitterDescription, Transmitter> transmitterRelation =
            new io.objectbox.relation.b<>(instance, TransmitterInfo.instance, transmitterIdProperty,
                    new io.objectbox.a.g<TransmitterDescription>() {
                        @Override
                        public ToOne<Transmitter> a(TransmitterDescription object) {
                            return object.transmitter;
                        }
                    });

    @Override
    public int a() {
        // Must equal the entity id of TransmitterDescription in the model, 9.
        return 9;
    }

    @Override
    public String c() {
        return "TransmitterDescription";
    }

    @Override
    public Class<TransmitterDescription> b() {
        return entityClass;
    }

    @Override
    public io.objectbox.h<TransmitterDescription>[] d() {
        return allProperties;
    }

    @Override
    public io.objectbox.a.b<TransmitterDescription> e() {
        return idGetter;
    }

    @Override
    public io.objectbox.a.a_2<TransmitterDescription> f() {
        return cursorFactory;
    }

    static final class TransmitterDescriptionIdGetter implements io.objectbox.a.b<TransmitterDescription> {
        @Override
        public long a(TransmitterDescription object) {
            return object.getId();
        }
    }

}
