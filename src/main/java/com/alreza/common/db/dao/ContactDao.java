package com.alreza.common.db.dao;

import com.alreza.common.AppRecord;
import com.alreza.common.db.DbCallback;
import com.alreza.common.db.model.GroupModel;
import com.alreza.common.db.model.MemberModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The contacts the app holds locally: the user's groups (by id, with their names) and their members and devices
 * (by UID), as the last group list gave them. Kept in memory for the process.
 */
public class ContactDao {
    private static ContactDao instance;

    private final Map<String, String> groupNames = new ConcurrentHashMap<>();
    private final Map<String, MemberModel> members = new ConcurrentHashMap<>();
    private final Map<String, GroupModel> groups = new ConcurrentHashMap<>();
    /** The groups the user made: the app code, given as a group id, means the user's own group. */
    private final Map<String, Boolean> ownGroups = new ConcurrentHashMap<>();

    public static synchronized ContactDao getInstance() {
        if (instance == null) {
            instance = new ContactDao();
        }
        return instance;
    }

    /** Keeps a group and its members; a member's group is the one it was saved with. */
    public void saveGroup(String gid, String name, boolean own, List<MemberModel> groupMembers) {
        ownGroups.put(gid, own);
        saveGroup(gid, name, groupMembers);
    }

    public void saveGroup(String gid, String name, List<MemberModel> groupMembers) {
        groupNames.put(gid, name == null ? "" : name);
        GroupModel group = new GroupModel();
        group.setGID(gid);
        group.setGName(name);
        groups.put(gid, group);
        for (MemberModel member : groupMembers) {
            member.setGid(gid);
            saveMember(member);
        }
    }

    public void saveMember(MemberModel member) {
        members.put(member.getUID(), member);
    }

    public MemberModel getMember(String uid) {
        return uid == null ? null : members.get(uid);
    }

    public boolean isMemberInGroup(String uid, String gid) {
        MemberModel member = getMember(uid);
        return member != null && gid != null && (gid.equals(member.getGid())
                || gid.equals(AppRecord.appCode) && Boolean.TRUE.equals(ownGroups.get(member.getGid())));
    }

    public String getGroupName(String gid) {
        String name = groupNames.get(gid);
        return name == null ? "" : name;
    }

    public GroupModel getGroup(String gid) {
        return gid == null ? null : groups.get(gid);
    }

    public GroupModel findGroup(String gid) {
        return getGroup(gid);
    }

    public void loadGroups(DbCallback<List<GroupModel>> callback) {
        callback.onResult(new ArrayList<>(groups.values()));
    }

    /** The devices among the members. */
    public void loadMembers(DbCallback<List<MemberModel>> callback) {
        List<MemberModel> devices = new ArrayList<>();
        for (MemberModel member : members.values()) {
            if (member.getDType() == 1) {
                devices.add(member);
            }
        }
        callback.onResult(devices);
    }
}
