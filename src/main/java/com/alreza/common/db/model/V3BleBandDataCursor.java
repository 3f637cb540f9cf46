/*
 * Writes V3BleBandData entities into the ObjectBox store inside a transaction.
 * V3BleBandDataCursor.Factory, held by V3BleBandData_, builds each cursor. put then packs all
 * non-id fields into one native collect call and copies the id the store returns back onto the
 * entity.
 */
package com.alreza.common.db.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor that writes {@link V3BleBandData} entities within a transaction.
 */
public final class V3BleBandDataCursor extends Cursor<V3BleBandData> {
    private static final V3BleBandData_.V3BleBandDataIdGetter ID_GETTER = V3BleBandData_.__ID_GETTER;

    /**
     * Property ids read from V3BleBandData_ when the class loads: mac is 2, resp 3, date 4 and
     * data 5, matching the third argument of each Property there.
     */
    private final static int __ID_mac = V3BleBandData_.mac.id;
    private final static int __ID_resp = V3BleBandData_.resp.id;
    private final static int __ID_date = V3BleBandData_.date.id;
    private final static int __ID_data = V3BleBandData_.data.id;

    @Override
    public long getId(V3BleBandData entity) {
        return ID_GETTER.getId(entity);
    }

    public V3BleBandDataCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, V3BleBandData_.__INSTANCE, boxStore);
    }

    /**
     * Writes the entity and stores the ID it was given.
     *
     * @return The (new or existing) ID of the entity.
     */
    @Override
    public long put(V3BleBandData entity) {
        String mac = entity.mac;
        // A null mac or data is sent with property id 0 instead of its real id, so that slot
        // carries no value. resp and date are primitives and always go with their ids.
        int __id1 = mac != null ? __ID_mac : 0;
        byte[] data = entity.data;
        int __id5 = data != null ? __ID_data : 0;

        // Flag 3 marks this single call as both the first and the last part of the put, where
        // V3BleBandModelCursor, which needs three calls, passes 1, 0 and 2. The returned id is
        // written back so a later put of the same object updates it.
        long __assignedId = collect313311(cursor, entity.id, 3, __id1, mac, 0, null, 0, null, __id5, data,
                __ID_date, entity.date, __ID_resp, entity.resp, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0f, 0, 0);
        entity.id = __assignedId;

        return __assignedId;
    }

    /**
     * Creates {@link V3BleBandDataCursor} instances.
     */
    static final class Factory implements CursorFactory<V3BleBandData> {
        @Override
        public Cursor<V3BleBandData> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new V3BleBandDataCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
