/*
 * Shows and edits the settings of one group, which arrives as the serialized "groupModel" intent
 * extra. The settings are its name, member grid, near-distance switch, pin-to-top switch, QR code,
 * fences, stealth options, removal or quitting, and ownership transfer. initData builds the member
 * list as self first, then the other members, then an "add" tile with UID "1"; MemberAdapter
 * renders that list. Each onResume refetches the group through GroupApi, swaps it in on the UI
 * thread and rebinds everything through updateMemberList and refreshViews. Whenever the code
 * itself flips the near switch, it detaches its listener first so that onCheckedChanged only sees
 * user taps. The pin-to-top switch is sent to the server only in onStop, and only when it differs
 * from the group's top value.
 */
package com.alreza.main.ui.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.AppRecord;
import com.alreza.common.base.BaseActivity;
import com.alreza.common.db.dao.GroupDbManager;
import com.alreza.common.db.model.GroupModel;
import com.alreza.common.db.model.MemberModel;
import com.alreza.common.device.DeviceAdder;
import com.alreza.common.dialog.DialogBuilder;
import com.alreza.common.dialog.QQAndWeiChatShareDialog;
import com.alreza.common.dialog.SOSDialog;
import com.alreza.common.manager.SessionState;
import com.alreza.common.group.GroupApi;
import com.alreza.common.group.PrefsHelper;
import com.alreza.common.model.Fence.FenceModel;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.QrCodeUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.widget.CustomGridView;
import com.alreza.common.widget.MemberItemView;
import com.alreza.common.widget.SlideSwitchView;
import com.alreza.main.R;
import com.alreza.main.manager.avatar.AvatarLoader;
import com.alreza.main.ui.dialog.FenceSelectDialog;
import com.alreza.main.ui.dialog.MemberSelectDialog;
import com.alreza.main.ui.function.fence.ActivityFanceManage;
import com.alreza.main.ui.function.fence.ActivityV3Fence;
import com.alreza.main.ui.function.fence.ActivityV3SafeRegionSelector;
import com.alreza.main.ui.function.fencewifi.FenceWifiListActivity;
import com.alreza.main.ui.me.QRGroupActivity;
import com.alreza.main.ui.menu.add.ChooseAddTypeActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Registered under the ARouter path "/main/groupManage". It implements both listener interfaces so
 * that the near switch and the member tiles call back into this activity.
 */
@Route(path = "/main/groupManage")
public class GroupManageActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener, MemberItemView.OnMemberViewClickListener {

    ImageView qrCodeImage;
    LinearLayout backLayout, qrLayout, stealthLayout, fenceLayout, groupChangeLayout;
    CustomGridView memberGrid;
    TextView groupRemoveText;
    RelativeLayout settingUpLayout;
    /**
     * nearSwitch is on exactly when the group's distance is above 0. settingUpSwitch mirrors top
     * == 1 and is only read back in onStop.
     */
    SlideSwitchView nearSwitch, settingUpSwitch;// 离线和置顶
    TextView groupNameText, nearDistanceText, titleText, qrText;
    private PrefsHelper prefsHelper;

    /**
     * 群
     */
    private GroupModel group;

    /**
     * 成员
     */
    private List<MemberModel> members = new ArrayList<>();

    /**
     * 围栏
     */
    private List<FenceModel> fences = new ArrayList<>();
    private int[] fenceIcons = {R.drawable.icon_fence_1, R.drawable.icon_fence_2,
            R.drawable.icon_fence_3};// 围栏图标

    /**
     * 围栏编辑对象
     */
    private FenceModel addFenceItem = new FenceModel();

    /**
     * 成员编辑对象
     */
    private MemberModel addMemberItem = new MemberModel();

