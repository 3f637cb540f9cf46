/*
 * Shows the user's location-share records as a list grouped under sticky date headers, and lets
 * the user act on a tapped record through a menu dialog. onCreate wraps ShareListAdapter in
 * animation decorators and calls loadShares, which replaces the shared `shares` list with the
 * server result. Tapping a row stores its record in selectedShare and rebuilds a menu whose items
 * depend on the record's status and on whether it has position records. ActionDialogListener maps
 * the chosen index to the location list, the share popup or a server operation. selectedShare is
 * the state that the listener, sendOperation and shareTo all read, so it must be set by a row
 * click before any of them runs.
 */
package com.alreza.main.ui.function.share;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.AppRecord;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.dialog.DialogBuilder2;
import com.alreza.common.dialog.SOSDialog;
import com.alreza.common.model.pos.ShareModel;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.ShareUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.widget.ProgressingDialog;
import com.alreza.main.R;
import com.alreza.main.manager.share.ShareRecordManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * @Description: 外发位置管理
 */

public class ShareManagementActivity extends BaseMeActivity {

    private StickyListHeadersListView listView;
    /**
     * Built from scratch on every row tap in buildActionDialogs: the full menu is created for any
     * status other than 1, the short menu for status 1.
     */
    private Dialog fullActionDialog;
    private Dialog shortActionDialog = null;

    private ProgressingDialog progressDialog;

    /**
     * Used only to cut a start time down to its calendar day for header grouping; it uses the
     * device's default time zone, unlike parseTimeMillis, which parses in GMT+8.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private PopupWindow sharePopup;

    /**
     * Operation codes passed to recordManager.operate; after a success, OP_STOP reloads the whole
     * list and any other code removes the record locally.
     */
    private int OP_STOP = 0;
    private int OP_DELETE = 1;

    /**
     * Set in ShareListAdapter.onClick before the menu is built; the dialog listener, sendOperation
     * and shareTo all act on this record.
     */
    private ShareModel selectedShare;
    ShareListAdapter adapter;
    List<ShareModel> shares = new ArrayList<>();
    private ShareRecordManager recordManager;
    /**
     * Sent along with every operation request to recordManager.operate.
     */
    private int pageSize = 30;

    @Override
    public void onFunctionClick() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the base activity's container, and the title comes from a
        // string resource.
        getLayoutInflater().inflate(R.layout.activity_footmore, container, true);
        titleView.setText(R.string.ctrl_share_location_manager);
        listView = (StickyListHeadersListView) findViewById(R.id.lv_foot_more);
        listView.setFitsSystemWindows(true);
        adapter = new ShareListAdapter();
        // The list adapter is wrapped twice: an alpha fade-in animator, then a decorator that
        // keeps sticky headers working over that animator. Both wrappers start animating after a
        // 150 ms delay.
        com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter adAdapter = new com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter(adapter);
        com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator mWrapperAdapter = new com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator(adAdapter);
        mWrapperAdapter.setListViewWrapper(new com.nhaarman.listviewanimations.util.StickyListHeadersListViewWrapper(listView));
        adAdapter.getViewAnimator().setInitialDelayMillis(150);
        mWrapperAdapter.getViewAnimator().setInitialDelayMillis(150);
        listView.setAdapter(mWrapperAdapter);

