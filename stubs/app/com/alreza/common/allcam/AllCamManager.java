// Stand-in for the app's wrapper of the camera devices' viewer SDK (the devices of type 12 are watched live
// through it). No such viewer runs here: opening one says so.
package com.alreza.common.allcam;

import android.app.Activity;
import android.widget.Toast;

import com.alreza.common.R;

public class AllCamManager {
    private static AllCamManager instance;

    public static synchronized AllCamManager getInstance() {
        if (instance == null) {
            instance = new AllCamManager();
        }
        return instance;
    }

    /** Opens the live view of the camera with the device id (MID). */
    public void open(Activity activity, String mid) {
        Toast.makeText(activity, activity.getString(R.string.tip_allcam_none, mid), Toast.LENGTH_SHORT).show();
    }
}
