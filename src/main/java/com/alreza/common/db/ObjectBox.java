package com.alreza.common.db;

import com.alreza.common.base.BaseApplication;
import com.alreza.common.db.model.MyObjectBox;
import com.alreza.common.utils.LogUtils;

import io.objectbox.Box;
import io.objectbox.BoxStore;

/**
 * The app's one ObjectBox store, for all entities. It is opened when first needed (never at app start), in the
 * Application's files. ObjectBox's native library is served for x86 only: where it cannot load, the store is not
 * available and its users keep their data in memory for the process.
 */
public final class ObjectBox {
    private static BoxStore store;
    private static boolean failed;

    private ObjectBox() {
    }

    public static synchronized BoxStore get() {
        if (store == null) {
            store = MyObjectBox.builder().androidContext(BaseApplication.getInstance()).build();
        }
        return store;
    }

    /** Opens the store if this machine can; false where ObjectBox's native library cannot load. */
    public static synchronized boolean available() {
        if (store == null && !failed) {
            try {
                get();
            } catch (LinkageError e) {
                failed = true;
                LogUtils.warn("ObjectBox", "no native library for this machine: " + e);
            }
        }
        return store != null;
    }

    public static <T> Box<T> boxFor(Class<T> entityClass) {
        return get().boxFor(entityClass);
    }
}
