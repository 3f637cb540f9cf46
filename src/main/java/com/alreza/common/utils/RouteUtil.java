package com.alreza.common.utils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

/** Finds a screen's class by its name or its ARouter path, for screens of parts that the caller cannot name. */
public class RouteUtil {

    public static Class<?> classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static Class<?> classForPath(String path) {
        return ARouter.getInstance().build(path).getDestination();
    }
}
