/*
 * Writes V3LocationMsg objects into an ObjectBox store: put sends the entity's values to the
 * native cursor in a fixed chain of collect calls, and the last call returns the stored key, which
 * is assigned to entity.id. The __ID_ constants cache each property's id from V3LocationMsg_, so
 * every value is tagged with the id the entity metadata declares. The nested Factory builds
 * instances of this cursor around a transaction and a native cursor handle.
 */
package com.alreza.common.db.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class V3LocationMsgCursor extends Cursor<V3LocationMsg> {
    /**
     * Shared id reader from V3LocationMsg_; getId delegates to it, so it returns the entity's
     * public id field.
     */
    private final static V3LocationMsg_.V3LocationMsgIdGetter ID_GETTER = V3LocationMsg_.__ID_GETTER;

    /**
     * These are property ids, not positions: GName's id is 34 and WD's is 35 although they sit at
     * places 3 and 34 in the property list, so each value must be tagged with these constants
     * rather than by field order.
     */
    private final static int __ID_MY_ID = V3LocationMsg_.myId.id;
    private final static int __ID_GID = V3LocationMsg_.GID.id;
    private final static int __ID_GName = V3LocationMsg_.GName.id;
    private final static int __ID_UID = V3LocationMsg_.UID.id;
    private final static int __ID_Content = V3LocationMsg_.Content.id;
    private final static int __ID_Action = V3LocationMsg_.Action.id;
    private final static int __ID_Time = V3LocationMsg_.Time.id;
    private final static int __ID_Lon = V3LocationMsg_.Lon.id;
    private final static int __ID_Lat = V3LocationMsg_.Lat.id;
    private final static int __ID_Radius = V3LocationMsg_.Radius.id;
    private final static int __ID_Pro = V3LocationMsg_.Pro.id;
    private final static int __ID_City = V3LocationMsg_.City.id;
    private final static int __ID_Dist = V3LocationMsg_.Dist.id;
    private final static int __ID_Addr = V3LocationMsg_.Addr.id;
    private final static int __ID_Str = V3LocationMsg_.Str.id;
    private final static int __ID_cityCode = V3LocationMsg_.cityCode.id;
    private final static int __ID_districtCode = V3LocationMsg_.districtCode.id;
    private final static int __ID_bindId = V3LocationMsg_.bindId.id;
    private final static int __ID_read = V3LocationMsg_.read.id;
    private final static int __ID_BLon = V3LocationMsg_.BLon.id;
    private final static int __ID_BLat = V3LocationMsg_.BLat.id;
    private final static int __ID_BRadius = V3LocationMsg_.BRadius.id;
    private final static int __ID_BName = V3LocationMsg_.BName.id;
    private final static int __ID_Oper = V3LocationMsg_.Oper.id;
    private final static int __ID_AreaName = V3LocationMsg_.AreaName.id;
    private final static int __ID_AreaID = V3LocationMsg_.AreaID.id;
    private final static int __ID_Name = V3LocationMsg_.Name.id;
    private final static int __ID_ImgID = V3LocationMsg_.ImgID.id;
    private final static int __ID_isEmpty = V3LocationMsg_.isEmpty.id;
    private final static int __ID_User = V3LocationMsg_.User.id;
    private final static int __ID_Img = V3LocationMsg_.Img.id;
    private final static int __ID_WfName = V3LocationMsg_.WfName.id;
    private final static int __ID_RH5Url = V3LocationMsg_.RH5Url.id;
    private final static int __ID_WD = V3LocationMsg_.WD.id;

    /**
     * The base class receives V3LocationMsg_'s metadata instance along with the caller's
     * transaction and native cursor handle.
     */
    public V3LocationMsgCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, V3LocationMsg_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(V3LocationMsg entity) {
        return ID_GETTER.getId(entity);
    }

    // Writes the properties in batches; a property id of 0 marks an absent (null) value.
    @Override
    public long put(V3LocationMsg entity) {
        // The first batch passes flag 1, which opens the put; the middle batches pass 0, and only
        // the final collect313311 call passes 2 with the real key, so the calls must keep this
        // order with that one last.
        String myId = entity.myId;
        int __id1 = myId != null ? __ID_MY_ID : 0;
        String GID = entity.GID;
        int __id2 = GID != null ? __ID_GID : 0;
        // GName is private, so it is read through its getter; WD further down is read the same
        // way.
        String GName = entity.getGName();
        int __id3 = GName != null ? __ID_GName : 0;
        String UID = entity.UID;
        int __id4 = UID != null ? __ID_UID : 0;
        collect400000(cursor, 0L, 1, __id1, myId, __id2, GID, __id3, GName, __id4, UID);

        String Content = entity.Content;
        int __id5 = Content != null ? __ID_Content : 0;
        String Time = entity.Time;
        int __id6 = Time != null ? __ID_Time : 0;
        String Pro = entity.Pro;
        int __id7 = Pro != null ? __ID_Pro : 0;
        String City = entity.City;
        int __id8 = City != null ? __ID_City : 0;
        collect400000(cursor, 0L, 0, __id5, Content, __id6, Time, __id7, Pro, __id8, City);

        String Dist = entity.Dist;
        int __id9 = Dist != null ? __ID_Dist : 0;
        String Addr = entity.Addr;
        int __id10 = Addr != null ? __ID_Addr : 0;
        String Str = entity.Str;
        int __id11 = Str != null ? __ID_Str : 0;
        String cityCode = entity.cityCode;
        int __id12 = cityCode != null ? __ID_cityCode : 0;
        collect400000(cursor, 0L, 0, __id9, Dist, __id10, Addr, __id11, Str, __id12, cityCode);

        String districtCode = entity.districtCode;
        int __id13 = districtCode != null ? __ID_districtCode : 0;
        String bindId = entity.bindId;
        int __id14 = bindId != null ? __ID_bindId : 0;
        String BName = entity.BName;
        int __id15 = BName != null ? __ID_BName : 0;
        String AreaName = entity.AreaName;
        int __id16 = AreaName != null ? __ID_AreaName : 0;
        collect400000(cursor, 0L, 0, __id13, districtCode, __id14, bindId, __id15, BName, __id16, AreaName);

        String AreaID = entity.AreaID;
        int __id17 = AreaID != null ? __ID_AreaID : 0;
        // Name is taken from the field, not from getName(), so stored names keep any line breaks.
        String Name = entity.Name;
        int __id18 = Name != null ? __ID_Name : 0;
        String ImgID = entity.ImgID;
        int __id19 = ImgID != null ? __ID_ImgID : 0;
        String User = entity.User;
        int __id20 = User != null ? __ID_User : 0;
        collect400000(cursor, 0L, 0, __id17, AreaID, __id18, Name, __id19, ImgID, __id20, User);

        String Img = entity.Img;
        int __id21 = Img != null ? __ID_Img : 0;
        String WfName = entity.WfName;
        int __id22 = WfName != null ? __ID_WfName : 0;
        String RH5Url = entity.RH5Url;
        int __id23 = RH5Url != null ? __ID_RH5Url : 0;
        String WD = entity.getWD();
        int __id24 = WD != null ? __ID_WD : 0;
        collect400000(cursor, 0L, 0, __id21, Img, __id22, WfName, __id23, RH5Url, __id24, WD);

        // Numeric fields are written every time, even when zero, since they cannot be null: two
        // ints, three float slots with the third unused (id 0), and three of the four doubles.
        collect002033(cursor, 0L, 0,
                __ID_Action, entity.Action,
                __ID_Oper, entity.Oper,
                __ID_Radius, entity.Radius,
                __ID_BRadius, entity.BRadius,
                0, 0.0F,
                __ID_Lon, entity.Lon,
                __ID_Lat, entity.Lat,
                __ID_BLon, entity.BLon);

        // Closing call with flag 2 and the current key: BLat fills the double slot the previous
        // batch had no room for, and read and isEmpty are stored as 1 or 0. A key of 0 makes the
        // store assign a new one; the returned key is assigned to entity.id in the same
        // expression, so the caller's object holds its key after put.
        return entity.id = collect313311(cursor, entity.id, 2,
                0, null, 0, null, 0, null, 0, null,
                __ID_read, entity.read ? 1L : 0L,
                __ID_isEmpty, entity.isEmpty ? 1L : 0L,
                0, 0L,
                0, 0, 0, 0, 0, 0,
                0, 0.0F,
                __ID_BLat, entity.BLat);
    }

    /**
     * Exposed as V3LocationMsg_.__CURSOR_FACTORY; wraps each transaction and native cursor handle
     * it is given in a new V3LocationMsgCursor.
     */
    static final class Factory implements CursorFactory<V3LocationMsg> {
        @Override
        public Cursor<V3LocationMsg> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new V3LocationMsgCursor(tx, cursor, boxStore);
        }
    }
}
