/*
 * Writes WIFIFenceModel objects into an ObjectBox store in two collect calls, tags each value with
 * the property id cached from WIFIFenceModel_, and assigns the returned key to entity.id. The
 * nested Factory wraps transactions and native cursor handles in these cursors.
 */
package com.alreza.common.db.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class WIFIFenceModelCursor extends Cursor<WIFIFenceModel> {
    private final static WIFIFenceModel_.WIFIFenceModelIdGetter ID_GETTER = WIFIFenceModel_.__ID_GETTER;

    private final static int __ID__id = WIFIFenceModel_._id.id;
    private final static int __ID_user = WIFIFenceModel_.user.id;
    private final static int __ID_Name = WIFIFenceModel_.Name.id;
    private final static int __ID_GID = WIFIFenceModel_.GID.id;
    private final static int __ID_Mac = WIFIFenceModel_.Mac.id;
    private final static int __ID_Wifi = WIFIFenceModel_.Wifi.id;
    private final static int __ID_Itvl = WIFIFenceModel_.Itvl.id;
    /**
     * Ding is the only numeric property besides the key.
     */
    private final static int __ID_Ding = WIFIFenceModel_.Ding.id;

    public WIFIFenceModelCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, WIFIFenceModel_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(WIFIFenceModel entity) {
        return ID_GETTER.getId(entity);
    }

    // Writes the properties in batches; a property id of 0 marks an absent (null) value.
    @Override
    public long put(WIFIFenceModel entity) {
        // Flag 1 opens the put and sends the first four strings; this call must come before the
        // closing one below.
        String _id = entity._id;
        int __id1 = _id != null ? __ID__id : 0;
        String user = entity.user;
        int __id2 = user != null ? __ID_user : 0;
        String Name = entity.Name;
        int __id3 = Name != null ? __ID_Name : 0;
        String GID = entity.GID;
        int __id4 = GID != null ? __ID_GID : 0;
        collect400000(cursor, 0L, 1, __id1, _id, __id2, user, __id3, Name, __id4, GID);

        String Mac = entity.Mac;
        int __id5 = Mac != null ? __ID_Mac : 0;
        String Wifi = entity.Wifi;
        int __id6 = Wifi != null ? __ID_Wifi : 0;
        String Itvl = entity.Itvl;
        int __id7 = Itvl != null ? __ID_Itvl : 0;
        // Closing call with flag 2 and the current key: it carries the last three strings, leaves
        // the fourth string slot unused, and always writes Ding since an int cannot be null. The
        // returned key, newly assigned when entity.id was 0, is stored in entity.id.
        return entity.id = collect313311(cursor, entity.id, 2, __id5, Mac, __id6, Wifi, __id7, Itvl, 0, null,
                __ID_Ding, entity.Ding, 0, 0L, 0, 0L,
                0, 0, 0, 0, 0, 0,
                0, 0.0F, 0, 0.0);
    }

    /**
     * Wraps the transaction and native cursor handle it is given in a new WIFIFenceModelCursor.
     */
    static final class Factory implements CursorFactory<WIFIFenceModel> {
        @Override
        public Cursor<WIFIFenceModel> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new WIFIFenceModelCursor(tx, cursor, boxStore);
        }
    }
}
