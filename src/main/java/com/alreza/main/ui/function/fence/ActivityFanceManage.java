/*
 * Lists a group's fences as a grid of tiles ending in an add tile, and sends taps either to a
 * fence detail screen or to an add-fence screen. initData resolves the group from the serialized
 * extra or from a "gid" looked up in ContactDao, and closes the screen when neither works. It then
 * seeds the list with the addFence placeholder and attaches FenceAdapter. Every onResume reloads
 * the fences through PrefsHelper.getFences and, on the UI thread, replaces the list with the
 * server entries followed by the placeholder. The adapter reads that same list, so
 * notifyDataSetChanged after each rebuild keeps the grid in step.
 */
package com.alreza.main.ui.function.fence;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.group.ImageController;
import com.alreza.common.group.PrefsHelper;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.db.dao.ContactDao;
import com.alreza.common.db.model.GroupModel;
import com.alreza.common.model.Fence.FenceAllModel;
import com.alreza.common.model.Fence.FenceModel;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.LogUtils;
import com.alreza.common.widget.MemberItemView;
import com.alreza.main.R;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/main/fanceManage")
public class ActivityFanceManage extends BaseMeActivity {

    private GroupModel group;
    private PrefsHelper groupManager;
    private ImageController imageLoader;

    private TextView titleView2;
    private GridView gridView;
    private List<FenceModel> fences = new ArrayList<>();
    private FenceAdapter adapter;

    /**
     * Icons are cycled by grid position for real fences: position 5 uses index 5 % 4 = 1, so with
     * more than four fences the set repeats.
     */
    private int[] fenceIcons = new int[]{R.drawable.icon_fence_1, R.drawable.icon_fence_2, R.drawable.icon_fence_3, R.drawable.icon_fence_4};

    /**
     * fromType only picks the analytics page name in initData: 1 selects the home name, and any
     * other value selects the group-and-device name. No "gid" extra is set here, so this path
     * relies on the serialized group.
     */
    public static void start(Activity context, GroupModel model, int fromType) {
        context.startActivity(new Intent(context, ActivityFanceManage.class).putExtra("groupModel", model).putExtra("fromType", fromType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fance_manage);
        titleView2 = (TextView) findViewById(R.id.tv_title_center);
        gridView = (GridView) findViewById(R.id.gv_fance);
        titleView2.setText(R.string.ctrl_fence_manage);

        initData();
    }

    private void initData() {
        groupManager = PrefsHelper.getInstance(this);
        imageLoader = ImageController.getInstance(this);
        group = (GroupModel) getIntent().getSerializableExtra("groupModel");
        // This is the fallback when no serialized group arrives: a non-empty "gid" is looked up in
        // ContactDao, and the screen closes if the extra is empty or the lookup finds nothing.
        String gId = getIntent().getStringExtra("gid");
        if (group == null) {
            if (TextUtils.isEmpty(gId)) {
                finish();
                return;
            }
            group = ContactDao.getInstance().getGroupById(gId);
        }
        if (group == null) {
            finish();
            return;
        }

        // pageName must be set before onResume and onPause hand it to MobclickAgent as the page
        // start and end markers.
        pageName = getIntent().getIntExtra("fromType", 0) == 1 ? "ACTION_HOME_FRNCR_MANAG" : "ACTION_GROUP_AND_DEVICE_FRNCR_MANAG";

        // The placeholder is marked by fence ID "1"; getView and the tile click handler both test
        // that ID to show the add icon and to open the add-fence screen.
        addFence.setName(getString(R.string.ctrl_add_fence));
        addFence.setFenceID("1");
        fences.add(addFence);
        findViewById(R.id.ib_back).setOnClickListener(this::onBackClick);
        gridView.setAdapter(adapter = new FenceAdapter());
    }

    // Placeholder entry at the end of the grid that opens the "add fence" screen
    private FenceModel addFence = new FenceModel();

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fences are reloaded on every resume, so a fence added, changed or removed on a screen
        // started from here shows up when the user comes back.
        if (group != null) {
            loadFences();
        }
        MobclickAgent.onPageStart(pageName);
    }

    private String pageName;

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requires group to be set with a non-null creator, which is compared to the logged-in user id
     * held by the base class.
     */
    private boolean isGroupCreator() {
     return group.getCreator().equals(dataManager.getUid());
    }

    private void loadFences() {
        SimpleFuture future = groupManager.getFences(group.getGID(), new ResponseCallback<FenceAllModel>() {
            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int code, String message, String errorCode, String rawResponse) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(ActivityFanceManage.this, message);
                    }
                });
            }

            @Override
            public void onSuccess(Exception e, AsyncHttpResponse source, int code, FenceAllModel data, String debugMsg, String timeStamp) {
                // A non-zero code or a null body is ignored, leaving the grid as it was and
                // showing no message.
                if (code == 0 && data != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.debug("GroupManage", JSON.toJSONString(data));
                            // The list is rebuilt with the placeholder appended last, so the add
                            // tile always ends the grid: three fences from the server give a count
                            // of 4 with the placeholder at position 3.
                            fences.clear();
                            if (data.getData() != null) {
                                fences.addAll(data.getData());
                            }
                            fences.add(addFence);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        // The future is added to pendingRequests, a collection held by the base class.
        pendingRequests.add(future);
    }

    @Override
    public void onFunctionClick() {

    }

    class FenceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fences.size();
        }

        @Override
        public Object getItem(int position) {
            return fences.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is built on every call, and convertView is not reused, so each tile
            // is created and bound from scratch.
            MemberItemView memberView = new MemberItemView(ActivityFanceManage.this);
            memberView.setName(fences.get(position).getName());
            ImageView avatarView = memberView.getAvatarView(1);
            // The avatar is forced to an 85dp square, converted to pixels for the screen density.
            int itemWidth = AppUtils.dp2px(ActivityFanceManage.this, 85f);
            avatarView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
            if ("1".equals(fences.get(position).getFenceID())) {
                imageLoader.load(R.drawable.icon_fence_0_add, avatarView);

            } else {
                imageLoader.load(fenceIcons[position % fenceIcons.length], avatarView);
            }
            memberView.setOnMemberViewClickListener(new MemberItemView.OnMemberViewClickListener() {

                @Override
                public void onMemberViewClick(View v) {
                    // The fence comes from the view's tag, set just before the view is returned,
                    // not from the captured position.
                    FenceModel fenceModel = (FenceModel) v.getTag();
                    if (fenceModel != null) {
                        if ("1".equals(fenceModel.getFenceID())) {
                            // Only the group's creator may add a fence; others get a toast.
                            // Existing fences open for everyone, and the creator flag is passed on
                            // so the detail screen can gate removal.
                            if (isGroupCreator()){
                                ActivityV3SafeRegionSelector.start(ActivityFanceManage.this, null, group.getGID(), 0);
                            }else {
                                ToastUtils.showToast(ActivityFanceManage.this,getString(R.string.tip_no_right_fence));
                            }
                        } else {
                            ActivityV3Fence.start(ActivityFanceManage.this, fenceModel, group.getGID(),isGroupCreator() ,0);
                        }
                    }
                }
            });
            memberView.setTag(fences.get(position));
            return memberView;
        }
    }
}
