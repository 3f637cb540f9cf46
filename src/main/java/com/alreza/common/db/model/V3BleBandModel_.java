/*
 * Describes the V3BleBandModel entity to ObjectBox: entity id 4, its name, and one Property for
 * each of its thirteen fields. V3BleBandModelCursor caches the property ids and the id getter from
 * this class when it loads, and the cursor factory here is what creates its cursors. The property
 * ids here therefore fix which slot each field is written under.
 */
package com.alreza.common.db.model;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "V3BleBandModel".
 */
public final class V3BleBandModel_ implements EntityInfo<V3BleBandModel> {

    public static final String __DB_NAME = "V3BleBandModel";
    public static final int __ENTITY_ID = 4;
    public static final String __ENTITY_NAME = "V3BleBandModel";
    public static final Class<V3BleBandModel> __ENTITY_CLASS = V3BleBandModel.class;
    public static final CursorFactory<V3BleBandModel> __CURSOR_FACTORY = new V3BleBandModelCursor.Factory();
    static final V3BleBandModelIdGetter __ID_GETTER = new V3BleBandModelIdGetter();

    /**
     * Declared before the properties because static fields initialise in text order and every
     * Property takes __INSTANCE; placed lower, they would receive null.
     */
    public final static V3BleBandModel_ __INSTANCE = new V3BleBandModel_();

    /**
     * Arguments are ordinal, property id, type and name, with true and a name added to mark id as
     * the id property. Ordinals run 0 to 12 and ids 1 to 13, so each id is its ordinal plus one.
     */
    public final static io.objectbox.Property<V3BleBandModel> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static io.objectbox.Property<V3BleBandModel> mac = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "mac");
    public final static io.objectbox.Property<V3BleBandModel> func = new io.objectbox.Property<>(__INSTANCE, 2, 3, long.class, "func");
    public final static io.objectbox.Property<V3BleBandModel> userInfo = new io.objectbox.Property<>(__INSTANCE, 3, 4, byte[].class, "userInfo");
    /**
     * switchInfo has ordinal 4 and alarmInfo 5, the reverse of their field order in
     * V3BleBandModel. Properties follow these ids, not the entity's field order.
     */
    public final static io.objectbox.Property<V3BleBandModel> switchInfo = new io.objectbox.Property<>(__INSTANCE, 4, 5, byte[].class, "switchInfo");
    public final static io.objectbox.Property<V3BleBandModel> alarmInfo = new io.objectbox.Property<>(__INSTANCE, 5, 6, byte[].class, "alarmInfo");
    public final static io.objectbox.Property<V3BleBandModel> setting4Info = new io.objectbox.Property<>(__INSTANCE, 6, 7, byte[].class, "setting4Info");
    public final static io.objectbox.Property<V3BleBandModel> sport = new io.objectbox.Property<>(__INSTANCE, 7, 8, long.class, "sport");
    public final static io.objectbox.Property<V3BleBandModel> sleep = new io.objectbox.Property<>(__INSTANCE, 8, 9, long.class, "sleep");
    public final static io.objectbox.Property<V3BleBandModel> heart = new io.objectbox.Property<>(__INSTANCE, 9, 10, long.class, "heart");
    public final static io.objectbox.Property<V3BleBandModel> bloodox = new io.objectbox.Property<>(__INSTANCE, 10, 11, long.class, "bloodox");
    public final static io.objectbox.Property<V3BleBandModel> battLvl = new io.objectbox.Property<>(__INSTANCE, 11, 12, int.class, "battLvl");
    public final static io.objectbox.Property<V3BleBandModel> version = new io.objectbox.Property<>(__INSTANCE, 12, 13, String.class, "version");

    /**
     * The array order must follow the ordinals above, from id at position 0 to version at position
     * 12.
     */
    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<V3BleBandModel>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            mac,
            func,
            userInfo,
            switchInfo,
            alarmInfo,
            setting4Info,
            sport,
            sleep,
            heart,
            bloodox,
            battLvl,
            version
    };
    public final static io.objectbox.Property<V3BleBandModel> __ID_PROPERTY = id;

    @Override
    public Class<V3BleBandModel> getEntityClass() {
        return __ENTITY_CLASS;
    }

    /**
     * Repeats the __ENTITY_NAME literal, and getEntityId below repeats the 4 of __ENTITY_ID, so
     * these must change together with the constants.
     */
    @Override
    public String getEntityName() {
        return "V3BleBandModel";
    }

    @Override
    public int getEntityId() {
        return 4;
    }

    @Override
    public io.objectbox.Property<V3BleBandModel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<V3BleBandModel> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<V3BleBandModel> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<V3BleBandModel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return "V3BleBandModel";
    }

    /**
     * Reads the public id field directly. V3BleBandModelCursor.getId goes through this getter.
     */
    static final class V3BleBandModelIdGetter implements IdGetter<V3BleBandModel> {
        @Override
        public long getId(V3BleBandModel object) {
            return object.id;
        }
    }

}
