/*
 * Lets the user pick a share duration on a seek bar (0 to 240) and an optional tag, then share it
 * through a bottom popup of targets. Tapping share opens the popup only when the bar value is
 * above 0. Picking a target dismisses the popup and submits the duration, the trimmed tag and a
 * point value through ShareRecordManager. On code 0 with a non-empty JSON reply, the Title, Url,
 * Content and ImgUrl fields go into shareData, and doShare sends them to the chosen target.
 * Results from the tag editor come back under request code 101; other results go to the Tencent
 * SDK, whose listener reports the outcome as a toast.
 */
package com.alreza.main.ui.function.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.AppRecord;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.LogUtils;
import com.alreza.common.utils.ShareUtils;
import com.alreza.common.widget.ProgressSeekbarView;
import com.alreza.common.widget.ProgressingDialog;
import com.alreza.main.R;
import com.alreza.main.api.share.ShareListener;
import com.alreza.main.manager.share.ShareRecordManager;
import com.alreza.main.base.BaseMainActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this screen with ARouter under this path, so it can be opened by path rather than by
 * class.
 */
@Route(path = "/main/shareloc/page")
public class ShareLocationActivity extends BaseMainActivity {
    ProgressSeekbarView seekbar;

    TextView tagText;

    /**
     * Added to the shared ShareRecordManager in initViews and removed in onDestroy; removal needs
     * this same instance.
     */
    ShareListener shareCallback = new ShareListener() {
    };

