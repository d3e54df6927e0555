/*
 * Stores Project objects through ObjectBox's native cursor in one collect call keyed by property
 * ids read once from ProjectInfo. Because Project has no relations, nothing is written before it
 * and no store is attached afterwards. The returned id is written back into the project.
 */
package com.landezo.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

import java.util.Date;

/**
 * Cursor that writes {@link Project} entities.
 */
public final class ProjectCursor extends Cursor<Project> {
    
    /**
     * Reads a project's id field for getId and idOf.
     */
    private static final ProjectInfo.ProjectIdGetter ID_GETTER = ProjectInfo.idGetter;
    
    private static final int NAME_ID = ProjectInfo.nameProperty.id;
    private static final int ICON_ID = ProjectInfo.iconProperty.id;
    private static final int VIEW_PIN_ID = ProjectInfo.viewPinProperty.id;
    private static final int TIMEOUT_ID = ProjectInfo.timeoutProperty.id;
    private static final int LATEST_EDIT_ID = ProjectInfo.latestEditProperty.id;
    
    static final class CursorFactory implements io.objectbox.internal.CursorFactory<Project> {
        @Override
        public Cursor<Project> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new ProjectCursor(tx, cursor, boxStoreForEntities);
        }
    }
    
    @Override
    public final long put(Project entity) {
        return putProject(entity);
    }
    
    @Override
    public final long getId(Project entity) {
        return idOf(entity);
    }
    
    public ProjectCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ProjectInfo.instance, boxStore);
    }
    
    public final long idOf(Project entity) {
        return ID_GETTER.getId(entity);
    }

    public final long putProject(Project project) {
        String nameValue = project.getName();
        // A null string gets index 0, so collect writes no value for it.
        int nameIndex = nameValue != null ? NAME_ID : 0;
        String viewPinValue = project.getViewPin();
        int viewPinIndex = viewPinValue != null ? VIEW_PIN_ID : 0;
        
        Date latestEditValue = project.getLatestEdit();
        // A null date gets index 0, and the timestamp line then skips getTime, which would
        // otherwise throw on null.
        int latestEditIndex = latestEditValue != null ? LATEST_EDIT_ID : 0;
        
        // The date is stored as epoch milliseconds
        long latestEditValueTimestamp = latestEditIndex != 0 ? latestEditValue.getTime() : 0;
        // Because the project's own id is passed, 0 inserts a new project and a nonzero id
        // replaces the stored one. This is the only collect call here, so its result is the stored
        // id.
        long insertedId = collect313311(cursor, project.getId(), 3, nameIndex, nameValue, viewPinIndex, viewPinValue, 0, null, 0, null, latestEditIndex, latestEditValueTimestamp, ICON_ID, project.getIcon(), TIMEOUT_ID, project.getTimeout(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Writing the id back makes a later put update this project rather than insert a copy.
        project.setId(insertedId);
        return insertedId;
    }
}
