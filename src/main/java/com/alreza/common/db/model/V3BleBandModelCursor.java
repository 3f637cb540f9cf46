/*
 * Writes V3BleBandModel entities into the ObjectBox store. put spreads the twelve non-id fields
 * over three collect calls in a fixed order, each call taking the fields that fit its slot types.
 * Only the last call carries the entity id and returns the id the store gave, which put copies
 * back onto the entity. V3BleBandModelCursor.Factory, held by V3BleBandModel_, creates the
 * cursors.
 */
package com.alreza.common.db.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor that writes {@link V3BleBandModel} entities within a transaction.
 */
public final class V3BleBandModelCursor extends Cursor<V3BleBandModel> {
    private static final V3BleBandModel_.V3BleBandModelIdGetter ID_GETTER = V3BleBandModel_.__ID_GETTER;

    private final static int __ID_mac = V3BleBandModel_.mac.id;
    private final static int __ID_func = V3BleBandModel_.func.id;
    private final static int __ID_userInfo = V3BleBandModel_.userInfo.id;
    private final static int __ID_switchInfo = V3BleBandModel_.switchInfo.id;
    private final static int __ID_alarmInfo = V3BleBandModel_.alarmInfo.id;
    private final static int __ID_setting4Info = V3BleBandModel_.setting4Info.id;
    private final static int __ID_sport = V3BleBandModel_.sport.id;
    private final static int __ID_sleep = V3BleBandModel_.sleep.id;
    private final static int __ID_heart = V3BleBandModel_.heart.id;
    private final static int __ID_bloodox = V3BleBandModel_.bloodox.id;
    private final static int __ID_battLvl = V3BleBandModel_.battLvl.id;
    private final static int __ID_version = V3BleBandModel_.version.id;

    @Override
    public long getId(V3BleBandModel entity) {
        return ID_GETTER.getId(entity);
    }

    public V3BleBandModelCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, V3BleBandModel_.__INSTANCE, boxStore);
    }

    /**
     * Writes the entity in several parts and stores the ID it was given.
     *
     * @return The (new or existing) ID of the entity.
     */
    @Override
    public long put(V3BleBandModel entity) {
        String mac = entity.mac;
        // Each nullable field is paired with property id 0 when null, so its slot is skipped. The
        // primitive fields further down always go with their real ids.
        int __id1 = mac != null ? __ID_mac : 0;
        String version = entity.version;
        int __id13 = version != null ? __ID_version : 0;
        byte[] userInfo = entity.userInfo;
        int __id4 = userInfo != null ? __ID_userInfo : 0;
        byte[] switchInfo = entity.switchInfo;
        int __id5 = switchInfo != null ? __ID_switchInfo : 0;
        byte[] alarmInfo = entity.alarmInfo;
        int __id6 = alarmInfo != null ? __ID_alarmInfo : 0;

        // Flag 1 opens the put. The entity id argument is 0 and the return value is ignored, since
        // only the final call settles the id. This call takes the two strings and three of the
        // arrays.
        collect430000(cursor, 0, 1, __id1, mac, __id13, version, 0, null, 0, null, __id4, userInfo, __id5, switchInfo, __id6, alarmInfo); // 添加新值
        byte[] setting4Info = entity.setting4Info;
        int __id7 = setting4Info != null ? __ID_setting4Info : 0;

        // Flag 0 marks a middle part. setting4Info uses this call's only byte-array slot, func,
        // sport and sleep fill its three long slots, and battLvl takes the first int slot.
        collect313311(cursor, 0, 0, 0, null, 0, null, 0, null, __id7, setting4Info, __ID_func, entity.func, __ID_sport, entity.sport, __ID_sleep,
                entity.sleep, __ID_battLvl, entity.battLvl, 0, 0, 0, 0, 0, 0f, 0, 0);
        // Flag 2 closes the put, so this call must come last. It carries entity.id, writes heart
        // and bloodox, and returns the id to keep.
        long __assignedId = collect004000(cursor, entity.id, 2, __ID_heart, entity.heart, __ID_bloodox,
                entity.bloodox, 0, 0, 0, 0);
        entity.id = __assignedId;

        return __assignedId;
    }

    /**
     * Creates {@link V3BleBandModelCursor} instances.
     */
    static final class Factory implements CursorFactory<V3BleBandModel> {
        @Override
        public Cursor<V3BleBandModel> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new V3BleBandModelCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
