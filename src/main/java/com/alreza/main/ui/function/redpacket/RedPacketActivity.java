/*
 * Shows the user's red packets in a pull-to-refresh list, reloading the first page from the server
 * on every resume and appending further pages on pull-up. onCreate binds the views and builds the
 * header and adapter, and loadRedPackets then fills the shared redPacketList. The size of the last
 * batch decides which pull directions stay enabled. updateList adds a single placeholder model
 * when the list is empty, and the adapter gives any row whose id is empty the empty-state layout.
 * Tapping a real row opens one of two screens, chosen by the packet's status, with the model
 * passed as the "model" extra.
 */
package com.alreza.main.ui.function.redpacket;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshRecyclerView;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.common.base.BaseActivity;
import com.alreza.common.base.BaseWebViewActivity;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.DateUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.main.R;
import com.alreza.main.api.RedPacketApi;
import com.alreza.main.model.redpacket.RedPacketList;
import com.alreza.main.model.redpacket.RedPacketModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包列表
 */
public class RedPacketActivity extends BaseActivity {

    /**
     * View fields are bound in initViews and are null until it runs.
     */
    RelativeLayout headLayout;
    ImageView backButton;
    ImageView functionButton;
    TextView titleView;

    PullToRefreshRecyclerView refreshLayout;

    private RedPacketAdapter adapter;
    private RecyclerView recyclerView;
    private RedPacketApi redPacketApi;

