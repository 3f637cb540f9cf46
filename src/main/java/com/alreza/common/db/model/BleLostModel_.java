/*
 * Describes the BleLostModel entity to ObjectBox: its entity id, names, ordered property table, id
 * property, id reader and cursor factory. The store reads these through the EntityInfo methods.
 * BleLostModelCursor reads its property ids straight from the static Property fields here.
 */
package com.alreza.common.db.model;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class BleLostModel_ implements EntityInfo<BleLostModel> {

    /**
     * Must stay equal to the literal 12 returned by getEntityId.
     */
    public static final int __ENTITY_ID = 12;

    public static final CursorFactory<BleLostModel> __CURSOR_FACTORY = new BleLostModelCursor.BleLostModelCursorFactory();

    static final BleLostModelIdGetter __ID_GETTER = new BleLostModelIdGetter();

    /**
     * Created before the Property fields because each of them takes __INSTANCE as its owner;
     * declared after them, they would receive null during class initialization.
     */
    public final static BleLostModel_ __INSTANCE = new BleLostModel_();

    /**
     * Arguments are owner, ordinal, property id, Java type and name. The id property also gets an
     * id flag and a database name. Ordinals count from 0 and ids from 1, so lastLostTime is
     * ordinal 9 with id 10, the value BleLostModelCursor caches as lastLostTimeId.
     */
    public static final io.objectbox.Property<BleLostModel> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id",true,"id");
    public static final io.objectbox.Property<BleLostModel> user = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "user");
    public static final io.objectbox.Property<BleLostModel> mac = new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "mac");
    public static final io.objectbox.Property<BleLostModel> name = new io.objectbox.Property<>(__INSTANCE, 3, 4, String.class, "name");
    public static final io.objectbox.Property<BleLostModel> desc = new io.objectbox.Property<>(__INSTANCE, 4, 5, String.class, "desc");
    public static final io.objectbox.Property<BleLostModel> lost = new io.objectbox.Property<>(__INSTANCE, 5, 6, boolean.class, "lost");
    public static final io.objectbox.Property<BleLostModel> find = new io.objectbox.Property<>(__INSTANCE, 6, 7, boolean.class, "find");
    public static final io.objectbox.Property<BleLostModel> notifyVoice = new io.objectbox.Property<>(__INSTANCE, 7, 8, boolean.class, "notifyVoice");
    public static final io.objectbox.Property<BleLostModel> status = new io.objectbox.Property<>(__INSTANCE, 8, 9, int.class, "status");
    public static final io.objectbox.Property<BleLostModel> lastLostTime = new io.objectbox.Property<>(__INSTANCE, 9, 10, long.class, "lastLostTime");

    /**
     * Kept in ordinal order, from id at 0 to lastLostTime at 9.
     */
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<BleLostModel>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            user,
            mac,
            name,
            desc,
            lost,
            find,
            notifyVoice,
            status,
            lastLostTime
    };
    /**
     * The id property is the same object as the id field above, not a separate property.
     */
    public static final io.objectbox.Property<BleLostModel> __ID_PROPERTY = id;

    @Override
    public Class<BleLostModel> getEntityClass() {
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
    public io.objectbox.Property<BleLostModel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<BleLostModel> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<BleLostModel> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<BleLostModel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return 12;
    }

    /**
     * Reads the public id field directly; it holds 0 until the first put stores the assigned id in
     * it.
     */
    static final class BleLostModelIdGetter implements IdGetter<BleLostModel> {
        @Override
        public long getId(BleLostModel object) {
            return object.id;
        }
    }

    /**
     * Entity name and database name are the same string, so getEntityName and getDbName return
     * equal values.
     */
    public static final String __ENTITY_NAME = "BleLostModel";

    public static final Class<BleLostModel> __ENTITY_CLASS = BleLostModel.class;

    public static final String __DB_NAME = "BleLostModel";
}
