/*
 * Writes V3BleLostModel entities into the ObjectBox store in a single native collect call, then
 * stores the assigned id back on the entity. Its Factory, held by V3BleLostModel_, creates the
 * cursors.
 */
package com.alreza.common.db.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor that writes {@link V3BleLostModel} entities within a transaction.
 */
public final class V3BleLostModelCursor extends Cursor<V3BleLostModel> {
    private static final V3BleLostModel_.V3BleLostModelIdGetter ID_GETTER = V3BleLostModel_.__ID_GETTER;

    private final static int __ID_mac = V3BleLostModel_.mac.id;
    private final static int __ID_name = V3BleLostModel_.name.id;
    private final static int __ID_user = V3BleLostModel_.user.id;
    private final static int __ID_connec = V3BleLostModel_.connec.id;

    @Override
    public long getId(V3BleLostModel entity) {
        return ID_GETTER.getId(entity);
    }

    public V3BleLostModelCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, V3BleLostModel_.__INSTANCE, boxStore);
    }

    /**
     * Writes the entity and stores the ID it was given.
     *
     * @return The (new or existing) ID of the entity.
     */
    @Override
    public long put(V3BleLostModel entity) {
        String mac = entity.mac;
        // mac, name and user are each sent with property id 0 when null, which leaves their slot
        // empty.
        int __id1 = mac != null ? __ID_mac : 0;
        String name = entity.name;
        int __id2 = name != null ? __ID_name : 0;
        String user = entity.user;
        int __id3 = user != null ? __ID_user : 0;

        // The three strings fill the string slots and no byte array is sent. connec is read
        // through getConnec and written as 1 or 0 in the first long slot. Flag 3 marks this as
        // both the first and the last part of the put.
        long __assignedId = collect313311(cursor, entity.id, 3, __id1, mac, __id2, name, __id3, user, 0, null,
                __ID_connec, entity.getConnec() ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0f, 0, 0);
        entity.id = __assignedId;

        return __assignedId;
    }

    /**
     * Creates {@link V3BleLostModelCursor} instances.
     */
    static final class Factory implements CursorFactory<V3BleLostModel> {
        @Override
        public Cursor<V3BleLostModel> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new V3BleLostModelCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
