/*
 * Describes the Project entity to the object store: its class, six properties, cursor factory and
 * id getter, all held in static fields and handed out by the EntityInfo getters.
 * EntitySchema.createModel() registers the shared instance. The property ids given here follow the
 * Project entry built in EntitySchema.createModelBytes(), ids 1 to 6.
 */
package com.landezo.b24.entities;

import io.objectbox.EntityInfo;

import java.util.Date;

/**
 * Entity info and properties for entity "Project".
 */
public final class ProjectInfo implements EntityInfo<Project> {
    public static final Class<Project> entityClass = Project.class;

    public static final io.objectbox.internal.CursorFactory<Project> cursorFactory = new ProjectCursor.CursorFactory();

    static final ProjectIdGetter idGetter = new ProjectIdGetter();

    /**
     * Declared before the Property fields because Java runs static initializers in textual order.
     * If it came after them, each Property would receive a null info object.
     */
    public static final ProjectInfo instance = new ProjectInfo();

    /**
     * Arguments are the position in allProperties, then the property id from the model. The id
     * here is 1 and must equal the id(1, ...) given to Project.id in EntitySchema.
     */
    public static final io.objectbox.Property<Project> idProperty = new io.objectbox.Property<>(instance, 0, 1, Long.TYPE, "id", true, "id");

    public static final io.objectbox.Property<Project> nameProperty = new io.objectbox.Property<>(instance, 1, 2, String.class, "name");

    public static final io.objectbox.Property<Project> iconProperty = new io.objectbox.Property<>(instance, 2, 3, Integer.TYPE, "icon");

    public static final io.objectbox.Property<Project> viewPinProperty = new io.objectbox.Property<>(instance, 3, 4, String.class, "viewPin");

    public static final io.objectbox.Property<Project> timeoutProperty = new io.objectbox.Property<>(instance, 4, 5, Integer.TYPE, "timeout");

    /**
     * Date.class pairs with type 10 for latestEdit in the model. Position 5 is the last slot of
     * allProperties.
     */
    public static final io.objectbox.Property<Project> latestEditProperty = new io.objectbox.Property<>(instance, 5, 6, Date.class, "latestEdit");

    /**
     * The order here must follow the position arguments, 0 to 5, given to each Property above.
     */
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<Project>[] allProperties = new io.objectbox.Property[]{
            idProperty,
            nameProperty,
            iconProperty,
            viewPinProperty,
            timeoutProperty,
            latestEditProperty
    };

    /**
     * An alias of idProperty, not a separate property, so it does not appear twice in
     * allProperties.
     */
    public static final io.objectbox.Property<Project> primaryKeyProperty = idProperty;

    @Override
    public int getEntityId() {
        return 6;
    }

    @Override
    public String getEntityName() {
        return "Project";
    }

    @Override
    public String getDbName() {
        return "Project";
    }

    @Override
    public io.objectbox.Property<Project> getIdProperty() {
        return idProperty;
    }

    @Override
    public Class<Project> getEntityClass() {
        return entityClass;
    }

    @Override
    public io.objectbox.Property<Project>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public io.objectbox.internal.IdGetter<Project> getIdGetter() {
        return idGetter;
    }

    @Override
    public io.objectbox.internal.CursorFactory<Project> getCursorFactory() {
        return cursorFactory;
    }

    static final class ProjectIdGetter implements io.objectbox.internal.IdGetter<Project> {
        @Override
        public long getId(Project object) {
            return object.getId();
        }
    }

}
