package com.alreza.common.manager;

import android.content.Context;

import com.alreza.common.db.model.GroupModel;
import com.alreza.common.prefs.OneGroupSP;

/** The user's groups with their members, as last fetched from the server (OneGroupSP). */
public class GroupManager {
    private static GroupManager instance;
    private final Context context;

    public static synchronized GroupManager getInstance(Context context) {
        if (instance == null) {
            instance = new GroupManager(context.getApplicationContext());
        }
        return instance;
    }

    private GroupManager(Context context) {
        this.context = context;
    }

    public GroupModel getGroup(String gid) {
        return OneGroupSP.getInstance(context).getOneGroup(gid);
    }
}
