package com.landezo.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.a.a_2;

/**
 * Cursor implementation for {@link Unit}.
 */
public final class UnitCursor extends Cursor<Unit> {
    private final static UnitProperties.UnitIdGetter idGetter = UnitProperties.idGetter;

    private final static int hexValueId = UnitProperties.hexValueProperty.c;
    private final static int groupId = UnitProperties.groupProperty.c;
    private final static int nameId = UnitProperties.nameProperty.c;
    private final static int symbolId = UnitProperties.symbolProperty.c;

    private final static int ratioId = UnitProperties.ratioProperty.c;

    public UnitCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UnitProperties.INSTANCE, boxStore);
    }

    // Returns the id of the entity
    @Override
    public final long b(Unit entity) {
        return idGetter.a(entity);
    }

    // Stores the entity, returning the stored id
    @Override
    public final long a(Unit entity) {
        // Each null string maps to property id 0 and is skipped.
        String hexValue = entity.getHexValue();
        int hexValue2 = hexValue != null ? hexValueId : 0;
        String group = entity.getGroup();
        int group2 = group != null ? groupId : 0;
        String name = entity.getName();
        int name2 = name != null ? nameId : 0;
        String symbol = entity.getSymbol();
        int symbol2 = symbol != null ? symbolId : 0;
        // With four strings, the first call (mode 1) buffers all of them; a single call cannot
        // take them together with the ratio.
        collect400000(d_3, 0, 1, hexValue2, hexValue, group2, group, name2, name, symbol2, symbol);
        // Mode 2 finishes the put with the ratio and returns the stored id.
        long id = collect313311(d_3, entity.getId(), 2, 0, null, 0, null, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, ratioId, entity.getRatio());
        entity.setId(id);
        return id;
    }

    static final class UnitCursorFactory implements a_2<Unit> {
        @Override
        public Cursor<Unit> a(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new UnitCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
