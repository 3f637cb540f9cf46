package com.alreza.common.db;

import com.alreza.common.base.BaseApplication;
import com.alreza.common.db.model.MyObjectBox;

import io.objectbox.Box;
import io.objectbox.BoxStore;

/**
 * The app's one ObjectBox store, for all entities. It is opened when first needed (never at app start), in the
 * Application's files.
 */
public final class ObjectBox {
    private static BoxStore store;

    private ObjectBox() {
    }

    public static synchronized BoxStore get() {
        if (store == null) {
            store = MyObjectBox.builder().androidContext(BaseApplication.getInstance()).build();
        }
        return store;
    }

    public static <T> Box<T> boxFor(Class<T> entityClass) {
        return get().boxFor(entityClass);
    }
}
