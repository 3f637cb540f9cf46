/*
 * Describes the V3BleBandData entity to ObjectBox: entity id 3, its name, and one Property per
 * stored field. V3BleBandDataCursor reads its property ids and id getter from here, and the cursor
 * factory here is how its cursors are made. The two classes must therefore agree on every property
 * id.
 */
package com.alreza.common.db.model;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "V3BleBandData".
 */
public final class V3BleBandData_ implements EntityInfo<V3BleBandData> {

    public static final String __DB_NAME = "V3BleBandData";
    public static final int __ENTITY_ID = 3;
    public static final String __ENTITY_NAME = "V3BleBandData";
    public static final Class<V3BleBandData> __ENTITY_CLASS = V3BleBandData.class;
    public static final CursorFactory<V3BleBandData> __CURSOR_FACTORY = new V3BleBandDataCursor.Factory();
    static final V3BleBandDataIdGetter __ID_GETTER = new V3BleBandDataIdGetter();

    /**
     * Must stay declared above the properties: static fields initialise in text order and each
     * Property takes __INSTANCE, so moving it lower would hand them null.
     */
    public final static V3BleBandData_ __INSTANCE = new V3BleBandData_();

    /**
     * The arguments are ordinal, property id, type and name, and the extra true and name mark id
     * as the id property. Ordinals 0 to 4 match positions in __ALL_PROPERTIES, and ids run one
     * higher, 1 to 5.
     */
    public final static io.objectbox.Property<V3BleBandData> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static io.objectbox.Property<V3BleBandData> mac = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "mac");
    public final static io.objectbox.Property<V3BleBandData> resp = new io.objectbox.Property<>(__INSTANCE, 2, 3, int.class, "resp");
    public final static io.objectbox.Property<V3BleBandData> date = new io.objectbox.Property<>(__INSTANCE, 3, 4, long.class, "date");
    public final static io.objectbox.Property<V3BleBandData> data = new io.objectbox.Property<>(__INSTANCE, 4, 5, byte[].class, "data");

    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<V3BleBandData>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            mac,
            resp,
            date,
            data
    };
    public final static io.objectbox.Property<V3BleBandData> __ID_PROPERTY = id;

    @Override
    public Class<V3BleBandData> getEntityClass() {
        return __ENTITY_CLASS;
    }

    /**
     * Returns a literal that repeats __ENTITY_NAME, as getEntityId repeats the 3 of __ENTITY_ID,
     * so a change to either constant must be made in these methods too.
     */
    @Override
    public String getEntityName() {
        return "V3BleBandData";
    }

    @Override
    public int getEntityId() {
        return 3;
    }

    @Override
    public io.objectbox.Property<V3BleBandData>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<V3BleBandData> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<V3BleBandData> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<V3BleBandData> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return "V3BleBandData";
    }

    /**
     * Reads the public id field directly, so the cursor's getId needs no accessor on the entity.
     */
    static final class V3BleBandDataIdGetter implements IdGetter<V3BleBandData> {
        @Override
        public long getId(V3BleBandData object) {
            return object.id;
        }
    }

}
