/*
 * Describes the MemberModel entity to ObjectBox: its names, its entity id, one Property per field,
 * which property is the id, how to read the id and how to build a cursor. Each EntityInfo getter
 * just returns a static field that is set while the class loads. Java initializes those fields in
 * the order they are written, and the code relies on that order. MemberModelCursor reads the same
 * Property ids and the same id getter when it writes objects.
 */
package com.alreza.common.db.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class MemberModel_ implements EntityInfo<MemberModel> {

    /**
     * The database name and the entity name are the same string, but getDbName and getEntityName
     * return them separately.
     */
    public static final String __DB_NAME = "MemberModel";

    /**
     * The fixed entity id returned by getEntityId. It differs from the 1 used by RecentMsgModel_.
     */
    public static final int __ENTITY_ID = 11;

    public static final String __ENTITY_NAME = "MemberModel";

    public static final Class<MemberModel> __ENTITY_CLASS = MemberModel.class;

    /**
     * Creating the nested factory here does not load MemberModelCursor itself; only the factory's
     * createCursor builds one.
     */
    public static final CursorFactory<MemberModel> __CURSOR_FACTORY = new MemberModelCursor.MemberModelCursorFactory();

    /**
     * Package-private and shared. MemberModelCursor keeps a static reference to this same object
     * for its getId.
     */
    static final MemberModelIdGetter __ID_GETTER = new MemberModelIdGetter();

    /**
     * This must stay above the Property fields. They pass __INSTANCE during class initialization,
     * and a field declared later would still be null at that point.
     */
    public static final MemberModel_ __INSTANCE = new MemberModel_();

    /**
     * The second and third arguments move together for every property: the second equals the
     * property's index in __ALL_PROPERTIES (0 to 40) and the third is one higher, as with Lat at
     * 10 and 11. Only id passes the extra true, which marks it as the id property.
     */
    public static final Property<MemberModel> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<MemberModel> gid = new Property<>(__INSTANCE, 1, 2, String.class, "gid");
    public static final Property<MemberModel> GName = new Property<>(__INSTANCE, 2, 3, String.class, "GName");
    public static final Property<MemberModel> UID = new Property<>(__INSTANCE, 3, 4, String.class, "UID");
    public static final Property<MemberModel> Remark = new Property<>(__INSTANCE, 4, 5, String.class, "Remark");
    public static final Property<MemberModel> Name = new Property<>(__INSTANCE, 5, 6, String.class, "Name");
    public static final Property<MemberModel> ImgID = new Property<>(__INSTANCE, 6, 7, String.class, "ImgID");
    public static final Property<MemberModel> SIM = new Property<>(__INSTANCE, 7, 8, String.class, "SIM");
    public static final Property<MemberModel> Tag = new Property<>(__INSTANCE, 8, 9, String.class, "Tag");
    /**
     * Lon and Lat are the only double properties. MemberModelCursor sends them in the double slot
     * of its two collect313311 calls.
     */
    public static final Property<MemberModel> Lon = new Property<>(__INSTANCE, 9, 10, double.class, "Lon");
    public static final Property<MemberModel> Lat = new Property<>(__INSTANCE, 10, 11, double.class, "Lat");
    /**
     * Radius is the first of the 16 int properties. MemberModelCursor.put writes all of them as
     * plain numbers, with no null check.
     */
    public static final Property<MemberModel> Radius = new Property<>(__INSTANCE, 11, 12, int.class, "Radius");
    public static final Property<MemberModel> UT = new Property<>(__INSTANCE, 12, 13, String.class, "UT");
    public static final Property<MemberModel> Pro = new Property<>(__INSTANCE, 13, 14, String.class, "Pro");
    public static final Property<MemberModel> City = new Property<>(__INSTANCE, 14, 15, String.class, "City");
    public static final Property<MemberModel> Dist = new Property<>(__INSTANCE, 15, 16, String.class, "Dist");
    public static final Property<MemberModel> Str = new Property<>(__INSTANCE, 16, 17, String.class, "Str");
    public static final Property<MemberModel> B = new Property<>(__INSTANCE, 17, 18, int.class, "B");
    public static final Property<MemberModel> DType = new Property<>(__INSTANCE, 18, 19, int.class, "DType");
    public static final Property<MemberModel> WID = new Property<>(__INSTANCE, 19, 20, String.class, "WID");
    public static final Property<MemberModel> Step = new Property<>(__INSTANCE, 20, 21, int.class, "Step");
    public static final Property<MemberModel> Auth = new Property<>(__INSTANCE, 21, 22, int.class, "Auth");
    public static final Property<MemberModel> UnLoc = new Property<>(__INSTANCE, 22, 23, int.class, "UnLoc");
    public static final Property<MemberModel> Desc = new Property<>(__INSTANCE, 23, 24, String.class, "Desc");
    public static final Property<MemberModel> Mode = new Property<>(__INSTANCE, 24, 25, int.class, "Mode");
    public static final Property<MemberModel> Rel = new Property<>(__INSTANCE, 25, 26, int.class, "Rel");
    public static final Property<MemberModel> IMEI = new Property<>(__INSTANCE, 26, 27, String.class, "IMEI");
    public static final Property<MemberModel> FL = new Property<>(__INSTANCE, 27, 28, int.class, "FL");
    public static final Property<MemberModel> CY = new Property<>(__INSTANCE, 28, 29, String.class, "CY");
    public static final Property<MemberModel> FAddr = new Property<>(__INSTANCE, 29, 30, String.class, "FAddr");
    public static final Property<MemberModel> D = new Property<>(__INSTANCE, 30, 31, int.class, "D");
    public static final Property<MemberModel> VIP = new Property<>(__INSTANCE, 31, 32, int.class, "VIP");
    public static final Property<MemberModel> VT = new Property<>(__INSTANCE, 32, 33, int.class, "VT");
    public static final Property<MemberModel> user = new Property<>(__INSTANCE, 33, 34, String.class, "user");
    public static final Property<MemberModel> TNum = new Property<>(__INSTANCE, 34, 35, int.class, "TNum");
    public static final Property<MemberModel> SBit = new Property<>(__INSTANCE, 35, 36, int.class, "SBit");
    public static final Property<MemberModel> PPush = new Property<>(__INSTANCE, 36, 37, int.class, "PPush");
    public static final Property<MemberModel> H5Url = new Property<>(__INSTANCE, 37, 38, String.class, "H5Url");
    public static final Property<MemberModel> RH5Url = new Property<>(__INSTANCE, 38, 39, String.class, "RH5Url");
    public static final Property<MemberModel> MID = new Property<>(__INSTANCE, 39, 40, String.class, "MID");
    public static final Property<MemberModel> DCT = new Property<>(__INSTANCE, 40, 41, int.class, "DCT");

    /**
     * Filled in the static block below, which runs after every Property field above exists.
     */
    public static final Property<MemberModel>[] __ALL_PROPERTIES;

    public static final Property<MemberModel> __ID_PROPERTY;

    static {
        // 41 entries, one for each Property field, in the same order as their second constructor
        // argument, with id first.
        __ALL_PROPERTIES = new Property[]{
                id, gid, GName, UID, Remark, Name, ImgID, SIM, Tag, Lon,
                Lat, Radius, UT, Pro, City, Dist, Str, B, DType, WID,
                Step, Auth, UnLoc, Desc, Mode, Rel, IMEI, FL, CY, FAddr,
                D, VIP, VT, user, TNum, SBit, PPush, H5Url, RH5Url, MID,
                DCT
        };
        // The same object as id, so getIdProperty() and getAllProperties()[0] return one instance.
        __ID_PROPERTY = id;
    }

    @Override
    public Class<MemberModel> getEntityClass() {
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
    public Property<MemberModel>[] getAllProperties() {
        // Returns the shared static array itself on every call, not a new array.
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<MemberModel> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<MemberModel> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<MemberModel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Reads the public id field directly. MemberModelCursor.put is what writes the assigned id
     * back into that field.
     */
    static final class MemberModelIdGetter implements IdGetter<MemberModel> {
        @Override
        public long getId(MemberModel entity) {
            return entity.id;
        }
    }
}