    /**
     * Backing list shared by the adapter, the pull-up handler, the click listener and updateList;
     * the load callback mutates it and then calls updateList, which calls notifyDataSetChanged.
     */
    private List<RedPacketModel> redPacketList = new ArrayList<>();
    /**
     * Single placeholder instance that onPullUpToRefresh checks by identity and updateList checks
     * with equals and remove, so replacing it with another instance would break both checks.
     */
    private RedPacketModel emptyPacket = new RedPacketModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_packet);

        // initViews binds the views that setupHeaderAndList dereferences, so it must run
        // first.
        redPacketApi = RedPacketApi.getInstance(this);
        initViews();
        setupHeaderAndList();
    }

    /**
     * Only looks up views and wires click listeners.
     */
    private void initViews() {
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        backButton = (ImageView) findViewById(R.id.iv_back);
        functionButton = (ImageView) findViewById(R.id.ib_function);
        titleView = (TextView) findViewById(R.id.tv_title_center);
        refreshLayout = (PullToRefreshRecyclerView) findViewById(R.id.pull_refresh_listview);

        findViewById(R.id.rl_add_red_location).setOnClickListener(this::onAddLocationClick);
        functionButton.setOnClickListener(this::onHelpClick);
        findViewById(R.id.ib_back).setOnClickListener(this::onBackClick);
    }

    private void onAddLocationClick(View view) {
        startActivity(new Intent(this, RedPacketCreateActivity.class));
    }

    private void onHelpClick(View view) {
        // Opens the help page in the shared web view screen, titled with the same string resource
        // as this screen's header.
        BaseWebViewActivity.start(this, this.getString(R.string.ctrl_red_packet_loc), "http://app.vendor.example/faqRedpack.html");
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A cursor of 0 requests the first page and replaces the whole list, so coming back from
        // the create or detail screens shows the current server state.
        loadRedPackets(0);
    }

    private void setupHeaderAndList() {
        backButton.setBackgroundResource(R.drawable.icon_back_white);
        titleView.setText(R.string.ctrl_red_packet_loc);
        titleView.setTextColor(Color.WHITE);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextSize(20f);
        applyStatusBarColor(getResources().getColor(R.color.title_red_bg));
        headLayout.setBackgroundColor(getResources().getColor(R.color.title_red_bg));
        functionButton.setBackgroundResource(R.drawable.icon_question_normal);
        functionButton.setVisibility(View.VISIBLE);

        // The pull-to-refresh wrapper owns the RecyclerView, so the layout manager and adapter are
        // set on the inner view it returns.
        recyclerView = refreshLayout.getRefreshableView();
        refreshLayout.setOnRefreshListener(refreshListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Row changes never resize the RecyclerView itself, so it can skip relayout of its own
        // bounds on data changes.
        recyclerView.setHasFixedSize(true);

        adapter = new RedPacketAdapter();
        recyclerView.setAdapter(adapter);
        // Both pull gestures stay off until a successful load chooses a mode; a failed load turns
        // them off again.
        refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    private PullToRefreshBase.OnRefreshListener2<RecyclerView> refreshListener = new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            loadRedPackets(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // The cursor for the next page is the time of the last shown item. An empty list, or
            // one ending with the placeholder, sends 0, and that reloads from the top instead of
            // appending.
            RedPacketModel model = redPacketList.size() != 0 ? redPacketList.get(redPacketList.size() - 1) : null;
            long lastTime = 0;
            if (model != null && model != emptyPacket) {
                lastTime = model.getTime();
            }
            loadRedPackets(lastTime);
        }
    };

    /**
     * Requests one page for the given cursor and adds the future to the inherited pendingRequests.
     * Success with a zero code and data replaces the list for cursor 0 and appends otherwise.
     * Success with a non-zero code or no data only stops the refresh animation. A failure shows
     * the server message and disables pulling.
     */
    private void loadRedPackets(long lastTime) {
        SimpleFuture future = redPacketApi.getRedPacketList(lastTime, new ResponseCallback<RedPacketList>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse source, int resultCode, final RedPacketList resultData, String msg, String extParam) {
                showProgress(false);
                refreshLayout.onRefreshComplete();
                if (resultCode == 0 && resultData != null && resultData.getData() != null) {
                    // The lambda captures the cursor this request was sent with, so a later
                    // request cannot change whether this reply replaces or appends.
                    if (lastTime == 0) {
                        redPacketList.clear();
                        redPacketList.addAll(resultData.getData());
                    } else {
                        redPacketList.addAll(resultData.getData());
                    }

                    // A batch of fewer than 20 items leaves only pull-down enabled, so pull-up is
                    // no longer offered. For example, 12 items set PULL_FROM_START, while 20 or
                    // more set BOTH.
                    if (resultData.getData().size() < 20) {
                        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    updateList();
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int resultCode, final String resultMsg, String rawData, String extParam) {
                showProgress(false);
                refreshLayout.onRefreshComplete();
                ToastUtils.show(RedPacketActivity.this, resultMsg);
                refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        });
        pendingRequests.add(future);
    }

    /**
     * Keeps one row available for the empty message when nothing is left, and drops the
     * placeholder once the head of the list is a real packet.
     */
    private void updateList() {
        if (redPacketList.size() == 0) {
            redPacketList.add(emptyPacket);
        } else {
            if (!redPacketList.get(0).equals(emptyPacket)) {
                redPacketList.remove(emptyPacket);
            }
        }
        adapter.notifyDataSetChanged();
    }

    class RedPacketAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int pos) {
            // Type 0 is the empty-state row and type 1 a real packet; onCreateViewHolder branches
            // on exactly these two values.
            if (TextUtils.isEmpty(redPacketList.get(pos).get_id())) {
                return 0;
            }
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            if (type == 1) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_red_packet, viewGroup, false);
                view.setOnClickListener(itemClickListener);
                return new RedPacketViewHolder(view);
            }

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_msg_empty, viewGroup, false);
            TextView emptyView = (TextView) view.findViewById(R.id.tv_tip);
            emptyView.setText(R.string.tip_red_packet_no_red);
            // The top padding is a quarter of the display height minus the view's reported height.
            // For example, a 1920-pixel display and a height of 0 give a padding of 480.
            int height = view.getHeight();
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) RedPacketActivity.this.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            view.setPadding(0, (dm.heightPixels - height) / 4, 0, 0);
            return new EmptyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
            // Empty-state holders need no binding, so only RedPacketViewHolder rows are filled.
            RedPacketModel model = redPacketList.get(i);
            if (vh instanceof RedPacketViewHolder) {
                RedPacketViewHolder viewHolder = (RedPacketViewHolder) vh;
                // The icon and the two status texts all come from the same status value through
                // getStatusIcon and getStatusText.
                viewHolder.packetIcon.setImageResource(getStatusIcon(model.getStatus()));
                viewHolder.newBadge.setVisibility(View.GONE);
                viewHolder.nameView.setText(model.getObj());
                int receiveText = getStatusText(true, model.getStatus());
                viewHolder.receiveView.setText(receiveText != -1 ? getString(receiveText) : "");
                // getTime is multiplied by 1000, treating it as seconds, before DateUtils formats
                // it.
                viewHolder.timeView.setText(getString(R.string.tip_red_packet_create_time, DateUtils.formatDateTime(model.getTime() * 1000L)));
                int statusText = getStatusText(false, model.getStatus());
                viewHolder.statusView.setText(statusText != -1 ? getString(statusText) : "");
                // Statuses above 1 get the grey top background, while 0 and 1 keep the selector.
                viewHolder.topLayout.setBackgroundResource(model.getStatus() > 1 ? R.drawable.item_red_top_grey_bg : R.drawable.item_red_selector);
                // The tag stores the adapter position that itemClickListener reads back. It is
                // rewritten on every bind, so a recycled view points at its current row.
                vh.itemView.setTag(i);
            }
        }

        @Override
        public int getItemCount() {
            return redPacketList.size();
        }
    }

    public class RedPacketViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout topLayout;
        ImageView packetIcon;
        ImageView newBadge;
        TextView nameView;
        TextView receiveView;
        TextView timeView;
        TextView statusView;

        public RedPacketViewHolder(View itemView) {
            super(itemView);
            topLayout = (RelativeLayout) itemView.findViewById(R.id.rl_top);
            packetIcon = (ImageView) itemView.findViewById(R.id.iv_red_packet);
            newBadge = (ImageView) itemView.findViewById(R.id.iv_new);
            nameView = (TextView) itemView.findViewById(R.id.tv_red_name);
            receiveView = (TextView) itemView.findViewById(R.id.tv_red_is_receive);
            timeView = (TextView) itemView.findViewById(R.id.tv_creat_time);
            statusView = (TextView) itemView.findViewById(R.id.tv_statue);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only type 1 rows get this listener, and their tag is set in onBindViewHolder.
            int position = (int) v.getTag();
            RedPacketModel model = redPacketList.get(position);
            if (model != null) {
                Intent intent;
                // Status 0 opens RedPacketLocActivity and every other status opens
                // RedPacketDetialActivity; both receive the model under the "model" key.
                if (model.getStatus() == 0) {
                    intent = new Intent(RedPacketActivity.this, RedPacketLocActivity.class);
                } else {
                    intent = new Intent(RedPacketActivity.this, RedPacketDetialActivity.class);
                }
                intent.putExtra("model", model);
                startActivity(intent);
            }
        }
    };

    /**
     * Status 0 has its own icon and 1 and 2 share one. Every other value, including negatives,
     * falls to the default.
     */
    private int getStatusIcon(int status) {
        switch (status) {
            case 0:
                return R.drawable.icon_red_open;
            case 1:
            case 2:
                return R.drawable.icon_red_packet;
            default:
                return R.drawable.icon_red_back;
        }
    }

    /**
     * isLeft picks between the two texts of a row: true gives the receive line and false the
     * status line. Statuses 1, 3 and 4 return the same string for both. Unknown statuses return
     * -1, which onBindViewHolder shows as empty text. For example, status 2 gives
     * tip_red_packet_not_get on the left and tip_red_packet_status_can_db on the right.
     */
    private int getStatusText(boolean isLeft, int status) {
        switch (status) {
            case 0:
                return isLeft ? R.string.tip_red_packet_get : R.string.tip_red_packet_status_sus;
            case 1:
                return R.string.tip_red_packet_not_get;
            case 2:
                return isLeft ? R.string.tip_red_packet_not_get : R.string.tip_red_packet_status_can_db;
            case 3:
                return R.string.tip_red_packet_status_db;
            case 4:
                return R.string.tip_red_packet_status_db_sus;
            default:
                return -1;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
