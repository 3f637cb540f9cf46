/*
 * Writes RecentMsgModel objects into the ObjectBox store. put reads the entity's public fields in
 * three ordered calls to the native cursor, using property ids cached from RecentMsgModel_. It
 * then writes the id returned by the last call back into the entity. getId reads the id through
 * the id getter shared with RecentMsgModel_, and the nested factory builds a cursor for a given
 * transaction and native handle.
 */
package com.alreza.common.db.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class RecentMsgModelCursor extends Cursor<RecentMsgModel> {
    private static final RecentMsgModel_.RecentMsgModelIdGetter idGetter = RecentMsgModel_.__ID_GETTER;

    /**
     * Cached once from RecentMsgModel_ when this class loads. Each one is paired with its own
     * field in put.
     */
    private static final int targetIdPropId = RecentMsgModel_.targetId.id;
    private static final int targetNamePropId = RecentMsgModel_.targetName.id;
    private static final int targetImagePropId = RecentMsgModel_.targetImage.id;
    private static final int userPropId = RecentMsgModel_.User.id;
    private static final int chatIdPropId = RecentMsgModel_.ChatID.id;
    private static final int contentPropId = RecentMsgModel_.Content.id;
    private static final int cTypePropId = RecentMsgModel_.CType.id;
    private static final int timePropId = RecentMsgModel_.Time.id;
    private static final int sendTypePropId = RecentMsgModel_.sendType.id;
    private static final int mTypePropId = RecentMsgModel_.MType.id;
    private static final int topPropId = RecentMsgModel_.Top.id;
    private static final int unReadNumPropId = RecentMsgModel_.unReadNum.id;
    private static final int chatCanUsePropId = RecentMsgModel_.chatCanUse.id;

    public RecentMsgModelCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, RecentMsgModel_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(RecentMsgModel entity) {
        return idGetter.getId(entity);
    }

    @Override
    public final long put(RecentMsgModel entity) {
        // Each of the 13 non-id fields goes out exactly once: six strings, Time and six ints. A
        // null string gets 0 in place of its property id; for example, a null targetName gives
        // idtargetName 0, the same as an unused slot.
        String targetId = entity.targetId;
        int idtargetId = targetId != null ? targetIdPropId : 0;
        String targetName = entity.targetName;
        int idtargetName = targetName != null ? targetNamePropId : 0;
        String targetImage = entity.targetImage;
        int idtargetImage = targetImage != null ? targetImagePropId : 0;
        String user = entity.User;
        int iduser = user != null ? userPropId : 0;

        // Only this first call passes 1 as the third argument; the middle call passes 0 and the
        // closing call passes 2.
        collect400000(cursor, 0, 1,
                idtargetId, targetId, idtargetName, targetName, idtargetImage, targetImage, iduser, user);

        String chatID = entity.ChatID;
        int idchatID = chatID != null ? chatIdPropId : 0;
        String content = entity.Content;
        int idcontent = content != null ? contentPropId : 0;

        // Two string slots are used and two are left as 0/null. Time and five ints fill the six
        // numeric slots, and the trailing float and double slots stay 0.
        collect313311(cursor, 0, 0,
                idchatID, chatID, idcontent, content, 0, null, 0, null,
                timePropId, entity.Time,
                cTypePropId, entity.CType,
                sendTypePropId, entity.sendType,
                mTypePropId, entity.MType,
                topPropId, entity.Top,
                unReadNumPropId, entity.unReadNum,
                0, (float)0, 0, (double)0);

        // chatCanUse is the only value in this call, and the other three slots are 0. The return
        // value is the id the store kept for entity.id.
        long __assignedId = collect004000(cursor, entity.id, 2,
                chatCanUsePropId, entity.chatCanUse,
                0, 0L, 0, 0L, 0, 0L);

        entity.id = __assignedId;

        return __assignedId;
    }

    /**
     * Held in RecentMsgModel_.__CURSOR_FACTORY and handed out through getCursorFactory.
     */
    static final class RecentMsgModelCursorFactory implements CursorFactory<RecentMsgModel> {
        @Override
        public Cursor<RecentMsgModel> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new RecentMsgModelCursor(tx, cursor, boxStore);
        }
    }
}
