package com.alreza.common.db.dao;

import com.alreza.common.db.ObjectBox;
import com.alreza.common.db.model.GroupModel;

import io.objectbox.Box;

/** The groups kept in the app's ObjectBox store (opened on first use). */
public class GroupDbManager {
    private static GroupDbManager instance;

    public static synchronized GroupDbManager getInstance() {
        if (instance == null) {
            instance = new GroupDbManager();
        }
        return instance;
    }

    /** Keeps whether the group is pinned (1) or not (0) in the stored copy of the group. */
    public void setTop(String gid, int top) {
        Box<GroupModel> box = ObjectBox.boxFor(GroupModel.class);
        for (GroupModel group : box.getAll()) {
            if (group.getGID() != null && group.getGID().equals(gid)) {
                group.setTop(top);
                box.put(group);
            }
        }
    }
}
