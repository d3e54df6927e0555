/*
 * Writes TransmitterDescription objects. put stores any project or transmitter target that has no
 * id yet, each through its own cursor closed in finally. It then sends the description and both
 * target ids in one collect call. The returned id is written back and the store is attached so the
 * relations can load their targets later.
 */
package com.landezo.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * Cursor implementation for {@link TransmitterDescription}.
 */
public final class TransmitterDescriptionCursor extends Cursor<TransmitterDescription> {
    private final static TransmitterDescriptionInfo.TransmitterDescriptionIdGetter idGetter = TransmitterDescriptionInfo.idGetter;

    private final static int descriptionId = TransmitterDescriptionInfo.descriptionProperty.id;
    private final static int projectId = TransmitterDescriptionInfo.projectIdProperty.id;
    private final static int transmitterId = TransmitterDescriptionInfo.transmitterIdProperty.id;

    public TransmitterDescriptionCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TransmitterDescriptionInfo.instance, boxStore);
    }

    // Returns the id of the entity
    @Override
    public final long getId(TransmitterDescription entity) {
        return idGetter.getId(entity);
    }

    // Stores the entity and any pending relation targets, returning the stored id
    @Override
    public final long put(TransmitterDescription entity) {
        // Targets are stored first so that getTargetId below returns their new ids rather than 0.
        ToOne<Project> project = entity.project;
        if (project != null && project.internalRequiresPutTarget()) {
            Cursor<Project> targetCursor = getRelationTargetCursor(Project.class);
            try {
                project.internalPutTarget(targetCursor);
            } finally {
                // Released in finally even if storing the project throws, before the transmitter's
                // cursor is opened.
                targetCursor.close();
            }
        }
        ToOne<Transmitter> transmitter = entity.transmitter;
        if (transmitter != null && transmitter.internalRequiresPutTarget()) {
            Cursor<Transmitter> targetCursor = getRelationTargetCursor(Transmitter.class);
            try {
                transmitter.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        String description = entity.getDescription();
        // A null description gets property id 0 and is left unwritten.
        int description2 = description != null ? descriptionId : 0;
        // One call with flag 3 carries the description plus both relation ids, each after its own
        // property id; an entity id of 0 gets a new id.
        long id = collect313311(cursor, entity.getId(), 3, description2, description, 0, null, 0, null, 0, null, projectId, entity.project.getTargetId(), transmitterId, entity.transmitter.getTargetId(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.0);
        entity.setId(id);
        // Lets the entity's two ToOne fields reach the store afterwards.
        entity.__boxStore = boxStoreForEntities;
        return id;
    }

    static final class TransmitterDescriptionCursorFactory implements CursorFactory<TransmitterDescription> {
        @Override
        public Cursor<TransmitterDescription> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new TransmitterDescriptionCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
