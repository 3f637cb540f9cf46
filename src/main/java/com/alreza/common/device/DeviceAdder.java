package com.alreza.common.device;

import android.app.Activity;
import android.content.Intent;

import com.alreza.common.AppRecord;
import com.alreza.common.R;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.base.BaseWebViewActivity;
import com.alreza.common.db.dao.ContactDao;
import com.alreza.common.db.model.GroupModel;
import com.alreza.common.db.model.MemberModel;
import com.alreza.common.model.device.DeviceModel;
import com.alreza.common.utils.RouteUtil;

/** Opens the screens around adding and managing devices and members. */
public class DeviceAdder {

    /** The help page on adding and using devices. */
    public static void showHelp() {
        BaseApplication app = BaseApplication.getInstance();
        BaseWebViewActivity.start(app, app.getString(R.string.ctrl_guide_problem_str), AppRecord.appendExtParams(AppRecord.helpUrl));
    }

    /** Typing the id of the member or device to add to the group, in place of scanning it. */
    public static void addById(String gid, int type) {
        start(new Intent(BaseApplication.getInstance(), RouteUtil.classForPath("/main/scanById"))
                .putExtra("GID", gid).putExtra("TYPE", type));
    }

    /** Confirms adding a scanned member (type 0) or binding a scanned device (type 1): result is {id, date, sign}. */
    public static void handleScanResult(String[] result, String gid, int type) {
        start(new Intent(BaseApplication.getInstance(), RouteUtil.classForPath("/main/scanSus"))
                .putExtra("value", result).putExtra("gid", gid).putExtra("type", type));
    }

    /** Lets the user pick one of the groups; the pick comes back to the activity with GID and GNAME. */
    public static void chooseGroup(Activity activity, int from, String title, int requestCode) {
        Class<?> chooser = RouteUtil.classForPath("/chat/chatList");
        if (chooser != null) {
            activity.startActivityForResult(new Intent(activity, chooser).putExtra("from", from).putExtra("title", title), requestCode);
        }
    }

    /** Keeps a device just bound into the group with the local contacts. */
    public static void saveDevice(DeviceModel device, String gid) {
        MemberModel member = new MemberModel();
        member.setUID(device.getDeviceID());
        member.setName(device.getName());
        member.setDType(1);
        member.setGid(gid);
        ContactDao.getInstance().saveMember(member);
    }

    /** The purchase screen of the given kind (1: a device's call minutes) for the device (ID). */
    public static void start(int type, String id) {
        Class<?> buy = RouteUtil.classForPath("/main/vip/buy");
        if (buy != null) {
            start(new Intent(BaseApplication.getInstance(), buy).putExtra("TYPE", type).putExtra("ID", id));
        }
    }

    /** The members of the group who hide from the user (stealth). */
    public static void openStealthList(String gid) {
        open(RouteUtil.classForPath("/map/hiddenList"), new Intent().putExtra("gid", gid));
    }

    /** A device member's own screen. */
    public static void openDeviceInfo(MemberModel member, String gid) {
        open(RouteUtil.classForPath("/device/manager"), new Intent().putExtra("member", member).putExtra("groupID", gid));
    }

    /** The choice of how to add a member (type 0) or a device (type 1) to the group. */
    public static void openAddMember(String gid, int type) {
        open(RouteUtil.classForName("com.alreza.main.ui.menu.add.ChooseAddTypeActivity"),
                new Intent().putExtra("GID", gid).putExtra("TYPE", type));
    }

    /** A member's details; the group's creator may remove the member there. */
    public static void openMemberDetail(MemberModel member, String gid, boolean isCreator) {
        open(RouteUtil.classForPath("/main/memberInfo"),
                new Intent().putExtra("member", member).putExtra("groupID", gid).putExtra("isCreator", isCreator));
    }

    /** Editing a device's details. */
    public static void edit(DeviceModel device) {
        open(RouteUtil.classForPath("/device/infoEdit"),
                new Intent().putExtra("deviceModel", device).putExtra("deviceId", device == null ? null : device.getDeviceID()));
    }

    /** Starts the screen with the extras, when it is in the build. */
    private static void open(Class<?> screen, Intent extras) {
        if (screen != null) {
            start(extras.setClass(BaseApplication.getInstance(), screen));
        }
    }

    /** The VIP buy screen on the tab of type (0 VIP, 3 no ads), for an action (0 normal, 1 promotion), a channel and where it was opened from. */
    public static void add(int type, int action, int channel, String csource, String position) {
        Class<?> buy = RouteUtil.classForPath("/main/vip/v2buy");
        if (buy != null) {
            start(new Intent(BaseApplication.getInstance(), buy).putExtra("TYPE", type).putExtra("Action", action)
                    .putExtra("CHANNEL", channel).putExtra("csource", csource).putExtra("position", position));
        }
    }

    /** A web page with its title. */
    public static void openWeb(String title, String url) {
        BaseWebViewActivity.start(BaseApplication.getInstance(), title, url);
    }

    /** The device's footprints (its steps), with its pedometer switch (pedo). */
    public static void openPedometer(String deviceId, int pedo) {
        start(new Intent(BaseApplication.getInstance(), RouteUtil.classForPath("/device/footPrint"))
                .putExtra("friendId", deviceId).putExtra("pedo", pedo));
    }

