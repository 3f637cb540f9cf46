/*
 * Writes MemberModel objects into an ObjectBox store. The nested factory, exposed through
 * MemberModel_, builds a cursor from a transaction and a native cursor handle. put reads every
 * public field of the entity and sends the fields to the native cursor in eight ordered batches
 * grouped by value type. It pairs each value with a property id cached from MemberModel_ in the
 * static fields. The last batch returns the id the store kept, which put writes back into the
 * entity, and getId reads the id through the id getter that MemberModel_ shares.
 */
package com.alreza.common.db.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class MemberModelCursor extends Cursor<MemberModel> {
    /**
     * The same object that MemberModel_ returns from getIdGetter, so both read the one entity.id
     * field.
     */
    private static final MemberModel_.MemberModelIdGetter idGetter = MemberModel_.__ID_GETTER;

    /**
     * Read once from MemberModel_ when this class loads. put pairs each of these with its own
     * field, so a swapped pair would store a value under another property.
     */
    private static final int gidPropId = MemberModel_.gid.id;
    private static final int gNamePropId = MemberModel_.GName.id;
    private static final int uidPropId = MemberModel_.UID.id;
    private static final int remarkPropId = MemberModel_.Remark.id;
    private static final int namePropId = MemberModel_.Name.id;
    private static final int imgIdPropId = MemberModel_.ImgID.id;
    private static final int simPropId = MemberModel_.SIM.id;
    private static final int tagPropId = MemberModel_.Tag.id;
    private static final int lonPropId = MemberModel_.Lon.id;
    private static final int latPropId = MemberModel_.Lat.id;
    private static final int radiusPropId = MemberModel_.Radius.id;
    private static final int utPropId = MemberModel_.UT.id;
    private static final int proPropId = MemberModel_.Pro.id;
    private static final int cityPropId = MemberModel_.City.id;
    private static final int distPropId = MemberModel_.Dist.id;
    private static final int strPropId = MemberModel_.Str.id;
    private static final int bPropId = MemberModel_.B.id;
    private static final int dTypePropId = MemberModel_.DType.id;
    private static final int widPropId = MemberModel_.WID.id;
    private static final int stepPropId = MemberModel_.Step.id;
    private static final int authPropId = MemberModel_.Auth.id;
    private static final int unLocPropId = MemberModel_.UnLoc.id;
    private static final int descPropId = MemberModel_.Desc.id;
    private static final int modePropId = MemberModel_.Mode.id;
    private static final int relPropId = MemberModel_.Rel.id;
    private static final int imeiPropId = MemberModel_.IMEI.id;
    private static final int flPropId = MemberModel_.FL.id;
    private static final int cyPropId = MemberModel_.CY.id;
    private static final int fAddrPropId = MemberModel_.FAddr.id;
    private static final int dPropId = MemberModel_.D.id;
    private static final int vipPropId = MemberModel_.VIP.id;
    private static final int vtPropId = MemberModel_.VT.id;
    private static final int userPropId = MemberModel_.user.id;
    private static final int tNumPropId = MemberModel_.TNum.id;
    private static final int sBitPropId = MemberModel_.SBit.id;
    private static final int pPushPropId = MemberModel_.PPush.id;
    private static final int h5UrlPropId = MemberModel_.H5Url.id;
    private static final int rh5UrlPropId = MemberModel_.RH5Url.id;
    private static final int midPropId = MemberModel_.MID.id;
    private static final int dctPropId = MemberModel_.DCT.id;

    /**
     * Passing MemberModel_.__INSTANCE ties the base cursor to this entity's metadata. tx and
     * cursor come from the factory below.
     */
    public MemberModelCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, MemberModel_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(MemberModel entity) {
        return idGetter.getId(entity);
    }

    @Override
    public final long put(MemberModel entity) {
        // Each of the 40 non-id properties goes out exactly once. The first six calls carry the 22
        // strings, and the last three carry the 16 ints and the two doubles.
        String gid = entity.gid;
        // A null string is sent under property id 0 instead of its own id, the same 0 used for
        // unused slots. For example, a null gid gives idgid 0, while a non-null GName gives
        // idgName gNamePropId.
        int idgid = gid != null ? gidPropId : 0;
        String gName = entity.GName;
        int idgName = gName != null ? gNamePropId : 0;
        String UID = entity.UID;
        int idUID = UID != null ? uidPropId : 0;
        String remark = entity.Remark;
        int idremark = remark != null ? remarkPropId : 0;

        // Only this first call passes 1 as the third argument, the middle calls pass 0 and the
        // final call passes 2. Adding or removing a batch must keep that pattern.
        collect400000(cursor, 0, 1,
                idgid, gid, idgName, gName, idUID, UID, idremark, remark);

        String name = entity.Name;
        int idname = name != null ? namePropId : 0;
        String imgID = entity.ImgID;
        int idimgID = imgID != null ? imgIdPropId : 0;
        String simCard = entity.SIM;
        int idsimCard = simCard != null ? simPropId : 0;
        String tag = entity.Tag;
        int idtag = tag != null ? tagPropId : 0;

        collect400000(cursor, 0, 0,
                idname, name, idimgID, imgID, idsimCard, simCard, idtag, tag);

        String uTimestamp = entity.UT;
        int iduTimestamp = uTimestamp != null ? utPropId : 0;
        String pro = entity.Pro;
        int idpro = pro != null ? proPropId : 0;
        String city = entity.City;
        int idcity = city != null ? cityPropId : 0;
        String dist = entity.Dist;
        int iddist = dist != null ? distPropId : 0;

        collect400000(cursor, 0, 0,
                iduTimestamp, uTimestamp, idpro, pro, idcity, city, iddist, dist);

        String str = entity.Str;
        int idstr = str != null ? strPropId : 0;
        String wID = entity.WID;
        int idwID = wID != null ? widPropId : 0;
        String desc = entity.Desc;
        int iddesc = desc != null ? descPropId : 0;
        String imei = entity.IMEI;
        int idimei = imei != null ? imeiPropId : 0;

        collect400000(cursor, 0, 0,
                idstr, str, idwID, wID, iddesc, desc, idimei, imei);

        String cY = entity.CY;
        int idcY = cY != null ? cyPropId : 0;
        String fAddr = entity.FAddr;
        int idfAddr = fAddr != null ? fAddrPropId : 0;
        String user = entity.user;
        int iduser = user != null ? userPropId : 0;
        String h5URL = entity.H5Url;
        int idh5URL = h5URL != null ? h5UrlPropId : 0;

        collect400000(cursor, 0, 0,
                idcY, cY, idfAddr, fAddr, iduser, user, idh5URL, h5URL);

        String rH5URL = entity.RH5Url;
        int idrH5URL = rH5URL != null ? rh5UrlPropId : 0;
        String MID = entity.MID;
        int idMID = MID != null ? midPropId : 0;

        // The first four pairs are string slots, with two of them left as 0/null. Radius, B,
        // DType, Step, Auth and UnLoc fill the six numeric slots, the float slot stays 0 and Lon
        // takes the double slot.
        collect313311(cursor, 0, 0, idrH5URL, rH5URL, idMID, MID, 0, null, 0, null,
                radiusPropId, entity.Radius, bPropId, entity.B, dTypePropId, entity.DType,
                stepPropId, entity.Step, authPropId, entity.Auth, unLocPropId, entity.UnLoc, 0, (float) 0, lonPropId, entity.Lon);

        // Same layout with every string slot empty, so this call carries only the next six ints
        // and Lat.
        collect313311(cursor, 0, 0, 0, null, 0, null, 0, null, 0, null,
                modePropId, entity.Mode, relPropId, entity.Rel, flPropId, entity.FL,
                dPropId, entity.D, vipPropId, entity.VIP, vtPropId, entity.VT, 0, (float) 0, latPropId, entity.Lat);

        // entity.id goes in as the key, and the value returned is the id the store actually used.
        // A new object with id 0 therefore comes back with its assigned id.
        long __assignedId = collect004000(cursor, entity.id, 2,
                tNumPropId, entity.TNum, sBitPropId, entity.SBit,
                pPushPropId, entity.PPush, dctPropId, entity.DCT);

        // Writing the id back lets a later put of the same object update the stored entry instead
        // of adding another.
        entity.id = __assignedId;

        return __assignedId;
    }

    /**
     * Held in MemberModel_.__CURSOR_FACTORY and returned by its getCursorFactory. This is how the
     * store gets a MemberModelCursor for a transaction and a native handle.
     */
    static final class MemberModelCursorFactory implements CursorFactory<MemberModel> {
        @Override
        public Cursor<MemberModel> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new MemberModelCursor(tx, cursor, boxStore);
        }
    }
}
