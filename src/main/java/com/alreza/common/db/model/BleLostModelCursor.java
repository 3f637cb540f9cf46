/*
 * Writes a BleLostModel into an ObjectBox store. The nested factory makes one cursor for a given
 * transaction and native handle. putModel then sends the entity to the native cursor in two
 * collect calls: the first carries the four strings, the second the numbers, booleans and id.
 * Property ids come from BleLostModel_, so both classes must list the same properties, and the id
 * the store returns is written back into the entity.
 */
package com.alreza.common.db.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for BleLostModel.
 */
public final class BleLostModelCursor extends Cursor<BleLostModel> {
    private static final BleLostModel_.BleLostModelIdGetter ID_GETTER = BleLostModel_.__ID_GETTER;

    private final static int userId = BleLostModel_.user.id;
    private final static int macId = BleLostModel_.mac.id;
    private final static int nameId = BleLostModel_.name.id;
    private final static int descId = BleLostModel_.desc.id;
    private final static int lostId = BleLostModel_.lost.id;
    private final static int findId = BleLostModel_.find.id;
    private final static int notifyVoiceId = BleLostModel_.notifyVoice.id;
    private final static int statusId = BleLostModel_.status.id;
    private final static int lastLostTimeId = BleLostModel_.lastLostTime.id;

    static final class BleLostModelCursorFactory implements CursorFactory<BleLostModel> {
        @Override
        public Cursor<BleLostModel> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new BleLostModelCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    @Override
    public long put(BleLostModel entity) {
        return putModel(entity);
    }

    @Override
    public long getId(BleLostModel entity) {
        return getModelId(entity);
    }

    public BleLostModelCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, BleLostModel_.__INSTANCE, boxStore);
    }

    public final long getModelId(BleLostModel entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    public final long putModel(BleLostModel entity) {
        // A null string is given property id 0 instead of its real id, which tells the collect
        // call to skip that slot, so no value is stored for it.
        String user = entity.user;
        int __id1 = user != null ? userId : 0;
        String mac = entity.mac;
        int __id2 = mac != null ? macId : 0;
        String name = entity.name;
        int __id3 = name != null ? nameId : 0;
        String desc = entity.desc;
        int __id4 = desc != null ? descId : 0;

        // Flag 1 opens a put that spans several collect calls, and the id is only passed with the
        // completing call below.
        collect400000(this.cursor,0,1,__id1,user,__id2,mac,__id3,name,__id4,desc);

        boolean lost = entity.lost;
        boolean find = entity.find;
        boolean notifyVoice = entity.notifyVoice;
        long lastLostTime = entity.lastLostTime;
        int status = entity.status;
        // Flag 2 completes the put. The slots run three strings, a byte array, three longs, three
        // ints, a float and a double. Here lastLostTime, status and lost (as 1 or 0) fill the long
        // slots, and find and notifyVoice fill two int slots. An entity id of 0 lets the store
        // assign a new one.
        long __assignedLongId1 = collect313311(this.cursor, entity.id, 2, 0, null, 0, null, 0, null, 0, null, lastLostTimeId, lastLostTime, statusId, status, lostId, lost ? 1L : 0L, findId, find ? 1 : 0, notifyVoiceId, notifyVoice ? 1 : 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Writing the id back means a later put of the same object updates its row instead of
        // inserting another.
        entity.id = __assignedLongId1;
        return __assignedLongId1;
    }
}