    /** Buying time for the device (the purchase screen of the given kind). */
    public static void openCharge(int type, String deviceId) {
        start(type, deviceId);
    }

    /** The device's remote camera: a new photo (fromSource) or the one with the image id; cc: its camera switch, to: its timeout. */
    public static void openCall(String deviceId, String imageId, int cc, int to, boolean fromSource) {
        start(new Intent(BaseApplication.getInstance(), RouteUtil.classForPath("/device/camera")).putExtra("deviceID", deviceId)
                .putExtra("imageID", imageId).putExtra("CC", cc).putExtra("TO", to).putExtra("From", fromSource));
    }

    /** The group's conversation (type 1: its history). */
    public static void openGroup(GroupModel group, int type) {
        Class<?> chat = RouteUtil.classForPath("/chat/activity");
        if (chat != null && group != null) {
            start(new Intent(BaseApplication.getInstance(), chat).putExtra("friend", group.getGID()).putExtra("name", group.getGName()).putExtra("type", type));
        }
    }

    /** Listening to the device: the voice call screen of the device, one way. */
    public static void openListen(String deviceId) {
        Class<?> call = RouteUtil.classForPath("/device/voiceCall");
        if (call != null) {
            DeviceModel device = new DeviceModel();
            device.setDeviceID(deviceId);
            start(new Intent(BaseApplication.getInstance(), call).putExtra("device", device).putExtra("isComingCall", false));
        }
    }

    /** Editing the device's details (name, picture, phone number, tag, family numbers), with the group it is kept in. */
    public static void openDevice(String deviceId) {
        MemberModel device = ContactDao.getInstance().getMember(deviceId);
        start(new Intent(BaseApplication.getInstance(), RouteUtil.classForPath("/device/infoEdit")).putExtra("deviceId", deviceId)
                .putExtra("groupId", device == null ? null : device.getGid()));
    }

    /** Making a group (from: the screen that asks). */
    public static void addGroup(int from) {
        open(RouteUtil.classForName("com.alreza.main.ui.login.LoginAddGroupActivity"), new Intent().putExtra("from", from));
    }

    /** The group's management: its name and members. */
    public static void addGroup(GroupModel group) {
        if (group != null) {
            route("/main/groupManage", new Intent().putExtra("groupModel", group));
        }
    }

    /** The ways to add a device or member to the group. */
    public static void addDevice(String gid, int type) {
        start(new Intent(BaseApplication.getInstance(), RouteUtil.classForName("com.alreza.main.ui.menu.add.ChooseAddTypeActivity"))
                .putExtra("GID", gid).putExtra("TYPE", type));
    }

    /** Adding a member (type 0) or device to the group. */
    public static void start(String gid, int type) {
        addDevice(gid, type);
    }

    public static void openMember(String uid) {
        MemberModel member = ContactDao.getInstance().getMember(uid);
        if (member != null) {
            openMember(member, member.getGid());
        }
    }

    public static void openMember(MemberModel member, String gid) {
        openMemberInfo(member, gid, false);
    }

    public static void openMemberInfo(MemberModel member, String gid, boolean isCreator) {
        route("/main/memberInfo", new Intent().putExtra("member", member).putExtra("groupID", gid).putExtra("isCreator", isCreator));
    }

    /** One of the app's pages (name) at the server, under the title of the new-user notice that opens it. */
    public static void openPage(int from, int gid, int uid, String type, String name) {
        BaseApplication app = BaseApplication.getInstance();
        BaseWebViewActivity.start(app, app.getString(R.string.tip_new_user_message), AppRecord.appendExtParams(AppRecord.serverUrl + "page/" + name + ".html"));
    }

    /** Asks for the permissions the app needs (which: 1 storage). */
    public static void requestPermission(int which) {
        route("/main/splash/permission", new Intent().putExtra("which", which));
    }

    /** After the BLE anti-lost guide: the list of the tags. */
    public static void onBleLostGuideConfirmed() {
        route("/main/fun/bleLost", new Intent());
    }

    /** Opens the screen of the route if the build holds it. */
    /** The screen that shares the user's location. */
    public static void startShareLocation() {
        route("/main/shareloc/page", new Intent());
    }

    /** The device's remote camera: its id, the last picture's id, the camera (CC), the timeout (TO, s), and whence. */
    public static void startRemoteCamera(String deviceId, String imageId, int camera, int timeout, boolean from) {
        route("/device/camera", new Intent().putExtra("deviceID", deviceId).putExtra("imageID", imageId)
                .putExtra("CC", camera).putExtra("TO", timeout).putExtra("From", from));
    }

    /** Watching a device's video: the video call screen. */
    public static void startVideoListen() {
        Class<?> screen = RouteUtil.classForName("com.alreza.device.ui.im.VideoCallActivity");
        if (screen != null) {
            start(new Intent(BaseApplication.getInstance(), screen));
        }
    }

    private static void route(String path, Intent extras) {
        Class<?> screen = RouteUtil.classForPath(path);
        if (screen != null) {
            start(extras.setClass(BaseApplication.getInstance(), screen));
        }
    }

    private static void start(Intent intent) {
        BaseApplication.getInstance().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
