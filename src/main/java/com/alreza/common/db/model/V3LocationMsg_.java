/*
 * Describes the V3LocationMsg entity to ObjectBox: its entity id and names, one Property object
 * per stored field, the id property, the cursor factory and the id reader. The cursor takes its
 * property ids from these constants, and the library reads the same data through the EntityInfo
 * methods, so both agree on how fields map to stored values. The static fields refer to one
 * another and rely on Java initializing static fields from top to bottom.
 */
package com.alreza.common.db.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class V3LocationMsg_ implements EntityInfo<V3LocationMsg> {
    public static final String __DB_NAME = "V3LocationMsg";
    /**
     * Entity id in the store's model; getEntityId returns the same value 8 as a literal, so
     * changing one means changing both.
     */
    public static final int __ENTITY_ID = 8;
    public static final String __ENTITY_NAME = "V3LocationMsg";
    public static final Class<V3LocationMsg> __ENTITY_CLASS = V3LocationMsg.class;
    /**
     * Factory that wraps native cursor handles in V3LocationMsgCursor objects; getCursorFactory
     * returns it.
     */
    public static final CursorFactory<V3LocationMsg> __CURSOR_FACTORY = new V3LocationMsgCursor.Factory();
    static final V3LocationMsgIdGetter __ID_GETTER = new V3LocationMsgIdGetter();
    /**
     * Must stay above the Property fields: static fields initialize in source order, and each
     * Property below is built with __INSTANCE, which would still be null if this line came later.
     */
    public final static V3LocationMsg_ __INSTANCE = new V3LocationMsg_();
    /**
     * Arguments are the entity info, the position, the property id, the Java type and the name;
     * the trailing true and name mark this one as the id property.
     */
    public static final Property<V3LocationMsg> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<V3LocationMsg> myId = new Property<>(__INSTANCE, 1, 2, String.class, "myId");
    public static final Property<V3LocationMsg> GID = new Property<>(__INSTANCE, 2, 3, String.class, "GID");
    /**
     * Position 3 but property id 34: the position follows the place in __ALL_PROPERTIES, while the
     * id is what the cursor tags the stored value with, so the two need not match.
     */
    public static final Property<V3LocationMsg> GName = new Property<>(__INSTANCE, 3, 34, String.class, "GName");
    public static final Property<V3LocationMsg> UID = new Property<>(__INSTANCE, 4, 4, String.class, "UID");
    public static final Property<V3LocationMsg> Content = new Property<>(__INSTANCE, 5, 5, String.class, "Content");
    public static final Property<V3LocationMsg> Action = new Property<>(__INSTANCE, 6, 6, int.class, "Action");
    public static final Property<V3LocationMsg> Time = new Property<>(__INSTANCE, 7, 7, String.class, "Time");
    public static final Property<V3LocationMsg> Lon = new Property<>(__INSTANCE, 8, 8, double.class, "Lon");
    public static final Property<V3LocationMsg> Lat = new Property<>(__INSTANCE, 9, 9, double.class, "Lat");
    public static final Property<V3LocationMsg> Radius = new Property<>(__INSTANCE, 10, 10, float.class, "Radius");
    public static final Property<V3LocationMsg> Pro = new Property<>(__INSTANCE, 11, 11, String.class, "Pro");
    public static final Property<V3LocationMsg> City = new Property<>(__INSTANCE, 12, 12, String.class, "City");
    public static final Property<V3LocationMsg> Dist = new Property<>(__INSTANCE, 13, 13, String.class, "Dist");
    public static final Property<V3LocationMsg> Addr = new Property<>(__INSTANCE, 14, 14, String.class, "Addr");
    public static final Property<V3LocationMsg> Str = new Property<>(__INSTANCE, 15, 15, String.class, "Str");
    public static final Property<V3LocationMsg> cityCode = new Property<>(__INSTANCE, 16, 16, String.class, "cityCode");
    public static final Property<V3LocationMsg> districtCode = new Property<>(__INSTANCE, 17, 17, String.class, "districtCode");
    public static final Property<V3LocationMsg> bindId = new Property<>(__INSTANCE, 18, 18, String.class, "bindId");
    public static final Property<V3LocationMsg> read = new Property<>(__INSTANCE, 19, 19, boolean.class, "read");
    public static final Property<V3LocationMsg> BLon = new Property<>(__INSTANCE, 20, 20, double.class, "BLon");
    public static final Property<V3LocationMsg> BLat = new Property<>(__INSTANCE, 21, 21, double.class, "BLat");
    public static final Property<V3LocationMsg> BRadius = new Property<>(__INSTANCE, 22, 22, float.class, "BRadius");
    public static final Property<V3LocationMsg> BName = new Property<>(__INSTANCE, 23, 23, String.class, "BName");
    public static final Property<V3LocationMsg> Oper = new Property<>(__INSTANCE, 24, 24, int.class, "Oper");
    public static final Property<V3LocationMsg> AreaName = new Property<>(__INSTANCE, 25, 25, String.class, "AreaName");
    public static final Property<V3LocationMsg> AreaID = new Property<>(__INSTANCE, 26, 26, String.class, "AreaID");
    public static final Property<V3LocationMsg> Name = new Property<>(__INSTANCE, 27, 27, String.class, "Name");
    public static final Property<V3LocationMsg> ImgID = new Property<>(__INSTANCE, 28, 28, String.class, "ImgID");
    public static final Property<V3LocationMsg> isEmpty = new Property<>(__INSTANCE, 29, 29, boolean.class, "isEmpty");
    public static final Property<V3LocationMsg> User = new Property<>(__INSTANCE, 30, 30, String.class, "User");
    public static final Property<V3LocationMsg> Img = new Property<>(__INSTANCE, 31, 31, String.class, "Img");
    public static final Property<V3LocationMsg> WfName = new Property<>(__INSTANCE, 32, 32, String.class, "WfName");
    public static final Property<V3LocationMsg> RH5Url = new Property<>(__INSTANCE, 33, 33, String.class, "RH5Url");
    /**
     * Position 34 matches its last place in __ALL_PROPERTIES; its id, 35, follows GName's 34.
     */
    public static final Property<V3LocationMsg> WD = new Property<>(__INSTANCE, 34, 35, String.class, "WD");

    @Override
    public Class<V3LocationMsg> getEntityClass() {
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
    public Property<V3LocationMsg>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<V3LocationMsg> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<V3LocationMsg> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<V3LocationMsg> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public int getEntityId() {
        return 8;
    }

    /**
     * Declared after every Property field so each entry is already set when the array is built;
     * entries follow positions 0 to 34, with id first.
     */
    public final static Property<V3LocationMsg>[] __ALL_PROPERTIES = new Property[] {
            id,
            myId,
            GID,
            GName,
            UID,
            Content,
            Action,
            Time,
            Lon,
            Lat,
            Radius,
            Pro,
            City,
            Dist,
            Addr,
            Str,
            cityCode,
            districtCode,
            bindId,
            read,
            BLon,
            BLat,
            BRadius,
            BName,
            Oper,
            AreaName,
            AreaID,
            Name,
            ImgID,
            isEmpty,
            User,
            Img,
            WfName,
            RH5Url,
            WD
    };

    /**
     * Placed after id for the same initialization-order reason; getIdProperty returns it.
     */
    public final static Property<V3LocationMsg> __ID_PROPERTY = id;

    /**
     * Reads the public id field directly; getIdGetter returns an instance of it, and the cursor's
     * getId delegates to it.
     */
    static final class V3LocationMsgIdGetter implements IdGetter<V3LocationMsg> {
        @Override
        public long getId(V3LocationMsg object) {
            return object.id;
        }
    }
}
