package com.alreza.common.permission;

import android.Manifest;
import android.app.Activity;

import com.alreza.common.R;
import com.alreza.common.base.BaseApplication;

import pub.devrel.easypermissions.EasyPermissions;

/** Asks for a group of permissions from the screen on top: 1 storage, 2 camera, 3 location. */
public class PermissionRequester {

    public static void request(int type) {
        Activity activity = BaseApplication.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        String[] permissions;
        switch (type) {
            case 1:
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                break;
            case 2:
                permissions = new String[]{Manifest.permission.CAMERA};
                break;
            default:
                permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                break;
        }
        if (!EasyPermissions.hasPermissions(activity, permissions)) {
            EasyPermissions.requestPermissions(activity, activity.getString(R.string.tip_permission_storage), type, permissions);
        }
    }
}
