// Stand-in for ARouter's runtime (com.alibaba.android.arouter.facade.Postcard): one navigation to a route.
package com.alibaba.android.arouter.facade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.alreza.common.base.BaseApplication;

public class Postcard {
    private final String path;
    private final Class<?> destination;

    public Postcard(String path, Class<?> destination) {
        this.path = path;
        this.destination = destination;
    }

    public String getPath() {
        return path;
    }

    /** The class the path leads to, or null for a path no class declares. */
    public Class<?> getDestination() {
        return destination;
    }

    /** A Fragment route gives a new instance of it; an Activity route starts it and gives null; no route, null. */
    public Object navigation() {
        if (destination == null) {
            return null;
        }
        if (Fragment.class.isAssignableFrom(destination)) {
            try {
                return destination.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("ARouter: cannot create " + destination, e);
            }
        }
        if (Activity.class.isAssignableFrom(destination)) {
            Context context = BaseApplication.getInstance();
            context.startActivity(new Intent(context, destination).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return null;
    }
}
