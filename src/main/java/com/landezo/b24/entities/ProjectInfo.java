package com.landezo.b24.entities;

import io.objectbox.c_2;

import java.util.Date;

/**
 * Entity info and properties for entity "Project".
 */
public final class ProjectInfo implements c_2<Project> {
    public static final Class<Project> entityClass = Project.class;

    public static final io.objectbox.a.a_2<Project> cursorFactory = new ProjectCursor.CursorFactory();

    static final ProjectIdGetter idGetter = new ProjectIdGetter();

    /**
     * The instance must be created before the property fields below, because their initializers
     * pass it in. Static fields run in textual order, so moving this line lower would hand them
     * null.
     */
    public static final ProjectInfo instance = new ProjectInfo();

    /**
     * Arguments are the position in allProperties, then the property id from the model. The id
     * here is 1 and must equal the a(1, ...) given to Project.id in EntitySchema.
     */
    public static final io.objectbox.h<Project> idProperty = new io.objectbox.h<>(instance, 0, 1, Long.TYPE, "id", true, "id");

    public static final io.objectbox.h<Project> nameProperty = new io.objectbox.h<>(instance, 1, 2, String.class, "name");

    public static final io.objectbox.h<Project> iconProperty = new io.objectbox.h<>(instance, 2, 3, Integer.TYPE, "icon");

    public static final io.objectbox.h<Project> viewPinProperty = new io.objectbox.h<>(instance, 3, 4, String.class, "viewPin");

    public static final io.objectbox.h<Project> timeoutProperty = new io.objectbox.h<>(instance, 4, 5, Integer.TYPE, "timeout");

    public static final io.objectbox.h<Project> latestEditProperty = new io.objectbox.h<>(instance, 5, 6, Date.class, "latestEdit");

    /**
     * Order matches the position argument of each property, 0 to 5.
     */
    public static final io.objectbox.h<Project>[] allProperties = {
            idProperty,
            nameProperty,
            iconProperty,
            viewPinProperty,
            timeoutProperty,
            latestEditProperty
    };

    public static final io.objectbox.h<Project> primaryKeyProperty = idProperty;

    @Override
    public int a() {
        // Must equal the entity id of Project in the model, 6.
        return 6;
    }

    @Override
    public String c() {
        return "Project";
    }

    @Override
    public Class<Project> b() {
        return entityClass;
    }

    @Override
    public io.objectbox.h<Project>[] d() {
        return allProperties;
    }

    @Override
    public io.objectbox.a.b<Project> e() {
        return idGetter;
    }

    @Override
    public io.objectbox.a.a_2<Project> f() {
        return cursorFactory;
    }

    static final class ProjectIdGetter implements io.objectbox.a.b<Project> {
        @Override
        public long a(Project object) {
            // The id is read straight from the entity for the store.
            return object.getId();
        }
    }

}
