/*
 * Describes the V3BleLostModel entity to ObjectBox: entity id 5, its name, and Property objects
 * for id, mac, name, user and connec. V3BleLostModelCursor takes its property ids and id getter
 * from here, and the factory here creates its cursors.
 */
package com.alreza.common.db.model;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "V3BleLostModel".
 */
public final class V3BleLostModel_ implements EntityInfo<V3BleLostModel> {

    public static final String __DB_NAME = "V3BleLostModel";
    public static final int __ENTITY_ID = 5;
    public static final String __ENTITY_NAME = "V3BleLostModel";
    public static final Class<V3BleLostModel> __ENTITY_CLASS = V3BleLostModel.class;
    public static final CursorFactory<V3BleLostModel> __CURSOR_FACTORY = new V3BleLostModelCursor.Factory();
    static final V3BleLostModelIdGetter __ID_GETTER = new V3BleLostModelIdGetter();

    /**
     * Must precede the properties, which are built with __INSTANCE during static initialisation in
     * text order; declared later, they would receive null.
     */
    public final static V3BleLostModel_ __INSTANCE = new V3BleLostModel_();

    /**
     * Arguments are ordinal, property id, type and name, and the added true and name mark the id
     * property. Ordinals 0 to 4 match positions in __ALL_PROPERTIES, and ids are one higher.
     */
    public final static io.objectbox.Property<V3BleLostModel> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static io.objectbox.Property<V3BleLostModel> mac = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "mac");
    public final static io.objectbox.Property<V3BleLostModel> name = new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "name");
    public final static io.objectbox.Property<V3BleLostModel> user = new io.objectbox.Property<>(__INSTANCE, 3, 4, String.class, "user");
    /**
     * connec is declared as boolean, while V3BleLostModelCursor writes it as the number 1 or 0.
     */
    public final static io.objectbox.Property<V3BleLostModel> connec = new io.objectbox.Property<>(__INSTANCE, 4, 5, boolean.class, "connec");

    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<V3BleLostModel>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            mac,
            name,
            user,
            connec
    };
    public final static io.objectbox.Property<V3BleLostModel> __ID_PROPERTY = id;

    @Override
    public Class<V3BleLostModel> getEntityClass() {
        return __ENTITY_CLASS;
    }

    /**
     * Repeats __ENTITY_NAME, as getEntityId below repeats the 5 of __ENTITY_ID, so both literals
     * must change with the constants.
     */
    @Override
    public String getEntityName() {
        return "V3BleLostModel";
    }

    @Override
    public int getEntityId() {
        return 5;
    }

    @Override
    public io.objectbox.Property<V3BleLostModel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<V3BleLostModel> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<V3BleLostModel> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<V3BleLostModel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return "V3BleLostModel";
    }

    static final class V3BleLostModelIdGetter implements IdGetter<V3BleLostModel> {
        @Override
        public long getId(V3BleLostModel object) {
            return object.id;
        }
    }

}
