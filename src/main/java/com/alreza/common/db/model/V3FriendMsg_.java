/*
 * Describes V3FriendMsg to ObjectBox: its class, database and entity name, entity id 7, a Property
 * for the id and for each of the twelve fields, the id getter and the cursor factory. All of these
 * are static fields that the EntityInfo methods return. __INSTANCE must be built before the
 * properties that reference it. V3FriendMsgCursor reads the property ids from here when its class
 * loads.
 */
package com.alreza.common.db.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class V3FriendMsg_ implements EntityInfo<V3FriendMsg> {
    // @formatter:off
    public static final Class<V3FriendMsg> __ENTITY_CLASS = V3FriendMsg.class;
    /** 数据库名称 */
    public static final String __DB_NAME = "V3FriendMsg";
    public static final String __ENTITY_NAME = "V3FriendMsg";
    /**
     * Returned by getEntityId; kept distinct from V3ChatMsg_, which uses 6.
     */
    public static final int __ENTITY_ID = 7;
    /** 游标工厂 */
    public static final CursorFactory<V3FriendMsg> __CURSOR_FACTORY = new V3FriendMsgCursor.FriendMsgFactory();
    /** 实体主键类*/
    static final FriendMsgIdGetter __ID_GETTER = new FriendMsgIdGetter();

    /**
     * The owning entity for every Property below; V3FriendMsgCursor's constructor also passes it
     * to the base Cursor.
     */
    public final static V3FriendMsg_ __INSTANCE = new V3FriendMsg_();
    /** 主键，实体类属性字段 */
    public final static Property<V3FriendMsg> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<V3FriendMsg> myId = new Property<>(__INSTANCE, 1, 2, String.class, "myId");

    public final static Property<V3FriendMsg> UID = new Property<>(__INSTANCE, 2, 3, String.class, "UID");

    public final static Property<V3FriendMsg> GID = new Property<>(__INSTANCE, 3, 4, String.class, "GID");

    public final static Property<V3FriendMsg> Content = new Property<>(__INSTANCE, 4, 5, String.class, "Content");

    public final static Property<V3FriendMsg> Action = new Property<>(__INSTANCE, 5, 6, int.class, "Action");

    /**
     * Declared as String to match the field in V3FriendMsg; the cursor writes it in its second
     * string batch.
     */
    public final static Property<V3FriendMsg> Time = new Property<>(__INSTANCE, 6, 7, String.class, "Time");

    public final static Property<V3FriendMsg> read = new Property<>(__INSTANCE, 7, 8, boolean.class, "read");

    public final static Property<V3FriendMsg> Name = new Property<>(__INSTANCE, 8, 9, String.class, "Name");

    public final static Property<V3FriendMsg> GName = new Property<>(__INSTANCE, 9, 10, String.class, "GName");

    public final static Property<V3FriendMsg> ImgID = new Property<>(__INSTANCE, 10, 11, String.class, "ImgID");

    public final static Property<V3FriendMsg> User = new Property<>(__INSTANCE, 11, 12, String.class, "User");

    public final static Property<V3FriendMsg> DeviceID = new Property<>(__INSTANCE, 12, 13, String.class, "DeviceID");

    /** 字段数组 */
    @SuppressWarnings("unchecked")
    public final static Property<V3FriendMsg>[] __ALL_PROPERTIES = new Property[]{
            id,
            myId,
            UID,
            GID,
            Content,
            Action,
            Time,
            read,
            Name,
            GName,
            ImgID,
            User,
            DeviceID
    };
    /** 主键类型字段 */
    public final static Property<V3FriendMsg> __ID_PROPERTY = id;

    @Override
    public Class<V3FriendMsg> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    /**
     * Returns the shared static array rather than a copy, so callers must leave it unmodified.
     */
    @Override
    public Property<V3FriendMsg>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<V3FriendMsg> getIdProperty() {
        return __ID_PROPERTY;
    }

    /**
     * Returns the single FriendMsgIdGetter, the same instance V3FriendMsgCursor.getId uses.
     */
    @Override
    public IdGetter<V3FriendMsg> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<V3FriendMsg> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /**
     * 定义主键get方法
     */
    static final class FriendMsgIdGetter implements IdGetter<V3FriendMsg> {
        /**
         * Reads the public id field directly, so it returns 0 for an entity whose id was never set
         * or written back by put.
         */
        @Override
        public long getId(V3FriendMsg object) {
            return object.id;
        }
    }
}
