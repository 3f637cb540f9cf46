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
    /** The groups the user made: the app code, given as a group id, means the user's own group. */
    private final Map<String, Boolean> ownGroups = new ConcurrentHashMap<>();
    /** The user's own settings of each group (stealth), by group id. */
    private final Map<String, GroupModel> groupSettings = new ConcurrentHashMap<>();
    private final Map<String, GroupModel> groups = new ConcurrentHashMap<>();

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
        group.setMember(groupMembers);
        groups.put(gid, group);
        members.values().removeIf(m -> gid.equals(m.getGid()));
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

    /** The name kept for a member or device, or null. */
    public String getName(String uid) {
        MemberModel member = getMember(uid);
        return member == null ? null : member.getName();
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

    /** The group kept under the id (its id, name and members), or null; as {@link #getGroupById}. */
    public GroupModel find(String gid) {
        return getGroupById(gid);
    }

    /** The group as last kept (its id, name and members; its creator is not kept: empty), or null for a group not kept. */
    public GroupModel getGroupById(String gid) {
        if (gid == null || !groupNames.containsKey(gid)) {
            return null;
        }
        GroupModel group = new GroupModel();
        group.setGID(gid);
        group.setGName(groupNames.get(gid));
        group.setCreator("");
        List<MemberModel> groupMembers = new ArrayList<>();
        for (MemberModel member : members.values()) {
            if (gid.equals(member.getGid())) {
                groupMembers.add(member);
            }
        }
        group.setMember(groupMembers);
        return group;
    }

    /** Keeps the user's stealth in the group: auth bit 1 location shared, bit 2 footprint shared, in start-end. */
    public void updateStealth(String gid, int auth, String start, String end) {
        GroupModel group = groupSettings.computeIfAbsent(gid, k -> new GroupModel());
        group.setGID(gid);
        group.setAuth(auth);
        group.setStart(start);
        group.setEnd(end);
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
