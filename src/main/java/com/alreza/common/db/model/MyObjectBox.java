package com.alreza.common.db.model;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.EntityInfo;
import io.objectbox.ModelBuilder;
import io.objectbox.Property;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/**
 * The store's model, as ObjectBox's generated MyObjectBox gives it: every entity of the app's one store, with the
 * entity and property ids that its {@code _} class declares.
 */
public final class MyObjectBox {
    private static final EntityInfo<?>[] ENTITIES = {
            RecentMsgModel_.__INSTANCE,
            V3ChatMsg_.__INSTANCE,
            V3FriendMsg_.__INSTANCE,
            GroupModel_.__INSTANCE,
            MemberModel_.__INSTANCE,
    };

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        for (EntityInfo<?> entity : ENTITIES) {
            builder.entity(entity);
        }
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        int lastEntityId = 0;
        for (EntityInfo<?> entity : ENTITIES) {
            ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity(entity.getEntityName());
            entityBuilder.id(entity.getEntityId(), uid(entity.getEntityId(), 0));
            entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
            int lastPropertyId = 0;
            for (Property<?> property : entity.getAllProperties()) {
                entityBuilder.property(property.dbName, propertyType(property.type))
                        .id(property.id, uid(entity.getEntityId(), property.id))
                        .flags(property.isId ? PropertyFlags.ID : 0);
                lastPropertyId = Math.max(lastPropertyId, property.id);
            }
            entityBuilder.lastPropertyId(lastPropertyId, uid(entity.getEntityId(), lastPropertyId));
            entityBuilder.entityDone();
            lastEntityId = Math.max(lastEntityId, entity.getEntityId());
        }
        modelBuilder.lastEntityId(lastEntityId, uid(lastEntityId, 0));
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);
        return modelBuilder.build();
    }

    /** A fixed uid for each entity (property 0) and each of its properties. */
    private static long uid(int entityId, int propertyId) {
        return 0x3a11_0000_0000L + entityId * 1000L + propertyId;
    }

    private static int propertyType(Class<?> type) {
        if (type == boolean.class || type == Boolean.class) return PropertyType.Bool;
        if (type == int.class || type == Integer.class) return PropertyType.Int;
        if (type == long.class || type == Long.class) return PropertyType.Long;
        if (type == float.class || type == Float.class) return PropertyType.Float;
        if (type == double.class || type == Double.class) return PropertyType.Double;
        if (type == byte[].class) return PropertyType.ByteVector;
        return PropertyType.String;
    }
}
