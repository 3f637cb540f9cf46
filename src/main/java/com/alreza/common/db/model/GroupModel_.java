/*
 * Describes the GroupModel entity to ObjectBox: entity id 10, its names, the ordered table of
 * thirteen properties, the id property, an id reader and the cursor factory. The store queries all
 * of this through the EntityInfo methods. GroupModelCursor reads its property ids straight from
 * the static Property fields.
 */
package com.alreza.common.db.model;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class GroupModel_ implements EntityInfo<GroupModel> {

    /**
     * Must stay equal to the literal 10 returned by getEntityId.
     */
    public static final int __ENTITY_ID = 10;

    public static final CursorFactory<GroupModel> __CURSOR_FACTORY = new GroupModelCursor.GroupModelCursorFactory();

    static final GroupModelIdGetter __ID_GETTER = new GroupModelIdGetter();

    /**
     * Created before the Property fields because each of them takes __INSTANCE as its owner;
     * declared after them, they would get null during class initialization.
     */
    public final static GroupModel_ __INSTANCE = new GroupModel_();

    /**
     * Arguments are owner, ordinal, property id, Java type and name, plus an id flag and database
     * name for the id property. Ordinals count from 0 and ids from 1, so Creator is ordinal 4 with
     * id 5.
     */
    public static final io.objectbox.Property<GroupModel> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id",true,"id");
    public static final io.objectbox.Property<GroupModel> GID = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "GID");
    public static final io.objectbox.Property<GroupModel> GName = new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "GName");
    public static final io.objectbox.Property<GroupModel> EGID = new io.objectbox.Property<>(__INSTANCE, 3, 4, String.class, "EGID");
    public static final io.objectbox.Property<GroupModel> Creator = new io.objectbox.Property<>(__INSTANCE, 4, 5, String.class, "Creator");
    public static final io.objectbox.Property<GroupModel> Auth = new io.objectbox.Property<>(__INSTANCE, 5, 6, int.class, "Auth");
    public static final io.objectbox.Property<GroupModel> Top = new io.objectbox.Property<>(__INSTANCE, 6, 7, int.class, "Top");
    public static final io.objectbox.Property<GroupModel> Dis = new io.objectbox.Property<>(__INSTANCE, 7, 8, int.class, "Dis");
    public static final io.objectbox.Property<GroupModel> Start = new io.objectbox.Property<>(__INSTANCE, 8, 9, String.class, "Start");
    public static final io.objectbox.Property<GroupModel> End = new io.objectbox.Property<>(__INSTANCE, 9, 10, String.class, "End");
    public static final io.objectbox.Property<GroupModel> TNum = new io.objectbox.Property<>(__INSTANCE, 10, 11, int.class, "TNum");
    public static final io.objectbox.Property<GroupModel> SBit = new io.objectbox.Property<>(__INSTANCE, 11, 12, int.class, "SBit");
    public static final io.objectbox.Property<GroupModel> user = new io.objectbox.Property<>(__INSTANCE, 12, 13, String.class, "user");


    /**
     * Kept in ordinal order, from id at 0 to user at 12.
     */
    @SuppressWarnings("unchecked")
    public static final io.objectbox.Property<GroupModel>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            GID,
            GName,
            EGID,
            Creator,
            Auth,
            Top,
            Dis,
            Start,
            End,
            TNum,
            SBit,
            user
    };

    public static final io.objectbox.Property<GroupModel> __ID_PROPERTY = id;

    @Override
    public Class<GroupModel> getEntityClass() {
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
    public io.objectbox.Property<GroupModel>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<GroupModel> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<GroupModel> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<GroupModel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return 10;
    }

    /**
     * Reads the public id field, which is 0 until the first put stores the assigned id.
     */
    static final class GroupModelIdGetter implements IdGetter<GroupModel> {
        @Override
        public long getId(GroupModel object) {
            return object.id;
        }
    }

    /**
     * Entity name and database name are the same string, so getEntityName and getDbName return
     * equal values.
     */
    public static final String __ENTITY_NAME = "GroupModel";

    public static final Class<GroupModel> __ENTITY_CLASS = GroupModel.class;

    public static final String __DB_NAME = "GroupModel";
}