    /**
     * Holds the share fields from the last successful reply; while it is null, doShare uses
     * resource strings and fixed URLs instead.
     */
    private Bundle shareData = null;
    /**
     * Created lazily on the first successful showSharePopup and reused after that.
     */
    private PopupWindow sharePopup;
    private ProgressingDialog progressDialog;
    private ShareRecordManager shareManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the base class's container with attachToRoot true, so
        // initViews can find its views through findViewById; the order of these two calls matters.
        getLayoutInflater().inflate(R.layout.activity_share_location, container, true);
        initViews();
    }

    @Override
    protected void onDestroy() {
        ShareRecordManager.getInstance(this).removeListener(shareCallback);
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onFunctionClick() {
        // Clears the badge both on screen and in the currentUser flag before opening the
        // management screen.
        unreadView.setVisibility(View.GONE);
        currentUser.setShareBadge(false);
        startActivity(new Intent(this, ShareManagementActivity.class));
    }

    private void initViews() {
        shareManager = ShareRecordManager.getInstance(this);
        seekbar = (ProgressSeekbarView) findViewById(R.id.psv);
        tagText = (TextView) findViewById(R.id.tv_tag);
        getIntent().getIntExtra("from", 0);
        findViewById(R.id.rl_tag).setOnClickListener(this::onTagClick);
        findViewById(R.id.btn_share).setOnClickListener(this::onShareClick);
        titleView.setText(R.string.ctrl_share_location);
        functionView.setVisibility(View.VISIBLE);
        functionView.setText(R.string.ctrl_share_management);
        progressDialog = new ProgressingDialog(this, R.string.tip_requesting);
        seekbar.setDraggingEnabled(true);
        // The bar runs from 0 to 240, and showSharePopup rejects 0 as "no time chosen".
        seekbar.setMax(240);
        unreadView.setVisibility(currentUser.hasShareBadge() ? View.VISIBLE : View.GONE);
        ShareRecordManager.getInstance(this).addListener(shareCallback);
    }

    private void onTagClick(View v) {
        openTagEditor();
    }

    private void onShareClick(View v) {
        showSharePopup();
    }

    public void openTagEditor() {
        // Hands over the current tag text; the edited tag is read back in onActivityResult under
        // request code 101 with RESULT_OK.
        ShareLocationTagActivity.start(this, tagText.getText().toString());
    }

    public void showSharePopup() {
        if (seekbar != null) {
            int time = seekbar.getValue();
            LogUtils.log("ShareLocationActivity", "shareTime:" + time);
            // A value of 0 or less shows a prompt to choose a time instead of the popup.
            if (time > 0) {
                if (sharePopup == null) {
                    initPopup();
                }
                sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                // Dims the whole window while the popup is open; the popup's dismiss listener
                // restores full opacity.
                setWindowAlpha(0.7f);
            } else {
                showToast(getString(R.string.tip_please_selecte_share_time));
            }
        }
    }

    /**
     * All four keys are required: JSONObject.getString throws when any is missing, for example a
     * reply without ImgUrl, and the exception is only printed, so nothing is shared and shareData
     * keeps its old value.
     */
    private void handleShareInfo(JSONObject j, AppRecord.MEDIA_TYPE type) {
        try {
            String title = j.getString("Title");
            String linkUrl = j.getString("Url");
            String contents = j.getString("Content");
            String imgUrl = j.getString("ImgUrl");
            Bundle bun = new Bundle();
            bun.putString("title", title);
            bun.putString("url", linkUrl);
            bun.putString("content", contents);
            bun.putString("imgUrl", imgUrl);
            // Empties the previous bundle before shareData is pointed at the new one.
            if (shareData != null && !shareData.isEmpty()) {
                shareData.clear();
            }
            shareData = bun;
            doShare(type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the popup once. Because it is focusable, touchable outside and has a background
     * drawable, a touch outside it or the back key dismisses it.
     */
    private void initPopup() {
        if (sharePopup == null) {
            View popupView = getLayoutInflater().inflate(R.layout.popup_me_share, null);
            sharePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sharePopup.setAnimationStyle(R.style.pickerpopwindow_anim_style);
            sharePopup.setFocusable(true);
            sharePopup.setOutsideTouchable(true);
            sharePopup.setBackgroundDrawable(new BitmapDrawable());
            sharePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Runs on every way the popup can close, so the dimming set in showSharePopup
                    // is always undone.
                    setWindowAlpha(1f);
                }
            });
            popupView.findViewById(R.id.ll_wx).setOnClickListener(shareClickListener);
            popupView.findViewById(R.id.ll_wxs).setOnClickListener(shareClickListener);
            popupView.findViewById(R.id.ll_qzone).setOnClickListener(shareClickListener);
            popupView.findViewById(R.id.ll_qq).setOnClickListener(shareClickListener);
            popupView.findViewById(R.id.ll_more).setOnClickListener(shareClickListener);
        }
    }

    /**
     * Closes the popup before submitting. The point argument is 0 for the two WeChat targets and 1
     * for "more", Qzone and QQ.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (sharePopup != null && sharePopup.isShowing()) {
                sharePopup.dismiss();
            }
            int id = v.getId();
            if (id == R.id.ll_more) {
                //更多
                submitShare(AppRecord.MEDIA_TYPE.MEDIA_SEND, 1);
            } else if (id == R.id.ll_wx) {
                //微信好友
                submitShare(AppRecord.MEDIA_TYPE.MEDIA_WEIXIN, 0);
            } else if (id == R.id.ll_wxs) {
                //微信朋友圈
                submitShare(AppRecord.MEDIA_TYPE.MEDIA_WEIXINSHAR, 0);
            } else if (id == R.id.ll_qzone) {
                //QQ空间
                submitShare(AppRecord.MEDIA_TYPE.MEDIA_QZONE, 1);
            } else if (id == R.id.ll_qq) {
                //QQ好友
                submitShare(AppRecord.MEDIA_TYPE.MEDIA_QQ, 1);
            }
        }
    };

    /**
     * The progress dialog is dismissed in both callbacks; on success that happens only after
     * handleShareInfo has already started the share.
     */
    private void submitShare(final AppRecord.MEDIA_TYPE mediaType, int point) {
        progressDialog.show();
        // Sends the seek bar value as a decimal string together with the trimmed tag.
        shareManager.shareLocation(String.valueOf(seekbar.getValue()), tagText.getText().toString().trim(),
                point, new ResponseCallback<JSONObject>() {

                    @Override
                    public void onSuccess(Exception e, AsyncHttpResponse source, int code, JSONObject json, String desc, String result) {
                        // A non-zero code or an empty JSON object ends silently with no share and
                        // no message, apart from closing the dialog.
                        if (code == 0 && json.length() != 0) {
                            MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_SHARE_TRACE_CORRECT_SUS");
                            handleShareInfo(json, mediaType);
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Exception e, AsyncHttpResponse source, int code, String desc, String result, String failedStr) {
                        progressDialog.dismiss();
                    }

                });
    }

    /**
     * Each branch reads from shareData field by field, falling back to defaults when it is null.
     * The boolean argument differs between the two WeChat cases and between the two QQ-family
     * cases.
     */
    private void doShare(AppRecord.MEDIA_TYPE type) {
        switch (type) {
            case MEDIA_WEIXIN:
                String title = (shareData == null) ? getString(R.string.tip_share_app_str_title) : shareData.getString("title");
                String desp = (shareData == null) ? getString(R.string.tip_share_app_str_desc) : shareData.getString("content");
                String url = shareData == null ? "http://home.example" : shareData.getString("url");
                ShareUtils.shareToWeChat(
                        ShareLocationActivity.this,
                        false,
                        title,
                        desp,
                        url);
                break;
            case MEDIA_WEIXINSHAR:
                String title2 = (shareData == null) ? getString(R.string.tip_share_app_str_title) : shareData.getString("title");
                String desp2 = (shareData == null) ? getString(R.string.tip_share_app_str_desc) : shareData.getString("content");
                String url2 = shareData == null ? "http://home.example" : shareData.getString("url");
                ShareUtils.shareToWeChat(
                        ShareLocationActivity.this,
                        true,
                        title2,
                        desp2,
                        url2);
                break;
            case MEDIA_QQ:
                String title3 = (shareData == null) ? getString(R.string.tip_share_app_str_title) : shareData.getString("title");
                String desp3 = (shareData == null) ? getString(R.string.tip_share_app_str_desc) : shareData.getString("content");
                // Double-brace initialisation builds a one-item list holding the image URL.
                ArrayList<String> imgUrls = new ArrayList<String>() {{
                    add(shareData == null ? "https://api.example/images/app_logo.png" : shareData.getString("imgUrl"));
                }};
                String url3 = shareData == null ? "http://home.example" : shareData.getString("url");
                ShareUtils.shareToQQ(
                        ShareLocationActivity.this,
                        false,
                        title3,
                        desp3,
                        imgUrls,
                        url3,
                        shareUiListener);
                break;
            case MEDIA_QZONE:
                String title4 = (shareData == null) ? getString(R.string.tip_share_app_str_title) : shareData.getString("title");
                String desp4 = (shareData == null) ? getString(R.string.tip_share_app_str_desc) : shareData.getString("content");
                ArrayList<String> imgUrls4 = new ArrayList<String>() {{
                    add(shareData == null ? "https://api.example/images/app_logo.png" : shareData.getString("imgUrl"));
                }};
                String url4 = shareData == null ? "http://home.example" : shareData.getString("url");
                ShareUtils.shareToQQ(
                        ShareLocationActivity.this,
                        true,
                        title4,
                        desp4,
                        imgUrls4,
                        url4,
                        shareUiListener);
                break;
            case MEDIA_SEND:
                // Plain-text system share; EXTRA_TEXT joins the content and the URL directly, with
                // no separator between them.
                Intent shareIntent = new Intent(Intent.ACTION_SEND) {{
                    setType("text/plain");
                    setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    putExtra(Intent.EXTRA_SUBJECT, shareData == null ? getString(R.string.tip_share_app_str_title) : shareData.getString("title"));
                    putExtra(Intent.EXTRA_TEXT, shareData == null ? "http://home.example" : (shareData.getString("content") + shareData.getString("url")));
                }};
                startActivity(shareIntent);
                break;
        }
        sharePopup.dismiss();
    }

    /**
     * Changing the alpha in the window attributes fades the whole activity window, not a single
     * view.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result closes the share popup first.
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
        // Only request 101 with RESULT_OK updates the tag; every other case, a cancelled tag edit
        // included, goes to the Tencent SDK when an instance exists.
        if (101 == requestCode && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                tagText.setText(data.getStringExtra("tag"));
            }
        } else {
            if (BaseApplication.getInstance().getTencent() != null) {
                BaseApplication.getInstance().getTencent();
                Tencent.onActivityResultData(requestCode, resultCode, data, shareUiListener);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives QQ share outcomes through Tencent.onActivityResultData. Toasts are posted with
     * runOnUiThread so they show whatever thread delivers the callback.
     */
    private IUiListener shareUiListener = new IUiListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(final UiError arg0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(getString(R.string.tip_share_failed));
                }
            });
        }

        @Override
        public void onComplete(Object arg0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(getString(R.string.tip_share_success));

                }
            });
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page tracking that onResume starts under the same name.
        MobclickAgent.onPageEnd("ACTION_ME_SET_TEAJECTORY_TO_SHARE");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ACTION_ME_SET_TEAJECTORY_TO_SHARE");
    }
}
