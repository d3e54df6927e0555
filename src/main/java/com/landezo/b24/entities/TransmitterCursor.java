/*
 * Writes Transmitter objects with one native collect call and stores the returned id back on the
 * object. Having no relations, it opens no target cursors and attaches no store.
 */
package com.landezo.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor implementation for {@link Transmitter}.
 */
public final class TransmitterCursor extends Cursor<Transmitter> {
    private final static TransmitterInfo.TransmitterIdGetter idGetter = TransmitterInfo.idGetter;

    private final static int dataTagId = TransmitterInfo.dataTagProperty.id;
    private final static int unitId = TransmitterInfo.unitProperty.id;

    public TransmitterCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TransmitterInfo.instance, boxStore);
    }

    // Returns the id of the entity
    @Override
    public final long getId(Transmitter entity) {
        return idGetter.getId(entity);
    }

    // Stores the entity, returning the stored id
    @Override
    public final long put(Transmitter entity) {
        String dataTag = entity.getDataTag();
        // A property id of 0 marks the string as absent, so a null data tag or unit is not
        // written.
        int dataTag2 = dataTag != null ? dataTagId : 0;
        String unit = entity.getUnit();
        int unit2 = unit != null ? unitId : 0;
        // Flag 3 is the 1 and 2 of a two-part put together, since this one call carries every
        // value; an entity id of 0 gets a new id from the store.
        long id = collect313311(cursor, entity.getId(), 3, dataTag2, dataTag, unit2, unit, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.0);
        entity.setId(id);
        return id;
    }

    static final class TransmitterCursorFactory implements CursorFactory<Transmitter> {
        @Override
        public Cursor<Transmitter> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new TransmitterCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
