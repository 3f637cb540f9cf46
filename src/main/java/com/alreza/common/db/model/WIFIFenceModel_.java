package com.alreza.common.db.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox model description for WIFIFenceModel, as ObjectBox's generator writes it: the entity id, the property
 * ids that WIFIFenceModelCursor writes with, the cursor factory and the id getter.
 */
public final class WIFIFenceModel_ implements EntityInfo<WIFIFenceModel> {
    public static final Class<WIFIFenceModel> __ENTITY_CLASS = WIFIFenceModel.class;
    public static final String __DB_NAME = "WIFIFenceModel";
    public static final String __ENTITY_NAME = "WIFIFenceModel";
    public static final int __ENTITY_ID = 9;
    public static final CursorFactory<WIFIFenceModel> __CURSOR_FACTORY = new WIFIFenceModelCursor.Factory();
    static final WIFIFenceModelIdGetter __ID_GETTER = new WIFIFenceModelIdGetter();

    // Stays above the properties, which are built with it.
    public final static WIFIFenceModel_ __INSTANCE = new WIFIFenceModel_();

    public final static Property<WIFIFenceModel> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<WIFIFenceModel> _id = new Property<>(__INSTANCE, 1, 2, String.class, "_id");
    public final static Property<WIFIFenceModel> user = new Property<>(__INSTANCE, 2, 3, String.class, "user");
    public final static Property<WIFIFenceModel> Name = new Property<>(__INSTANCE, 3, 4, String.class, "Name");
    public final static Property<WIFIFenceModel> GID = new Property<>(__INSTANCE, 4, 5, String.class, "GID");
    public final static Property<WIFIFenceModel> Mac = new Property<>(__INSTANCE, 5, 6, String.class, "Mac");
    public final static Property<WIFIFenceModel> Wifi = new Property<>(__INSTANCE, 6, 7, String.class, "Wifi");
    public final static Property<WIFIFenceModel> Itvl = new Property<>(__INSTANCE, 7, 8, String.class, "Itvl");
    public final static Property<WIFIFenceModel> Ding = new Property<>(__INSTANCE, 8, 9, int.class, "Ding");

    @SuppressWarnings("unchecked")
    public final static Property<WIFIFenceModel>[] __ALL_PROPERTIES = new Property[]{id, _id, user, Name, GID, Mac, Wifi, Itvl, Ding};
    public final static Property<WIFIFenceModel> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<WIFIFenceModel> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<WIFIFenceModel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<WIFIFenceModel> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<WIFIFenceModel> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<WIFIFenceModel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static final class WIFIFenceModelIdGetter implements IdGetter<WIFIFenceModel> {
        @Override
        public long getId(WIFIFenceModel object) {
            return object.id;
        }
    }
}
