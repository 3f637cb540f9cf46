package com.alreza.common.device;

import com.alreza.common.utils.RouteUtil;

/** A screen's class by its ARouter path (RouteUtil.classForPath). */
public class RouteTable {
    public static Class<?> classFor(String path) {
        return RouteUtil.classForPath(path);
    }
}