        //V6_ACTION_SHARE_TRACE_CORRECT_DETAIL_UN_VIP
        if (dataManager.getVipLevel() != 1) {
            MobclickAgent.onEvent(this, "V6_ACTION_SHARE_TRACE_CORRECT_DETAIL_UN_VIP");
        }
        loadShares();
    }

    private void loadShares() {
        // The manager is fetched on every load; sendOperation depends on this field, which is set
        // before any row exists to be tapped.
        recordManager = ShareRecordManager.getInstance(getApplicationContext());
        // A new progress dialog replaces the reference each time, so onDestroy can dismiss only
        // the most recent one.
        progressDialog = new ProgressingDialog(this, R.string.tip_loading);
        if (progressDialog.isShowing()) {
            return;
        }
        progressDialog.show();
        recordManager.fetchShares(new ResponseCallback<ShareModel.ShareList>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int reponseCode, ShareModel.ShareList serverData, String msg, String rawData) {
                progressDialog.dismiss();
                // Only response code 0 with non-null data changes the list; any other result
                // leaves the rows already shown in place.
                if (reponseCode == 0) {
                    if (serverData != null && serverData.getData() != null) {
                        // Clearing before adding replaces the list rather than appending, so
                        // reloading after OP_STOP adds no duplicate rows.
                        shares.clear();
                        shares.addAll(serverData.getData());
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int reponseCode, String msg, String serverData, String rawData) {
                // A failed fetch only hides the spinner and keeps the current rows.
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing here stops a still-visible progress window from outliving the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 构建操作弹窗
     */
    private void buildActionDialogs() {
        // Whether the record has any positions decides if the "location" entry is the first menu
        // item.
        List<?> list = selectedShare.getPoslist();
        // Status 1 gets the short menu, [location, delete] or just [delete]. Every other status
        // gets [location, other, add time, delete], or the last three only when there are no
        // positions.
        if (selectedShare.getStatus() == 1) {
            shortActionDialog = new DialogBuilder2(this).setTitle(getString(R.string.ctrl_more))
                    .setItems(list != null && list.size() > 0 ? new String[]{
                            getString(R.string.ctrl_share_management_loc),
                            getString(R.string.tip_share_delete)
                    } : new String[]{
                                    getString(R.string.tip_share_delete)
                            },
                            new ActionDialogListener()).create();
            shortActionDialog.setCancelable(true);
        } else {
            fullActionDialog = new DialogBuilder2(this).setTitle(getString(R.string.ctrl_more))
                    .setItems(list != null && list.size() > 0 ? new String[]{
                            getString(R.string.ctrl_share_management_loc),
                            getString(R.string.tip_share_other),
                            getString(R.string.tip_share_addtime),
                            getString(R.string.tip_share_delete),
                    } : new String[]{

                            getString(R.string.tip_share_other),
                            getString(R.string.tip_share_addtime),
                            getString(R.string.tip_share_delete),
                    }, new ActionDialogListener()).create();
            fullActionDialog.setCancelable(true);
        }
    }

    /**
     * Turns a menu index into an action. It must stay in step with the item order built in
     * buildActionDialogs.
     */
    private class ActionDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            List<?> list = selectedShare.getPoslist();
            // 没有位置记录时弹窗少了第一项，下标后移一位
            if (list == null || list.size() <= 0) {
                // Without positions, the "location" item is missing, so the index is shifted to
                // match the layout with positions. For example, tapping "other" at index 0 of the
                // three-item menu becomes case 1.
                i = i + 1;
            }
            // Case 1 is "other" in the full menu and "delete" in the short menu, so it is split on
            // status. Case 2 is the full menu's third item (tip_share_addtime), which sends
            // OP_STOP; case 3 is the full menu's delete.
            switch (i) {
                case 0:
                    // VIP level 1 opens the position list; any other level opens SOSDialog with
                    // type 7 and the source and position extras.
                    if (dataManager.getVipLevel() == 1) {
                        ShareLocationListActivity.start(ShareManagementActivity.this, selectedShare.getPoslist());
                    } else {
                        Intent intent = new Intent(ShareManagementActivity.this, SOSDialog.class);
                        intent.putExtra("TYPE", 7);
                        intent.putExtra("csource", "location_locus");
                        intent.putExtra("position", "locus_manage");
                        startActivity(intent);
                    }
                    break;
                case 1:
                    if (selectedShare.getStatus() == 0) {
                        // The popup is built lazily on its first use and then reused for later
                        // records; shareTo reads selectedShare when a target is chosen.
                        if (sharePopup == null) {
                            initSharePopup();
                        }
                        sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                        // The window is dimmed to 0.7 while the popup is open; the popup's dismiss
                        // listener restores it to 1.0.
                        setWindowAlpha(0.7F);
                    } else {
                        sendOperation(OP_DELETE);
                    }
                    break;
                case 2:
                    sendOperation(OP_STOP);
                    break;
                case 3:
                    sendOperation(OP_DELETE);
                    break;
            }
        }
    }

    private void sendOperation(final int op) {
        // The request carries the record id, pageSize and the op code. Failures and non-zero codes
        // are ignored, so the list stays as it was.
        recordManager.operate(selectedShare.getShareID(), pageSize, op, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int reponseCode, JSONObject serverData, String msg, String rawData) {
                if (reponseCode == 0) {
                    if (op == OP_STOP) {
                        // Stopping changes the record on the server, so the whole list is fetched
                        // again rather than patched locally. The work is posted with runOnUiThread
                        // because it touches views.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                loadShares();
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // A delete removes the same selectedShare object the row was bound
                                // to, and the list refreshes without a server round trip.
                                shares.remove(selectedShare);
                                adapter.notifyDataSetChanged();
                                ToastUtils.show(ShareManagementActivity.this, getString(R.string.tip_delete_success));
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int reponseCode, String msg, String serverData, String rawData) {

            }
        });
    }


    /**
     * Caches a row's views together with the record it currently shows, so the click handler can
     * get the record back from the view's tag.
     */
    class ItemHolder {
        private TextView timeText;
        private TextView contentText;
        private TextView stateText;
        private TextView numText;
        private ShareModel share;

        public ItemHolder(View view) {
            timeText = (TextView) view.findViewById(R.id.tv_time);
            contentText = (TextView) view.findViewById(R.id.tv_content);
            stateText = (TextView) view.findViewById(R.id.tv_state);
            numText = (TextView) view.findViewById(R.id.tv_num);
        }
    }

    /**
     * Reads the activity's `shares` list directly and is also the click listener of every row it
     * inflates.
     */
    public class ShareListAdapter extends BaseAdapter implements View.OnClickListener, StickyListHeadersAdapter {

        @Override
        public int getCount() {
            return shares == null ? 0 : shares.size();
        }

        @Override
        public Object getItem(int i) {
            return shares.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id; ids are not stable across reloads.
            return i;
        }


        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }

        /**
         * 根据位置返回加载的布局类型
         */
        @Override
        public int getItemViewType(int position) {
            return (int) getHeaderId(position);

        }

        /**
         * 显示每条数据
         */
        @Override
        public View getView(int position, View object, ViewGroup viewGroup) {
            View convertView = object;
            ItemHolder holder;
            // A recycled view is reused only when its tag is an ItemHolder; otherwise a new row is
            // inflated and wired up.
            if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ItemHolder) {
                holder = (ItemHolder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.item_share_manage, null, false);
                holder = new ItemHolder(convertView);
                // Each new row sends its clicks to this adapter's onClick.
                convertView.setOnClickListener(this);
                convertView.setTag(holder);
            }

            ShareModel share = shares.get(position);
            // The holder is rebound on every call, so a recycled row's clicks act on the record it
            // now shows.
            holder.share = share;
            // Start and end are parsed as GMT+8 and shown as HH:mm in the device zone; a time that
            // fails to parse becomes 0 and shows as the epoch time.
            holder.timeText.setText(getString(R.string.tip_share_time_value, timeFormat.format(new Date(parseTimeMillis(share.getStartTime()))),
                    timeFormat.format(new Date(parseTimeMillis(share.getEndTime())))));
            List<?> list = share.getPoslist();
            // The count appears only when positions exist; otherwise the text is cleared, so a
            // recycled row doesn't keep an old count.
            if (list != null && list.size() > 0) {
                holder.numText.setText(getString(R.string.ctrl_share_management_loc_result, list.size()));
            } else {
                holder.numText.setText("");
            }
            // Empty content shows a placeholder string; the content must not be null, because its
            // length is read directly.
            holder.contentText.setText(share.getContent().length() == 0 ? getString(R.string.tip_share_no_value) : share.getContent());
            // Status 0 gets the blue state label; every other status gets the green one.
            if (share.getStatus() == 0) {
                SpannableString spannableString = new SpannableString(getString(R.string.tip_share_state_blue));
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_blue)), 0, spannableString.length(), 0);
                holder.stateText.setText(spannableString);
            } else {
                SpannableString spannableString = new SpannableString(getString(R.string.tip_share_state_green));
                spannableString.setSpan(new ForegroundColorSpan(Color.GREEN), 0, spannableString.length(), 0);
                holder.stateText.setText(spannableString);
            }
            return convertView;
        }


        @Override
        public View getHeaderView(int i, View view, ViewGroup viewGroup) {
            View convertView = view;
            HeaderHolder headerHolder;
            // A header view without a HeaderHolder tag is inflated anew; otherwise its holder is
            // reused.
            if (convertView == null || convertView.getTag() == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_relation_list_parant, viewGroup, false);
                headerHolder = new HeaderHolder(convertView);
                convertView.setTag(headerHolder);
            } else {
                headerHolder = (HeaderHolder) convertView.getTag();
            }

            String item = "";
            // The header id is the millisecond value of the start day's local midnight, so
            // formatting it gives that day's label.
            Date date = new Date(getHeaderId(i));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");// 设置时间格式
            // Language type 1 uses a "year month-name day" pattern; every other language uses the
            // Chinese year-month-day pattern.
            if (AppUtils.getLanguageType() == 1) {
                sdf = new SimpleDateFormat("yyyy MMM dd");
            }
            item = sdf.format(date);
            headerHolder.titleText.setText(item);

            return convertView;
        }

        /**
         * 以开始时间所在日期作为分组头的id
         */
        @Override
        public long getHeaderId(int i) {
            // Formatting the start time to yyyy-MM-dd and parsing it back drops the time of day,
            // leaving local midnight. Starts at 10:15 and 18:40 on the same day therefore share
            // one id and one header. If that parse fails, the id is 0.
            ShareModel share = (ShareModel) getItem(i);
            String standarDataTimeStr = dateFormat.format(new Date(parseTimeMillis(share.getStartTime())));
            try {
                return dateFormat.parse(standarDataTimeStr).getTime();
            } catch (Exception ignored) {
            }
            return 0;
        }


        @Override
        public void onClick(View view) {
            // Each tap rebuilds the menus, so their items reflect the record's current status and
            // positions.
            ItemHolder holder = (ItemHolder) view.getTag();
            selectedShare = holder.share;
            buildActionDialogs();
            if (selectedShare.getStatus() == 0) {
                fullActionDialog.show();
            } else {
                shortActionDialog.show();
            }
        }
    }

    class HeaderHolder {
        TextView titleText;

        public HeaderHolder(View view) {
            titleText = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" as GMT+8 time and returns 0 when parsing fails. A null string
     * makes parse throw NullPointerException, which the outer catch turns into 0.
     */
    public static long parseTimeMillis(String time) {
        long result = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            Date date = null;
            try {
                date = format.parse(time);
                result = date.getTime();
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return result;
    }

    /**
     * Closes the popup first, then maps the tapped view's id to a share target; ids outside the
     * five share targets do nothing.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (sharePopup != null) {
                sharePopup.dismiss();
            }
            int id = v.getId();
            if (id == R.id.ll_more) {// 其它
                shareTo(AppRecord.MEDIA_TYPE.MEDIA_SEND);
            } else if (id == R.id.ll_wx) {// 微信
                shareTo(AppRecord.MEDIA_TYPE.MEDIA_WEIXIN);
            } else if (id == R.id.ll_wxs) {// 朋友圈
                shareTo(AppRecord.MEDIA_TYPE.MEDIA_WEIXINSHAR);
            } else if (id == R.id.ll_qzone) {// 空间
                shareTo(AppRecord.MEDIA_TYPE.MEDIA_QZONE);
            } else if (id == R.id.ll_qq) {// qq
                shareTo(AppRecord.MEDIA_TYPE.MEDIA_QQ);
            }
        }
    };
    /**
     * Receives results only from the QQ and QZone shares in shareTo. An error or a completion is
     * shown as a toast on the UI thread; a cancel does nothing.
     */
    private IUiListener shareListener = new IUiListener() {
        @Override
        public void onError(UiError arg0) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.show(ShareManagementActivity.this, getString(R.string.tip_share_failed));

                }
            });
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object arg0) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.show(ShareManagementActivity.this, getString(R.string.tip_share_success));
                }
            });
        }

    };

    private void initSharePopup() {
        // The null check lets this method be called more than once and still build only one popup.
        if (sharePopup == null) {
            View view = getLayoutInflater().inflate(R.layout.popup_me_share, null);
            sharePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置弹出窗体动画效果
            sharePopup.setAnimationStyle(R.style.pickerpopwindow_anim_style);
            sharePopup.setFocusable(true);
            sharePopup.setOutsideTouchable(true);
            // A background drawable lets outside touches dismiss a focusable PopupWindow on older
            // Android versions.
            sharePopup.setBackgroundDrawable(new BitmapDrawable());
            // 设置弹出窗体需要软键盘，防止软件自挡住弹出窗体
            sharePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            // 再设置模式，和Activity的一样，覆盖，调整大小。
            sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // Every way of closing the popup restores the window alpha to 1.0, undoing the dimming
            // applied when it was shown.
            sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    sharePopup.dismiss();
                    setWindowAlpha(1.0F);
                }
            });
            view.findViewById(R.id.ll_wx).setOnClickListener(menuClickListener);
            view.findViewById(R.id.ll_wxs).setOnClickListener(menuClickListener);
            view.findViewById(R.id.ll_qzone).setOnClickListener(menuClickListener);
            view.findViewById(R.id.ll_qq).setOnClickListener(menuClickListener);
            view.findViewById(R.id.ll_more).setOnClickListener(menuClickListener);
        }
    }

    /**
     * QQ and QZone use shareWebWithImage with a one-image list, the boolean picking QZone. WeChat
     * chat and moments use shareWeb, with true picking moments. MEDIA_SEND starts a plain-text
     * ACTION_SEND with the title as subject and the URL as text.
     */
    private void shareTo(AppRecord.MEDIA_TYPE mediaType) {
        switch (mediaType) {
            case MEDIA_QQ:
                ShareUtils.shareWebWithImage(this, false, selectedShare.getTitle(), selectedShare.getContent(), new ArrayList<String>() {
                    {
                        add(selectedShare.getImgUrl());
                    }
                }, selectedShare.getUrl(), shareListener);
                break;
            case MEDIA_QZONE:
                ShareUtils.shareWebWithImage(this, true, selectedShare.getTitle(), selectedShare.getContent(), new ArrayList<String>() {
                    {
                        add(selectedShare.getImgUrl());
                    }
                }, selectedShare.getUrl(), shareListener);
                break;
            case MEDIA_WEIXIN:
                ShareUtils.shareWeb(this, false, selectedShare.getTitle(), selectedShare.getContent(), selectedShare.getUrl());
                break;
            case MEDIA_WEIXINSHAR:
                ShareUtils.shareWeb(this, true, selectedShare.getTitle(), selectedShare.getContent(), selectedShare.getUrl());
                break;
            case MEDIA_SEND:
                // An anonymous Intent subclass whose initializer block sets the type, flags and
                // extras before startActivity receives it.
                startActivity(new Intent(Intent.ACTION_SEND) {
                    {
                        // 分享类型为纯文本
                        setType("text/plain");
                        // The new-task flag starts the target app's share screen in its own task.
                        setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // 分享的标题
                        putExtra(Intent.EXTRA_SUBJECT, selectedShare.getTitle());
                        // 分享的链接
                        putExtra(Intent.EXTRA_TEXT, selectedShare.getUrl());
                    }
                });
                break;
        }
        // The popup is always initialised here, because shareTo is reached only from its menu
        // buttons.
        sharePopup.dismiss();
    }


    /**
     * Changes the alpha of the activity's whole window, used here to dim the screen behind the
     * share popup.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }
}
