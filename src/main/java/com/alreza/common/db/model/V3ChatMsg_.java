/*
 * Describes the V3ChatMsg entity to ObjectBox: its class, database and entity name, entity id 6,
 * one Property per stored field, the id getter and the cursor factory. Everything is held in
 * static fields that the EntityInfo methods simply return. The statics initialise in declaration
 * order, so __INSTANCE exists before the properties that pass it as their owner. V3ChatMsgCursor
 * reads each property's id from here when it loads, and cursors for this entity are obtained
 * through getCursorFactory.
 */
package com.alreza.common.db.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class V3ChatMsg_ implements EntityInfo<V3ChatMsg> {
    // @formatter:off
    public static final Class<V3ChatMsg> __ENTITY_CLASS = V3ChatMsg.class;
    /** 数据库名称 */
    public static final String __DB_NAME = "V3ChatMsg";
    public static final String __ENTITY_NAME = "V3ChatMsg";
    /**
     * Returned by getEntityId; kept distinct from V3FriendMsg_, which uses 7.
     */
    public static final int __ENTITY_ID = 6;
    /** 游标工厂 */
    public static final CursorFactory<V3ChatMsg> __CURSOR_FACTORY = new V3ChatMsgCursor.ChatMsgFactory();
    /** 实体主键类*/
    static final ChatMsgIdGetter __ID_GETTER = new ChatMsgIdGetter();

    /**
     * Must be created before any Property below, since each passes it as its owning entity;
     * V3ChatMsgCursor's constructor also hands this instance to the base Cursor.
     */
    public final static V3ChatMsg_ __INSTANCE = new V3ChatMsg_();
    /** 主键，实体类属性字段 */
    public final static Property<V3ChatMsg> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<V3ChatMsg> ChatID = new Property<>(__INSTANCE, 1, 2, String.class, "ChatID");

    /**
     * Position 2 but property id 24. The cursor sends values under the id, not the position, so
     * the two numbers need not match.
     */
    public final static Property<V3ChatMsg> targetId = new Property<>(__INSTANCE, 2, 24, String.class, "targetId");

    public final static Property<V3ChatMsg> UID = new Property<>(__INSTANCE, 3, 3, String.class, "UID");

    public final static Property<V3ChatMsg> GID = new Property<>(__INSTANCE, 4, 4, String.class, "GID");

    public final static Property<V3ChatMsg> Content = new Property<>(__INSTANCE, 5, 5, String.class, "Content");

    public final static Property<V3ChatMsg> CType = new Property<>(__INSTANCE, 6, 6, int.class, "CType");

    public final static Property<V3ChatMsg> Time = new Property<>(__INSTANCE, 7, 7, long.class, "Time");

    public final static Property<V3ChatMsg> read = new Property<>(__INSTANCE, 8, 8, boolean.class, "read");

    public final static Property<V3ChatMsg> Name = new Property<>(__INSTANCE, 9, 9, String.class, "Name");

    public final static Property<V3ChatMsg> MType = new Property<>(__INSTANCE, 10, 10, int.class, "MType");

    public final static Property<V3ChatMsg> ImgID = new Property<>(__INSTANCE, 11, 11, String.class, "ImgID");

    public final static Property<V3ChatMsg> CImgID = new Property<>(__INSTANCE, 12, 12, String.class, "CImgID");

    public final static Property<V3ChatMsg> imgLocPath = new Property<>(__INSTANCE, 13, 13, String.class, "imgLocPath");

    public final static Property<V3ChatMsg> imgSmallLocPath = new Property<>(__INSTANCE, 14, 14, String.class, "imgSmallLocPath");

    public final static Property<V3ChatMsg> CAmrID = new Property<>(__INSTANCE, 15, 15, String.class, "CAmrID");

    public final static Property<V3ChatMsg> amrLocPath = new Property<>(__INSTANCE, 16, 16, String.class, "amrLocPath");

    /**
     * From here on the ids run ahead of the positions (17→18, 18→20, 19→21, 20→22, 21→23), and no
     * property in this class uses id 17 or 19.
     */
    public final static Property<V3ChatMsg> sendType = new Property<>(__INSTANCE, 17, 18, int.class, "sendType");

    public final static Property<V3ChatMsg> AmrLen = new Property<>(__INSTANCE, 18, 20, int.class, "AmrLen");

    /**
     * The only byte-array property; the cursor sends it in its first batch alongside four strings.
     */
    public final static Property<V3ChatMsg> file = new Property<>(__INSTANCE, 19, 21, byte[].class, "file");

    public final static Property<V3ChatMsg> User = new Property<>(__INSTANCE, 20, 22, String.class, "User");

    public final static Property<V3ChatMsg> clickRead = new Property<>(__INSTANCE, 21, 23, boolean.class, "clickRead");

    /** 字段数组 */
    @SuppressWarnings("unchecked")
    public final static Property<V3ChatMsg>[] __ALL_PROPERTIES = new Property[]{
            id,
            ChatID,
            targetId,
            UID,
            GID,
            Content,
            CType,
            Time,
            read,
            Name,
            MType,
            ImgID,
            CImgID,
            imgLocPath,
            imgSmallLocPath,
            CAmrID,
            amrLocPath,
            sendType,
            AmrLen,
            file,
            User,
            clickRead
    };
    /** 主键类型字段 */
    public final static Property<V3ChatMsg> __ID_PROPERTY = id;

    @Override
    public Class<V3ChatMsg> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    /**
     * Returns the shared static array itself rather than a copy, so callers must leave it
     * unmodified.
     */
    @Override
    public Property<V3ChatMsg>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<V3ChatMsg> getIdProperty() {
        return __ID_PROPERTY;
    }

    /**
     * Returns the single ChatMsgIdGetter, the same instance V3ChatMsgCursor.getId goes through.
     */
    @Override
    public IdGetter<V3ChatMsg> getIdGetter() {
        return __ID_GETTER;
    }

    /**
     * Returns the shared factory; each createCursor call on it builds a new V3ChatMsgCursor.
     */
    @Override
    public CursorFactory<V3ChatMsg> getCursorFactory() {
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
    static final class ChatMsgIdGetter implements IdGetter<V3ChatMsg> {
        /**
         * Reads the field directly, so an entity whose id was never set reports 0 until put writes
         * back the stored id.
         */
        @Override
        public long getId(V3ChatMsg object) {
            return object.id;
        }
    }
}
