/*
 * Writes a GroupModel into an ObjectBox store. The nested factory makes a cursor for a transaction
 * and native handle. putModel sends the entity in two collect calls: the first carries GID, GName,
 * EGID and Creator, the second the other three strings, the five ints and the id. Property ids
 * come from GroupModel_, and the id the store assigns is written back into the entity.
 */
package com.alreza.common.db.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for GroupModel.
 */
public final class GroupModelCursor extends Cursor<GroupModel> {
    private static final GroupModel_.GroupModelIdGetter ID_GETTER = GroupModel_.__ID_GETTER;
    /**
     * Database property ids cached from GroupModel_, for example 2 for GID and 13 for user.
     */
    private final static int gidId  = GroupModel_.GID.id;
    private final static int gnameId = GroupModel_.GName.id;
    private final static int egidId = GroupModel_.EGID.id;
    private final static int creatorId = GroupModel_.Creator.id;
    private final static int authId = GroupModel_.Auth.id;
    private final static int topId = GroupModel_.Top.id;
    private final static int disId = GroupModel_.Dis.id;
    private final static int startId = GroupModel_.Start.id;
    private final static int endId = GroupModel_.End.id;
    private final static int tNumId = GroupModel_.TNum.id;
    private final static int sBitId = GroupModel_.SBit.id;
    private final static int userId = GroupModel_.user.id;



    static final class GroupModelCursorFactory implements CursorFactory<GroupModel> {
        @Override
        public Cursor<GroupModel> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new GroupModelCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    @Override
    public long put(GroupModel entity) {
        return putModel(entity);
    }

    @Override
    protected long getId(GroupModel entity) {
        return getModelId(entity);
    }

    public GroupModelCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, GroupModel_.__INSTANCE, boxStore);
    }

    public final long getModelId(GroupModel entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    public final long putModel(GroupModel entity){
        String gid = entity.GID;
        // A null string maps to property id 0, which makes the collect call skip that slot, so
        // nothing is stored for it.
        int __id1 = gid != null ? gidId : 0;
        String gName = entity.GName;
        int __id2 = gName != null ? gnameId : 0;
        String EGID = entity.EGID;
        int __id3 = EGID != null ? egidId : 0;
        String creator = entity.Creator;
        int __id4 = creator != null ? creatorId : 0;

        // Flag 1 opens a put spread over several collect calls; the id is only given with the
        // completing call below.
        collect400000(this.cursor,0,1,__id1,gid,__id2,gName,__id3,EGID,__id4,creator);

        int auth = entity.Auth;
        int top = entity.Top;
        int dis = entity.Dis;
        int TNum = entity.TNum;
        int SBit = entity.SBit;
        String start = entity.Start;
        int __id5 = start != null ? startId : 0;
        String end = entity.End;
        int __id6 = end != null ? endId : 0;
        String user = entity.user;
        int __id7 = user != null ? userId : 0;
        // Flag 2 completes the put. Auth, Top and Dis fill the three long slots as widened ints,
        // and TNum and SBit take two int slots. The byte array, third int, float and double slots
        // stay unused. With entity.id at 0 the store picks a new id.
        long __assignedLongId1 = collect313311(this.cursor, entity.id, 2, __id5, start, __id6, end, __id7, user, 0, null, authId, auth, topId, top, disId, dis, tNumId, TNum, sBitId, SBit, 0, 0, 0, 0.0F, 0, 0.0);
        entity.id = __assignedLongId1;
        return __assignedLongId1;
    }

}
