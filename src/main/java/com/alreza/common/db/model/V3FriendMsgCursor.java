/*
 * Writes a V3FriendMsg into the ObjectBox store. put sends the entity's twelve non-id fields
 * through three collect calls on the native cursor handle, the first flagged 1 and the last
 * flagged 2. Only the last call returns the record id, which is copied back into entity.id.
 * Property ids come from V3FriendMsg_, and FriendMsgFactory builds a new cursor for each request.
 */
package com.alreza.common.db.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class V3FriendMsgCursor extends Cursor<V3FriendMsg> {
    /**
     * Property ids are read from V3FriendMsg_ when this class loads; here each id is one above its
     * position, so myIdProp is 2.
     */
    private static final V3FriendMsg_.FriendMsgIdGetter idGetter = V3FriendMsg_.__ID_GETTER;
    private final static int myIdProp = V3FriendMsg_.myId.id;
    private final static int uidProp = V3FriendMsg_.UID.id;
    private final static int gidProp = V3FriendMsg_.GID.id;
    private final static int contentProp = V3FriendMsg_.Content.id;
    private final static int actionProp = V3FriendMsg_.Action.id;
    private final static int timeProp = V3FriendMsg_.Time.id;
    private final static int readProp = V3FriendMsg_.read.id;
    private final static int nameProp = V3FriendMsg_.Name.id;
    private final static int gNameProp = V3FriendMsg_.GName.id;
    private final static int imgIdProp = V3FriendMsg_.ImgID.id;
    private final static int userProp = V3FriendMsg_.User.id;
    private final static int deviceIdProp = V3FriendMsg_.DeviceID.id;

    public V3FriendMsgCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, V3FriendMsg_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(V3FriendMsg entity) {
        return idGetter.getId(entity);
    }

    @SuppressWarnings({"PointlessBitwiseExpression", "PointlessArithmeticExpression"})
    @Override
    public final long put(V3FriendMsg entity) {
        // Each ...Offset holds the property id when the value is non-null and 0 otherwise, so a
        // null string goes out against slot 0.
        String myId = entity.myId;
        int myIdOffset = myId != null ? myIdProp : 0;
        String UID = entity.UID;
        int UIDOffset = UID != null ? uidProp : 0;
        String GID = entity.GID;
        int GIDOffset = GID != null ? gidProp : 0;
        String Content = entity.Content;
        int ContentOffset = Content != null ? contentProp : 0;

        // Flag 1 opens the object, and the id argument stays 0 until the final call.
        collect400000(this.cursor, 0, 1, myIdOffset, myId, UIDOffset, UID, GIDOffset, GID, ContentOffset, Content);

        String Time = entity.Time;
        int TimeOffset = Time != null ? timeProp : 0;
        String Name = entity.Name;
        int NameOffset = Name != null ? nameProp : 0;
        String GName = entity.GName;
        int GNameOffset = GName != null ? gNameProp : 0;
        String ImgID = entity.ImgID;
        int ImgIDOffset = ImgID != null ? imgIdProp : 0;

        // Flag 0 marks a middle batch that only adds four strings; Time travels here as a string,
        // not as a number.
        collect400000(this.cursor, 0, 0, TimeOffset, Time, NameOffset, Name, GNameOffset, GName, ImgIDOffset, ImgID);

        String User = entity.User;
        int UserOffset = User != null ? userProp : 0;
        String DeviceID = entity.DeviceID;
        int DeviceIDOffset = DeviceID != null ? deviceIdProp : 0;

        // The final call uses flag 2 and carries entity.id. It adds the last two strings plus
        // Action and read (read encoded as 1 or 0), pads the unused slots with 0 and null, and
        // returns the id written back below.
        long id = collect313311(this.cursor, entity.id, 2, UserOffset, User, DeviceIDOffset, DeviceID, 0, null, 0, null, actionProp, entity
                .Action, readProp, entity.read ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.id = id;
        return id;
    }

    /**
     * 创建对应的游标
     */
    static final class FriendMsgFactory implements CursorFactory<V3FriendMsg> {
        /**
         * Returns a new cursor over the given transaction and native handle each time;
         * V3FriendMsg_ keeps one shared factory.
         */
        @Override
        public Cursor<V3FriendMsg> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new V3FriendMsgCursor(tx, cursor, boxStore);
        }
    }
}
