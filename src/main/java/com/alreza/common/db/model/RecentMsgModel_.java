/*
 * Describes RecentMsgModel to ObjectBox: its names, its entity id, one Property per field, which
 * property is the id, how to read the id and how to build a cursor. Each EntityInfo getter returns
 * a static field set while the class loads, in declaration order. RecentMsgModelCursor uses the
 * same Property ids and the same id getter when it writes objects.
 */
package com.alreza.common.db.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class RecentMsgModel_ implements EntityInfo<RecentMsgModel> {

    /**
     * The database name and the entity name are the same string, but each has its own getter.
     */
    public static final String __DB_NAME = "RecentMsgModel";

    /**
     * The fixed entity id returned by getEntityId. It differs from the 11 used by MemberModel_.
     */
    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "RecentMsgModel";

    public static final Class<RecentMsgModel> __ENTITY_CLASS = RecentMsgModel.class;

    public static final CursorFactory<RecentMsgModel> __CURSOR_FACTORY = new RecentMsgModelCursor.RecentMsgModelCursorFactory();

    /**
     * Package-private and shared. RecentMsgModelCursor keeps a static reference to this same
     * object.
     */
    static final RecentMsgModelIdGetter __ID_GETTER = new RecentMsgModelIdGetter();

    /**
     * This must be declared above the Property fields, which read it during static initialization;
     * if it came later they would receive null.
     */
    public static final RecentMsgModel_ __INSTANCE = new RecentMsgModel_();

    /**
     * For every property the second argument equals its index in __ALL_PROPERTIES (0 to 13) and
     * the third is one higher, as with Time at 8 and 9. Only id passes the extra true, which marks
     * it as the id property.
     */
    public static final Property<RecentMsgModel> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<RecentMsgModel> targetId = new Property<>(__INSTANCE, 1, 2, String.class, "targetId");
    public static final Property<RecentMsgModel> targetName = new Property<>(__INSTANCE, 2, 3, String.class, "targetName");
    public static final Property<RecentMsgModel> targetImage = new Property<>(__INSTANCE, 3, 4, String.class, "targetImage");
    public static final Property<RecentMsgModel> User = new Property<>(__INSTANCE, 4, 5, String.class, "User");
    public static final Property<RecentMsgModel> ChatID = new Property<>(__INSTANCE, 5, 6, String.class, "ChatID");
    public static final Property<RecentMsgModel> Content = new Property<>(__INSTANCE, 6, 7, String.class, "Content");
    public static final Property<RecentMsgModel> CType = new Property<>(__INSTANCE, 7, 8, int.class, "CType");
    /**
     * Declared long, matching the long Time field; the other non-string fields here are int.
     */
    public static final Property<RecentMsgModel> Time = new Property<>(__INSTANCE, 8, 9, long.class, "Time");
    public static final Property<RecentMsgModel> sendType = new Property<>(__INSTANCE, 9, 10, int.class, "sendType");
    public static final Property<RecentMsgModel> MType = new Property<>(__INSTANCE, 10, 11, int.class, "MType");
    public static final Property<RecentMsgModel> Top = new Property<>(__INSTANCE, 11, 12, int.class, "Top");
    public static final Property<RecentMsgModel> unReadNum = new Property<>(__INSTANCE, 12, 13, int.class, "unReadNum");
    public static final Property<RecentMsgModel> chatCanUse = new Property<>(__INSTANCE, 13, 14, int.class, "chatCanUse");

    /**
     * Filled in the static block after all Property fields exist: 14 entries, with id first.
     */
    public static final Property<RecentMsgModel>[] __ALL_PROPERTIES;

    public static final Property<RecentMsgModel> __ID_PROPERTY;

    static {
        __ALL_PROPERTIES = new Property[]{
                id, targetId, targetName, targetImage, User, ChatID, Content,
                CType, Time, sendType, MType, Top, unReadNum, chatCanUse
        };
        // The same object as id, so getIdProperty() and getAllProperties()[0] return one instance.
        __ID_PROPERTY = id;
    }

    @Override
    public Class<RecentMsgModel> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<RecentMsgModel>[] getAllProperties() {
        // Returns the shared static array itself on every call, not a new array.
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<RecentMsgModel> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<RecentMsgModel> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<RecentMsgModel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Reads the public id field directly; RecentMsgModelCursor.put keeps that field current after
     * each write.
     */
    static final class RecentMsgModelIdGetter implements IdGetter<RecentMsgModel> {
        @Override
        public long getId(RecentMsgModel entity) {
            return entity.id;
        }
    }
}
