/*
 * Writes a V3ChatMsg into the ObjectBox store. put spreads the entity's twenty-one non-id fields
 * over five collect calls on the native cursor handle. The first call is flagged 1, the middle
 * ones 0 and the last 2, and only the last call returns the record id, which is copied back onto
 * the entity. Property ids are read once from V3ChatMsg_ into static fields, and ChatMsgFactory
 * lets V3ChatMsg_ hand out a new cursor for a transaction.
 */
package com.alreza.common.db.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class V3ChatMsgCursor extends Cursor<V3ChatMsg> {
    /**
     * Resolves the id through V3ChatMsg_'s shared getter, which reads the entity's public id field
     * directly.
     */
    private static final V3ChatMsg_.ChatMsgIdGetter idGetter = V3ChatMsg_.__ID_GETTER;
    /**
     * Property ids are copied from V3ChatMsg_ when this class loads and passed to every collect
     * call in put, so they follow the ids declared there (targetIdProp is 24, not its position 2).
     */
    private final static int chatIdProp = V3ChatMsg_.ChatID.id;
    private final static int targetIdProp = V3ChatMsg_.targetId.id;
    private final static int uidProp = V3ChatMsg_.UID.id;
    private final static int gidProp = V3ChatMsg_.GID.id;
    private final static int contentProp = V3ChatMsg_.Content.id;
    private final static int cTypeProp = V3ChatMsg_.CType.id;
    private final static int timeProp = V3ChatMsg_.Time.id;
    private final static int readProp = V3ChatMsg_.read.id;
    private final static int nameProp = V3ChatMsg_.Name.id;
    private final static int mTypeProp = V3ChatMsg_.MType.id;
    private final static int imgIdProp = V3ChatMsg_.ImgID.id;
    private final static int cImgIdProp = V3ChatMsg_.CImgID.id;
    private final static int imgLocPathProp = V3ChatMsg_.imgLocPath.id;
    private final static int imgSmallLocPathProp = V3ChatMsg_.imgSmallLocPath.id;
    private final static int cAmrIdProp = V3ChatMsg_.CAmrID.id;
    private final static int amrLocPathProp = V3ChatMsg_.amrLocPath.id;
    private final static int sendTypeProp = V3ChatMsg_.sendType.id;
    private final static int amrLenProp = V3ChatMsg_.AmrLen.id;
    private final static int fileProp = V3ChatMsg_.file.id;
    private final static int userProp = V3ChatMsg_.User.id;
    private final static int clickReadProp = V3ChatMsg_.clickRead.id;


    /**
     * cursor is the native handle that every collect call in put writes through;
     * V3ChatMsg_.__INSTANCE ties the cursor to this entity's property layout.
     */
    public V3ChatMsgCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, V3ChatMsg_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(V3ChatMsg entity) {
        return idGetter.getId(entity);
    }

    @SuppressWarnings({"PointlessBitwiseExpression", "PointlessArithmeticExpression"})
    @Override
    public final long put(V3ChatMsg entity) {
        // Each ...Offset local holds the property id when the field is non-null and 0 otherwise,
        // so a null value goes out against slot 0 instead of its own id.
        String ChatID = entity.ChatID;
        int ChatIDOffset = ChatID != null ? chatIdProp : 0;
        String targetId = entity.targetId;
        int targetIdOffset = targetId != null ? targetIdProp : 0;
        String UID = entity.UID;
        int UIDOffset = UID != null ? uidProp : 0;
        String GID = entity.GID;
        int GIDOffset = GID != null ? gidProp : 0;
        byte[] file = entity.file;
        int fileOffset = file != null ? fileProp : 0;

        // The first batch takes four strings plus the file byte array; flag 1 opens the object,
        // the id argument stays 0 because the id is only supplied in the final call, and the two
        // trailing slots are padded with 0 and null.
        collect430000(this.cursor, 0, 1, ChatIDOffset, ChatID, targetIdOffset, targetId, UIDOffset, UID, GIDOffset, GID, fileOffset, file,
                0, null, 0, null);

        String Content = entity.Content;
        int ContentOffset = Content != null ? contentProp : 0;
        String Name = entity.Name;
        int NameOffset = Name != null ? nameProp : 0;
        String ImgID = entity.ImgID;
        int ImgIDOffset = ImgID != null ? imgIdProp : 0;
        String CImgID = entity.CImgID;
        int CImgIDOffset = CImgID != null ? cImgIdProp : 0;

        // The middle batches use flag 0 and 0 for the id, each adding four more string slots.
        collect400000(this.cursor, 0, 0, ContentOffset, Content, NameOffset, Name, ImgIDOffset, ImgID, CImgIDOffset, CImgID);

        String imgLocPath = entity.imgLocPath;
        int imgLocPathOffset = imgLocPath != null ? imgLocPathProp : 0;
        String imgSmallLocPath = entity.imgSmallLocPath;
        int imgSmallLocPathOffset = imgSmallLocPath != null ? imgSmallLocPathProp : 0;
        String CAmrID = entity.CAmrID;
        int CAmrIDOffset = CAmrID != null ? cAmrIdProp : 0;
        String amrLocPath = entity.amrLocPath;
        int amrLocPathOffset = amrLocPath != null ? amrLocPathProp : 0;

        collect400000(this.cursor, 0, 0, imgLocPathOffset, imgLocPath, imgSmallLocPathOffset, imgSmallLocPath, CAmrIDOffset, CAmrID,
                amrLocPathOffset, amrLocPath);
        String User = entity.User;
        int UserOffset = User != null ? userProp : 0;

        // User is the only string in this batch and its other string slots are padded. Time goes
        // in as a long, and CType, MType, sendType and AmrLen as ints. read is encoded as 1 for
        // true and 0 for false, and the trailing zero pairs fill the unused slots.
        collect313311(this.cursor, 0, 0, UserOffset, User, 0, null, 0, null, 0, null, timeProp, entity.Time, cTypeProp, entity.CType,
                mTypeProp, entity.MType, sendTypeProp, entity.sendType, amrLenProp, entity.AmrLen, readProp, entity.read ? 1 : 0,
                0, 0, 0, 0);
        // The final call must stay last: flag 2 completes the object and it alone carries
        // entity.id. clickRead is encoded 1/0 like read, and the returned id is written back so
        // the entity holds the id the store gave it.
        long id = collect004000(this.cursor, entity.id, 2, clickReadProp, entity.clickRead ? 1 : 0, 0, 0, 0, 0, 0, 0);
        entity.id = id;
        return id;
    }

    /**
     * 创建对应的游标
     */
    static final class ChatMsgFactory implements CursorFactory<V3ChatMsg> {
        /**
         * Builds a new cursor bound to the given transaction and native handle; V3ChatMsg_ keeps
         * one shared instance of this factory as __CURSOR_FACTORY.
         */
        @Override
        public Cursor<V3ChatMsg> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new V3ChatMsgCursor(tx, cursor, boxStore);
        }
    }
}
