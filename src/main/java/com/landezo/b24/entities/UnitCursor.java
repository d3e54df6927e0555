/*
 * Writes Unit objects in two native collect calls: the first carries the four strings, the second
 * the ratio and the unit's id. The returned id is written back onto the unit. Having no relations,
 * it stores nothing else and attaches no store.
 */
package com.landezo.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor implementation for {@link Unit}.
 */
public final class UnitCursor extends Cursor<Unit> {
    private final static UnitProperties.UnitIdGetter idGetter = UnitProperties.idGetter;

    private final static int hexValueId = UnitProperties.hexValueProperty.id;
    private final static int groupId = UnitProperties.groupProperty.id;
    private final static int nameId = UnitProperties.nameProperty.id;
    private final static int symbolId = UnitProperties.symbolProperty.id;

    private final static int ratioId = UnitProperties.ratioProperty.id;

    public UnitCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UnitProperties.INSTANCE, boxStore);
    }

    // Returns the id of the entity
    @Override
    public final long getId(Unit entity) {
        return idGetter.getId(entity);
    }

    // Stores the entity, returning the stored id
    @Override
    public final long put(Unit entity) {
        // Each null string gets property id 0 and is skipped by the collect call.
        String hexValue = entity.getHexValue();
        int hexValue2 = hexValue != null ? hexValueId : 0;
        String group = entity.getGroup();
        int group2 = group != null ? groupId : 0;
        String name = entity.getName();
        int name2 = name != null ? nameId : 0;
        String symbol = entity.getSymbol();
        int symbol2 = symbol != null ? symbolId : 0;
        // Begins the put with flag 1 and id 0; only the four strings are sent here.
        collect400000(cursor, 0, 1, hexValue2, hexValue, group2, group, name2, name, symbol2, symbol);
        // Finishes the put with flag 2, the unit's own id and the ratio; the store returns the id,
        // a new one when the unit's id was 0.
        long id = collect313311(cursor, entity.getId(), 2, 0, null, 0, null, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ratioId, entity.getRatio());
        entity.setId(id);
        return id;
    }

    static final class UnitCursorFactory implements CursorFactory<Unit> {
        @Override
        public Cursor<Unit> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new UnitCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
