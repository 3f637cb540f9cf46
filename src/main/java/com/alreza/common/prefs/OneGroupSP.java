package com.alreza.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alreza.common.db.model.GroupModel;

/** Each group with its members as last fetched (JSON), by group id. */
public class OneGroupSP {
    private static OneGroupSP instance;
    private final SharedPreferences preferences;

    public static synchronized OneGroupSP getInstance(Context context) {
        if (instance == null) {
            instance = new OneGroupSP(context.getApplicationContext());
        }
        return instance;
    }

    private OneGroupSP(Context context) {
        preferences = context.getSharedPreferences("one_group", Context.MODE_PRIVATE);
    }

    public void saveOneGroup(GroupModel group) {
        preferences.edit().putString(group.getGID(), JSON.toJSONString(group)).apply();
    }

    /** The kept JSON, "" when none. */
    public String getOneGroupStr(String gid) {
        return gid == null ? "" : preferences.getString(gid, "");
    }

    public GroupModel getOneGroup(String gid) {
        String json = getOneGroupStr(gid);
        return json.isEmpty() ? null : JSON.parseObject(json, GroupModel.class);
    }
}
