package com.landezo.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.a.a_2;

/**
 * Cursor implementation for {@link Transmitter}.
 */
public final class TransmitterCursor extends Cursor<Transmitter> {
    private final static TransmitterInfo.TransmitterIdGetter idGetter = TransmitterInfo.idGetter;

    private final static int dataTagId = TransmitterInfo.dataTagProperty.c;
    private final static int unitId = TransmitterInfo.unitProperty.c;

    public TransmitterCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TransmitterInfo.instance, boxStore);
    }

    // Returns the id of the entity
    @Override
    public final long b(Transmitter entity) {
        return idGetter.a(entity);
    }

    // Stores the entity, returning the stored id
    @Override
    public final long a(Transmitter entity) {
        // Null strings get property id 0 and are left out of the stored record.
        String dataTag = entity.getDataTag();
        int dataTag2 = dataTag != null ? dataTagId : 0;
        String unit = entity.getUnit();
        int unit2 = unit != null ? unitId : 0;
        // Only two strings need storing, so one collect call with mode 3 (single complete put) is
        // enough; an id of 0 inserts a new row.
        long id = collect313311(d_3, entity.getId(), 3, dataTag2, dataTag, unit2, unit, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.0);
        entity.setId(id);
        return id;
    }

    static final class TransmitterCursorFactory implements a_2<Transmitter> {
        @Override
        public Cursor<Transmitter> a(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new TransmitterCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
