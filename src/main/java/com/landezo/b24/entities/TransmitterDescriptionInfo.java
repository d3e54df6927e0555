/*
 * Describes TransmitterDescription to the object store: an id, a description text and two to-one
 * links, one to a Project and one to a Transmitter. Each link is a RelationInfo that pairs a long
 * id property with a getter for the matching ToOne field. Through these, the linked entity's id is
 * kept in projectIdProperty or transmitterIdProperty. Property ids 1 to 4 follow the entity
 * declared with id 9 in EntitySchema.createModelBytes().
 */
package com.landezo.b24.entities;

import io.objectbox.EntityInfo;
import io.objectbox.relation.ToOne;

/**
 * Entity info, properties and relations for entity "TransmitterDescription".
 */
public final class TransmitterDescriptionInfo implements EntityInfo<TransmitterDescription> {
    public static final Class<TransmitterDescription> entityClass = TransmitterDescription.class;

    public static final io.objectbox.internal.CursorFactory<TransmitterDescription> cursorFactory = new TransmitterDescriptionCursor.TransmitterDescriptionCursorFactory();

    static final TransmitterDescriptionIdGetter idGetter = new TransmitterDescriptionIdGetter();

    /**
     * Must come before the Property and RelationInfo fields below, since they read it during
     * static initialization in textual order.
     */
    public static final TransmitterDescriptionInfo instance = new TransmitterDescriptionInfo();

    public static final io.objectbox.Property<TransmitterDescription> idProperty = new io.objectbox.Property<>(instance, 0, 1, Long.TYPE, "id", true, "id");

    public static final io.objectbox.Property<TransmitterDescription> descriptionProperty = new io.objectbox.Property<>(instance, 1, 2, String.class, "description");

    public static final io.objectbox.Property<TransmitterDescription> projectIdProperty = new io.objectbox.Property<>(instance, 2, 3, Long.TYPE, "projectId", true);

    /**
     * Position 3 and id 4 make this the last property, matching lastPropertyId(4, ...) for this
     * entity in the model. Long.TYPE holds the linked Transmitter's id.
     */
    public static final io.objectbox.Property<TransmitterDescription> transmitterIdProperty = new io.objectbox.Property<>(instance, 3, 4, Long.TYPE, "transmitterId", true);

    /**
     * The array order must follow the positions 0 to 3 passed to each Property.
     */
    @SuppressWarnings("unchecked")

    public static final io.objectbox.Property<TransmitterDescription>[] allProperties = new io.objectbox.Property[]{
            idProperty,
            descriptionProperty,
            projectIdProperty,
            transmitterIdProperty
    };

    public static final io.objectbox.Property<TransmitterDescription> primaryKeyProperty = idProperty;

    /**
     * Both relations use this class's instance as their source. They differ only in target info,
     * id property and the ToOne field they read.
     */
    public static final io.objectbox.relation.RelationInfo<TransmitterDescription, Project> projectRelation =
            new io.objectbox.relation.RelationInfo<>(instance, ProjectInfo.instance, projectIdProperty,
                    new io.objectbox.internal.ToOneGetter<TransmitterDescription, Project>() {
                        @Override
                        public ToOne<Project> getToOne(TransmitterDescription object) {
                            return object.project;
                        }
                    });

    /**
     * Reading TransmitterInfo.instance here makes TransmitterInfo finish its static setup first,
     * and TransmitterInfo does not refer back to this class.
     */
    public static final io.objectbox.relation.RelationInfo<TransmitterDescription, Transmitter> transmitterRelation =
            new io.objectbox.relation.RelationInfo<>(instance, TransmitterInfo.instance, transmitterIdProperty,
                    new io.objectbox.internal.ToOneGetter<TransmitterDescription, Transmitter>() {
                        @Override
                        public ToOne<Transmitter> getToOne(TransmitterDescription object) {
                            // Returns the transmitter field itself, not the project field, so each
                            // relation reaches its own ToOne.
                            return object.transmitter;
                        }
                    });

    @Override
    public int getEntityId() {
        return 9;
    }

    @Override
    public String getEntityName() {
        return "TransmitterDescription";
    }

    @Override
    public String getDbName() {
        return "TransmitterDescription";
    }

    @Override
    public io.objectbox.Property<TransmitterDescription> getIdProperty() {
        return idProperty;
    }

    @Override
    public Class<TransmitterDescription> getEntityClass() {
        return entityClass;
    }

    @Override
    public io.objectbox.Property<TransmitterDescription>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public io.objectbox.internal.IdGetter<TransmitterDescription> getIdGetter() {
        return idGetter;
    }

    @Override
    public io.objectbox.internal.CursorFactory<TransmitterDescription> getCursorFactory() {
        return cursorFactory;
    }

    static final class TransmitterDescriptionIdGetter implements io.objectbox.internal.IdGetter<TransmitterDescription> {
        @Override
        public long getId(TransmitterDescription object) {
            // The id comes from TransmitterDescription.getId() on the given object.
            return object.getId();
        }
    }

}