    /**
     * A copy of the current user's fields, always placed first in members, so the user appears
     * even though updateMemberList drops the server's own entry for that UID.
     */
    private MemberModel selfItem = new MemberModel();
    /**
     * Reads members directly, so every change to members must be followed by notifyDataSetChanged.
     */
    private MemberAdapter memberAdapter;
    private AvatarLoader imageLoader;
    private GroupApi groupApi;
    /**
     * Built on first use by showRemoveOrQuitDialog and reused on later taps.
     */
    private Dialog confirmDialog;
    /**
     * Taken from the "fromType" extra, defaulting to 0, and forwarded unchanged to the rename,
     * fence-manage and fence screens.
     */
    private int fromType;
    /**
     * Kept in a field so the selection callback and the cancel path can reach the dialog that was
     * built.
     */
    private Dialog fenceSelectDialog;
    /**
     * Created lazily on the first share and reused afterwards with a fresh bitmap each time.
     */
    private QQAndWeiChatShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_manage);

        backLayout = (LinearLayout) findViewById(R.id.ib_back);
        titleText = (TextView) findViewById(R.id.tv_title_center);
        qrCodeImage = (ImageView) findViewById(R.id.iv_qr);
        qrLayout = (LinearLayout) findViewById(R.id.ll_rq);
        stealthLayout = (LinearLayout) findViewById(R.id.ll_stealth);
        groupRemoveText = (TextView) findViewById(R.id.tv_group_remove);
        groupChangeLayout = (LinearLayout) findViewById(R.id.rl_group_change);
        nearSwitch = (SlideSwitchView) findViewById(R.id.sv_near);
        settingUpSwitch = (SlideSwitchView) findViewById(R.id.sv_setting_up);
        fenceLayout = (LinearLayout) findViewById(R.id.ll_fence);
        memberGrid = (CustomGridView) findViewById(R.id.cgv);
        groupNameText = (TextView) findViewById(R.id.tv_group_change_name);
        nearDistanceText = (TextView) findViewById(R.id.tv_near_m);
        qrText = (TextView) findViewById(R.id.tv_qr_text);

        settingUpLayout = findViewById(R.id.rl_setting_up);

        // These two rows read group at click time, so after a refresh they use the newly fetched
        // group.
        findViewById(R.id.rl_stealth_list).setOnClickListener(this::onStealthListClick);
        findViewById(R.id.rl_fence_wifi_manage).setOnClickListener(this::onFenceWifiClick);
        // Must run after every findViewById above, because it sets the grid adapter and calls
        // refreshViews, which use these views.
        initData();
    }

    private void onStealthListClick(View view) {
        DeviceAdder.openStealthList(group.getGID());
    }

    private void onFenceWifiClick(View view) {
        // Passes whether the current user is the group's creator together with the group ID.
        FenceWifiListActivity.start(this, group.getGID(), isCreator());
    }

    // 分享二维码
    private void shareGroupQr() {
        // Returns without doing anything when no group is loaded.
        if (group == null) {
            return;
        }

        // The QR content is the group ID. When no bitmap comes back, a share-failed toast is shown
        // instead of the dialog.
        Bitmap bitmap = QrCodeUtils.createQrCode(0, false, true, group.getGID());
        if (bitmap != null) {
            if (shareDialog == null) {
                shareDialog = new QQAndWeiChatShareDialog(this);
            }

            shareDialog.setQrBitmap(bitmap);
            shareDialog.show();
        } else {
            ToastUtils.show(this, R.string.tip_share_failed);
        }
    }

    private void initData() {
        // Shared instances, fetched before any request or avatar load below.
        prefsHelper = PrefsHelper.getInstance(this);
        imageLoader = AvatarLoader.getInstance(this);
        groupApi = GroupApi.getInstance(this);

        Intent groupIntent = getIntent();
        // Without an intent, or without a groupModel extra, nothing here can work, so the activity
        // finishes before anything dereferences group.
        if (groupIntent == null) {
            finish();
            return;
        }

        group = (GroupModel) groupIntent.getSerializableExtra("groupModel");
        if (group == null) {
            finish();
            return;
        }

        fromType = getIntent().getIntExtra("fromType", 0);

        // The add-fence tile is marked by fence ID "1" and the add-member tile by UID "1".
        // onMemberViewClick and the adapter test for "1" to tell these tiles from real entries.
        addFenceItem.setName(getString(R.string.ctrl_add_fence));
        addFenceItem.setFenceID("1");

        addMemberItem.setUID("1");
        addMemberItem.setName(getString(R.string.ctrl_add_member));

        // Fills selfItem from currentUser so the user's own tile shows local data, not the
        // server's copy.
        selfItem.setUID(currentUser.getUID());
        selfItem.setName(currentUser.getName());
        selfItem.setTag(currentUser.getTag());
        selfItem.setWID(currentUser.getWID());
        selfItem.setImgID(currentUser.getImgID());
        selfItem.setSIM(currentUser.getSIM());
        selfItem.setVIP(currentUser.getVIP());

        // The adapter must exist before updateMemberList runs, because that method calls
        // memberAdapter.notifyDataSetChanged.
        memberGrid.setAdapter(memberAdapter = new MemberAdapter());
        updateMemberList(group.getMember());

        // Only the add-fence tile is put into fences.
        fences.add(addFenceItem);
        refreshViews();
    }

    private void refreshViews() {
        // String concatenation makes groupName a non-null String even when the name itself is
        // null.
        String groupName = group.getGName() + "";
        // A null titleText means the layout is not bound, so the activity finishes instead of
        // touching views.
        if (titleText == null) {
            finish();
            return;
        }

        // Hides the stealth row when AppRecord.serverCode equals "WT".
        if ("WT".equals(AppRecord.serverCode)) {
            // 隐身设置gone
            stealthLayout.setVisibility(View.GONE);
        }

        // Hides the pin-to-top row when the lower-cased language contains "tr", for example "tr"
        // or "tr-tr".
        if (AppUtils.getLanguage().toLowerCase().contains("tr")) {
            settingUpLayout.setVisibility(View.GONE);
        }

        titleText.setText(groupName);
        groupNameText.setText(groupName);
        // Detaching the listener first keeps the setChecked below from firing onCheckedChanged,
        // which would open the distance dialog or send an update. It is reattached after the
        // bindings.
        nearSwitch.setOnCheckedChangeListener(null);
        settingUpSwitch.setChecked(group.getTop() == 1);// 值为1，就设为置顶
        // For example, with a distance of 500 the switch turns on and the text shows 500 through
        // tip_near_m. With 0 the switch turns off and the text is GONE.
        nearSwitch.setChecked(group.getDis() > 0);// 有离线范围大于0，就开启离线
        nearDistanceText.setText(getString(R.string.tip_near_m, group.getDis() + ""));
        nearDistanceText.setVisibility(group.getDis() > 0 ? View.VISIBLE : View.GONE);
        // The creator sees the remove label, plus the transfer row only when getOtherMembers finds
        // at least one ordinary member. Everyone else sees the quit label and no transfer row.
        if (isCreator()) {
            groupRemoveText.setText(R.string.ctrl_group_remove);
            groupChangeLayout.setVisibility(getOtherMembers().size() > 0 ? View.VISIBLE : View.GONE);
        } else {
            // 不是管理员，解散群组要改为退出群组
            groupRemoveText.setText(R.string.ctrl_group_quit);
            groupChangeLayout.setVisibility(View.GONE);
        }
        nearSwitch.setOnCheckedChangeListener(this);

        // The distance row stays visible only when bit 0x10 of featureFlags is set and the app
        // mode is 0.
        int roleFlag = AppRecord.featureFlags;
        if ((roleFlag & 0x10) == 0 || AppUtils.getAppMode() != 0) {
            findViewById(R.id.ll_distance).setVisibility(View.GONE);
        }

        // 更改群名称
        findViewById(R.id.rl_change_group_name).setOnClickListener(this::onChangeNameClick);

        // 解散或退出群组
        findViewById(R.id.rl_group_remove).setOnClickListener(this::onRemoveClick);

        // 变更群主
        findViewById(R.id.rl_group_change).setOnClickListener(this::onChangeGroupClick);

        findViewById(R.id.ib_back).setOnClickListener(this::onBackClick);

        findViewById(R.id.rl_fence_manage).setOnClickListener(this::onFenceManageClick);

        // 隐身设置
        findViewById(R.id.ll_stealth).setOnClickListener(this::onStealthClick);

        findViewById(R.id.tv_share).setOnClickListener(this::onShareClick);

        findViewById(R.id.rl_change_group_qr).setOnClickListener(this::onQrClick);
    }

    /**
     * 更改群名称
     *
     * @param view
     */
    private void onChangeNameClick(View view) {
        changeGroupName();
    }

    /**
     * 解散或退出群组
     *
     * @param view
     */
    private void onRemoveClick(View view) {
        showRemoveOrQuitDialog();
    }

    /**
     * 变更群主
     *
     * @param view
     */
    private void onChangeGroupClick(View view) {
        showChangeGroupDialog();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onFenceManageClick(View view) {
        openFenceManage();
    }

    private void onStealthClick(View view) {
        openStealthSetting();
    }

    private void onShareClick(View view) {
        shareGroupQr();
    }

    private void onQrClick(View view) {
        showQrCodeDialog();
    }

    /**
     * 更新成员列表
     *
     * @param memberModels
     */
    private void updateMemberList(List<MemberModel> memberModels) {
        // Rebuilds the list as self, then the others, then the add tile. For example, server
        // members [self, B, C] give [selfItem, B, C, add]; a null or empty list gives [selfItem,
        // add].
        members.clear();
        members.add(selfItem);
        if (memberModels != null && memberModels.size() != 0) {
            for (MemberModel memberModel : memberModels) {
                if (!memberModel.getUID().equals(currentUser.getUID())) {// 群成员不包括自己
                    members.add(memberModel);
                }
            }
        }
        members.add(addMemberItem);
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the group QR screen with state 11 and the group.
     */
    void openGroupQr() {
        Intent intent = new Intent(this, QRGroupActivity.class);
        intent.putExtra("state", 11);
        intent.putExtra("group", group);
        startActivity(intent);
    }

    /**
     * 分享群二维码
     */
    private void showQrCodeDialog() {
        final SessionState session = SessionState.getInstance();
        // The warning shows only while the share status is 0 and the app mode is 0. Confirming
        // sets the status to 1, so later taps open the QR screen at once. Cancelling leaves it at
        // 0, so the warning returns next time. Because the dialog is not cancelable, the user must
        // pick a button.
        if (session.getShareStatus() == 0L && AppUtils.getAppMode() == 0) {
            new AlertDialog.Builder(this).setTitle(R.string.tips).setMessage("分享此二维码，别人扫描后可直接加入这个群，可以与群成员进行聊天互动，可以共享群成员彼此位置，另外不排除有可能被您的群成员视频和录音守护。请不要分享给陌生人。")
                    .setPositiveButton(getString(com.alreza.common.R.string.ctrl_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            session.setShareStatus(1);
                            openGroupQr();
                        }
                    })
                    .setNegativeButton(getString(com.alreza.common.R.string.ctrl_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false).create().show();
        } else {
            openGroupQr();
        }
    }

    /**
     * 更改群名称
     */
    void changeGroupName() {
        // Only the creator may rename; others get a toast. On return, onResume refetches the group
        // and refreshViews rebinds the name.
        if (isCreator()) {
            Intent intent = new Intent(this, EditTagActivity.class);
            intent.putExtra("type", EditTagActivity.TYPE.GroupName);
            intent.putExtra("group", group);
            intent.putExtra("fromType", fromType);
            startActivity(intent);
        } else {
            ToastUtils.show(this, getString(R.string.tip_no_right_group_name));
        }
    }

    void openFenceManage() {
        ActivityFanceManage.start(this, group, fromType);
    }

    void openStealthSetting() {
        // Passes the group's auth, start and end values along with its ID, as held at click time.
        StealthSettingActivity.start(this, group.getGID(), group.getAuth(), group.getStart(), group.getEnd());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the near switch is handled; taps on other buttons are ignored.
        if (R.id.sv_near == buttonView.getId()) {
            if (isChecked) {
                // A VIP of 1 lets the user choose a distance. Otherwise the switch is silently
                // turned back off, with the listener detached, and SOSDialog is started with TYPE
                // 1.
                if (currentUser.getVIP() == 1) {
                    showFenceSelectDialog();
                } else {
                    nearSwitch.setOnCheckedChangeListener(null);
                    nearSwitch.setChecked(false);
                    nearSwitch.setOnCheckedChangeListener(this);
                    Intent intent = new Intent(GroupManageActivity.this, SOSDialog.class);
                    intent.putExtra("TYPE", 1);
                    GroupManageActivity.this.startActivity(intent);
                }
            } else {
                // Switching off sends a distance of 0 to the server.
                updateNearDistance(0);
            }
        }
    }

    /**
     * Choosing a distance dismisses the dialog and sends that value to the server.
     */
    private void showFenceSelectDialog() {
        FenceSelectDialog dialog = new FenceSelectDialog(this);
        dialog.setOnFenceSelectListener(new FenceSelectDialog.OnFenceSelectListener() {
            @Override
            public void onFenceSelected(int distance) {
                fenceSelectDialog.dismiss();
                updateNearDistance(distance);
            }
        });
        // The dialog is built and shown first; the outside-touch and cancel settings are then
        // applied to the shown instance.
        fenceSelectDialog = dialog.build();
        fenceSelectDialog.show();
        fenceSelectDialog.setCanceledOnTouchOutside(true);
        fenceSelectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //点击了遮罩或者返回按钮
                nearSwitch.setOnCheckedChangeListener(null);
                // Inverting the current state undoes the user's tap, which here returns the switch
                // to off, without re-entering onCheckedChanged.
                nearSwitch.setChecked(!nearSwitch.isChecked());
                nearSwitch.setOnCheckedChangeListener(GroupManageActivity.this);
            }
        });
    }

    /**
     * The progress indicator stays up until either callback runs.
     */
    private void updateNearDistance(final int distance) {
        showProgress(true);
        groupApi.updateNearDistance(group.getGID(), distance, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int responseCode,
                                  JSONObject jsonObject, String requestUrl, String errorMsg) {
                showProgress(false);
                // Response code 0 means the update succeeded. For distance 0 the text becomes
                // INVISIBLE; otherwise it shows the new value.
                if (responseCode == 0) {
                    ToastUtils.show(GroupManageActivity.this, R.string.tip_ctrl_ok);
                    if (distance == 0) {
                        nearDistanceText.setVisibility(View.INVISIBLE);
                    } else {
                        nearDistanceText.setText(GroupManageActivity.this.getString(R.string.tip_near_m, distance + ""));
                        nearDistanceText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On a non-zero code or a failure, the switch is inverted back so it again
                    // matches the server, with the listener detached.
                    ToastUtils.show(GroupManageActivity.this, R.string.tip_ctrl_no);
                    nearSwitch.setOnCheckedChangeListener(null);
                    nearSwitch.setChecked(!nearSwitch.isChecked());
                    nearSwitch.setOnCheckedChangeListener(GroupManageActivity.this);
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int responseCode,
                                  String resultMsg, String requestUrl, String params) {
                showProgress(false);
                ToastUtils.show(GroupManageActivity.this, resultMsg);
                nearSwitch.setOnCheckedChangeListener(null);
                nearSwitch.setChecked(!nearSwitch.isChecked());
                nearSwitch.setOnCheckedChangeListener(GroupManageActivity.this);
            }
        });
    }

    @Override
    public void onMemberViewClick(View v) {
        // The view's tag decides the target. A FenceModel tile with ID "1" opens the region
        // selector for creators and shows a toast for others. A MemberModel tile with UID "1"
        // opens the add-type chooser, DType 1 opens device info, and anything else opens
        // MemberInfoActivity.
        if (v.getTag() instanceof FenceModel) {
            FenceModel fence = (FenceModel) v.getTag();
            //点击的是围栏
            if (fence != null) {
                if ("1".equals(fence.getFenceID())) {
                    //添加围栏
                    if (isCreator()) {
                        ActivityV3SafeRegionSelector.start(this, null, group.getGID(), fromType);
                    } else {
                        ToastUtils.show(this, getString(R.string.tip_no_right_fence));
                    }
                } else {
                    ActivityV3Fence.start(this, fence, group.getGID(), isCreator(), fromType);
                }
            }
        } else if (v.getTag() instanceof MemberModel) {
            //点击的是成员
            MemberModel tag = (MemberModel) v.getTag();
            if ("1".equals(tag.getUID())) {
                //点击添加成员
                ChooseAddTypeActivity.launch(this, group.getGID(), 0);
            } else if (tag.getDType() == 1) {
                DeviceAdder.openDeviceInfo(tag, group.getGID());
            } else {
                //点击某一成员
                Intent intent = new Intent(this, MemberInfoActivity.class);
                intent.putExtra("groupID", group.getGID());
                intent.putExtra("isCreator", isCreator());
                intent.putExtra("member", (MemberModel) v.getTag());
                startActivity(intent);
            }
        }
    }

    private void showRemoveOrQuitDialog() {
        // The message is chosen from isCreator when the dialog is first built. onConfirm checks
        // isCreator again at click time to pick removeGroup or quitGroup.
        if (confirmDialog == null) {
            confirmDialog = new DialogBuilder(this)
                    .setTitle(getString(R.string.tips_tr))
                    .setMessage(isCreator() ? getString(R.string.tip_remove_group) : getString(R.string.tip_quit_group))
                    .setNegativeButton(getString(R.string.ctrl_cancel))
                    .setPositiveButton(getString(R.string.ctrl_ok))
                    .setClickListener(new DialogBuilder.DialogClickListener() {
                        @Override
                        public void onConfirm(DialogBuilder dialog) {
                            dialog.dismiss();
                            if (isCreator()) {
                                removeGroup();
                            } else {
                                quitGroup();
                            }
                        }

                        @Override
                        public void onCancel(DialogBuilder dialog) {
                            dialog.dismiss();
                        }
                    }).create();
        }
        confirmDialog.show();
    }

    public void showChangeGroupDialog() {

        MemberSelectDialog dialog = new MemberSelectDialog(this);
        // Captured as final, so the index the dialog reports maps into the same list the dialog
        // was given. The size check guards against an index beyond it.
        final List<MemberModel> members = getOtherMembers();
        dialog.setMembers(members);
        dialog.setOnMemberSelectListener(new MemberSelectDialog.OnMemberSelectListener() {
            @Override
            public void onMemberSelected(MemberSelectDialog dialog, int index) {
                dialog.dismiss();
                if (index < members.size()) {
                    transferGroup(members.get(index).getUID());
                }
            }

            @Override
            public void onCancel(MemberSelectDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
        dialog.titleView.setText(R.string.tip_change_group_to);
        dialog.confirmButton.setText(R.string.ctrl_ok);

    }

    private boolean isCreator() {
        // Recomputed on every call from the current group, so it turns false once a transfer
        // succeeds and the group is refetched.
        return currentUser.getUID().equals(group.getCreator());
    }

    /**
     * Keeps only members with DType 0 other than the current user. For example, [self, B with
     * DType 0, D with DType 1] gives [B].
     */
    private List<MemberModel> getOtherMembers() {
        List<MemberModel> memberModels = new ArrayList<>();
        List<MemberModel> models = group.getMember();
        String selfUid = currentUser.getUID();

        if (models != null) {
            for (MemberModel model : models) {
                if (model.getDType() == 0 && !model.getUID().equals(selfUid)) {
                    memberModels.add(model);
                }
            }
        }

        return memberModels;
    }

    private void refreshGroupInfo() {
        // The callback swaps in the new group and rebinds views on the UI thread through
        // runOnUiThread. A null model leaves everything as it was. The returned future is kept in
        // pendingRequests from BaseActivity.
        SimpleFuture future = groupApi.fetchGroup(group.getGID(), new ResponseCallback<GroupModel>() {
            @Override
            public void onSuccess(Exception ex, AsyncHttpResponse asyncHttpResponse, int code,
                                  final GroupModel groupModel, String url, String errorMsg) {
                if (groupModel != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GroupManageActivity.this.group = groupModel;
                            updateMemberList(group.getMember());
                            refreshViews();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Exception ex, AsyncHttpResponse asyncHttpResponse, int code,
                                  final String msg, String url, String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(GroupManageActivity.this, msg);
                    }
                });
            }
        });

        pendingRequests.add(future);
    }

    private void transferGroup(String uid) {
        groupApi.transferGroup(group.getGID(), uid, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception ex, AsyncHttpResponse asyncHttpResponse, int code,
                                  JSONObject jsonObject, String url, String errorMsg) {
                // Only code 0 counts as success. It refetches the group so labels, badges and
                // isCreator reflect the new owner; the check on groupChangeLayout skips this when
                // that view is not bound.
                if (code == 0) {
                    if (groupChangeLayout != null) {
                        refreshGroupInfo();
                    }
                }
            }

            @Override
            public void onFailure(Exception ex, AsyncHttpResponse asyncHttpResponse, int code,
                                  String msg, String url, String errorMsg) {
                ToastUtils.show(GroupManageActivity.this, msg);
            }
        });
    }

    /**
     * onSuccess shows the ok toast and finishes without looking at the code. onFailure only shows
     * the message.
     */
    private void removeGroup() {
        groupApi.deleteGroup(group.getGID(), new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception ex, AsyncHttpResponse asyncHttpResponse, int code,
                                  JSONObject jsonObject, String url, String errorMsg) {
                ToastUtils.show(GroupManageActivity.this, getString(R.string.tip_ctrl_ok));
                finish();
            }

            @Override
            public void onFailure(Exception ex, AsyncHttpResponse asyncHttpResponse, int code,
                                  String msg, String url, String errorMsg) {
                ToastUtils.show(GroupManageActivity.this, msg);
            }
        });
    }

    /**
     * Same flow as removeGroup, but it leaves the group instead of deleting it.
     */
    private void quitGroup() {
        groupApi.quitGroup(group.getGID(), new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception ex, AsyncHttpResponse asyncHttpResponse, int code,
                                  JSONObject jsonObject, String url, String errorMsg) {
                ToastUtils.show(GroupManageActivity.this, getString(R.string.tip_ctrl_ok));
                finish();
            }

            @Override
            public void onFailure(Exception ex, AsyncHttpResponse asyncHttpResponse, int code,
                                  String msg, String url, String errorMsg) {
                ToastUtils.show(GroupManageActivity.this, msg);
            }
        });
    }

    // 设置置顶
    private void setGroupTop(final int top) {
        // Only on success is the new top value written to the local database; onFailure is empty,
        // so the stored value stays as before.
        groupApi.updateTop(group.getGID(), top, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception ex, AsyncHttpResponse asyncHttpResponse, int code,
                                  JSONObject jsonObject, String url, String errorMsg) {
                GroupDbManager.getInstance().setTop(group.getGID(), top);
            }

            @Override
            public void onFailure(Exception ex, AsyncHttpResponse asyncHttpResponse, int code,
                                  String msg, String url, String errorMsg) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume so changes made in child screens show up. The analytics page
        // start here pairs with the page end in onPause.
        refreshGroupInfo();
        MobclickAgent.onPageStart("ACTION_HOME_CREATE_GROUD_INFO");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_HOME_CREATE_GROUD_INFO");
    }

    @Override
    protected void onStop() {
        super.onStop();
        group.getAuth();
        // Sends only when the switch differs from the group's top value. For example, top 0 with
        // the switch on sends 1. The local group is not updated here; the next onResume refetch
        // brings it in line.
        if ((group.getTop() == 1) != settingUpSwitch.isChecked()) {
            setGroupTop(settingUpSwitch.isChecked() ? 1 : 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class MemberAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count includes the self tile and the add tile, so it is at least 2 once
            // updateMemberList has run.
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the item ID; entries have no stable IDs.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            MemberItemView memberView;
            // Reuses convertView when one is supplied. Every view this adapter creates is a
            // MemberItemView, so the cast is sound.
            if (view == null) {
                view = memberView = new MemberItemView(GroupManageActivity.this);
            } else {
                memberView = (MemberItemView) view;
            }

            MemberModel model = members.get(position);
            memberView.setName(model.getName());
            // The add tile shows a local drawable; every other tile loads its avatar by ImgID.
            if ("1".equals(model.getUID())) {
                imageLoader.display(R.drawable.icon_add_member, memberView.getImageView(2));
            } else {
                imageLoader.display(model.getImgID(), memberView.getImageView(2));
            }

            // The badge goes on the tile whose UID matches the group's creator.
            if (model.getUID().equals(group.getCreator())) {
                memberView.showCreatorBadge();
            } else {
                memberView.hideCreatorBadge();
            }

            // The lambda reads the tag at click time, so a recycled view reports the model it was
            // bound to most recently.
            memberView.setOnMemberViewClickListener(v -> onItemViewClick(memberView, v));

            memberView.setTag(model);

            // The VIP mark appears only when the member's VIP is 1 and bit 0x10 of featureFlags is
            // set.
            memberView.setVip(model.getVIP() == 1 && (AppRecord.featureFlags & 0x10) == 0x10);

            return view;
        }

        /**
         * The add tile opens add-member with 0, a DType 1 member opens device info, and any other
         * member opens the member detail with the creator flag.
         */
        private void onItemViewClick(MemberItemView memberView, View v) {
            MemberModel model = (MemberModel) memberView.getTag();
            if ("1".equals(model.getUID())) {
                //添加成员
                DeviceAdder.openAddMember(group.getGID(), 0);
            } else if (model.getDType() == 1) {
                DeviceAdder.openDeviceInfo(model, group.getGID());
            } else {
                //点击某一成员
                DeviceAdder.openMemberDetail(model, group.getGID(), isCreator());
            }
        }
    }
}
