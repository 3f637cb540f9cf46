/*
 * Shows a friend's step history on pager pages with a tab row and radio indicators, and lets the
 * user toggle the pedometer, pick a daily step target and share a screenshot. onCreate takes
 * friendId and pedoMode from saved state first and from the launching intent second, sets up the
 * header, switch, indicators and tabs, then calls loadFootprint. loadFootprint fills stepCounts
 * from the server's "data" array, or with seven zeros on failure, and setupViewPager then builds
 * the step and record fragments from it. The share popup is created on the first function click,
 * after the content view is captured into shareBitmap. Its buttons go through onClick to shareTo
 * or a system send intent, and SDK share results reach shareListener through onActivityResult.
 */
package com.alreza.device.ui.function.footprint;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.AppRecord;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.widget.OptionPickerPopup;
import com.alreza.common.widget.SlideSwitchView;
import com.alreza.device.R;
import com.alreza.device.api.DeviceApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/device/footPrint")
public class FootPrintActivity extends BaseMeActivity implements View.OnClickListener {


    private ViewPager viewPager;
    private LinearLayout tabLayout;
    /**
     * Tabs and indicator buttons are indexed by page number in onPageSelected. tabViews is sized
     * in initViews and filled in initTabs.
     */
    private TextView[] tabViews;
    private RadioButton[] indicatorButtons;
    private int tabCount;
    private RadioGroup indicatorGroup;
    private FootPrintActivity.FootPrintPagerAdapter pagerAdapter;
    private OptionPickerPopup targetPopup;
    private List<Integer> stepCounts = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private PopupWindow sharePopup;
    private Bitmap shareBitmap;
    /**
     * A value of 1 turns the switch on in initViews. It is saved and restored together with
     * friendId.
     */
    private int pedoMode;
    private SlideSwitchView footSwitch;
    private String friendId;
    private DeviceApi deviceApi;
    private View contentView;


    /**
     * Each toast is posted through runOnUiThread, so it runs on the UI thread whichever thread
     * delivers the callback.
     */
    private IUiListener shareListener = new IUiListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(Object response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    com.alreza.common.utils.ToastUtils.show(FootPrintActivity.this, R.string.tip_share_success);
                }
            });
        }

        @Override
        public void onError(UiError uiError) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    com.alreza.common.utils.ToastUtils.show(FootPrintActivity.this, R.string.tip_share_failed);
                }
            });
        }
    };

    /**
     * Holds the picker labels "3000" through "15000". Picker index i maps to targetLabels.get(i).
     */
    ArrayList<String> targetLabels = new ArrayList<>();
    private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            updateProgress(false, true, " ");
            // The switch state is sent as 1 for on and 0 for off.
            deviceApi.setPedometerSwitch(friendId, isChecked ? 1 : 0, new ResponseCallback<String>() {
                @Override
                public void onSuccess(Exception e, AsyncHttpResponse source, int resultCode, String result, String subFunction, String jsonKey) {
                    showProgress(false);
                    // The response can arrive after the views are gone, so the switch is touched
                    // only while it still exists.
                    if (null == footSwitch) {
                        return;
                    }
                    // Only a result code of 0 counts as success; any other code reverts the
                    // switch.
                    if (resultCode == 0) {
                        com.alreza.common.utils.ToastUtils.show(FootPrintActivity.this, getString(R.string.tip_modify_success));

                    } else {
                        // revert the switch without triggering this listener again
                        com.alreza.common.utils.ToastUtils.show(FootPrintActivity.this, getString(R.string.tip_modify_faile));
                        footSwitch.setOnCheckedChangeListener(null);
                        footSwitch.setChecked(!isChecked);
                        footSwitch.setOnCheckedChangeListener(switchListener);

                    }
                }

                @Override
                public void onFailure(Exception e, AsyncHttpResponse source, int resultCode, String result, String subFunction, String jsonKey) {
                    showProgress(false);
                    com.alreza.common.utils.ToastUtils.show(FootPrintActivity.this, result);
                    if (null == footSwitch) {
                        return;
                    }
                    // This is the same revert as for a non-zero result code. The listener is
                    // detached so that setChecked does not send another request.
                    footSwitch.setOnCheckedChangeListener(null);
                    footSwitch.setChecked(!isChecked);
                    footSwitch.setOnCheckedChangeListener(switchListener);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = getLayoutInflater().inflate(R.layout.activity_watch_footprint, container, true);
        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_VIEW_STEP_COUNT_SUS");
        indicatorGroup = (RadioGroup) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.lv_viewpager);
        tabLayout = (LinearLayout) findViewById(R.id.ll_tab);
        footSwitch = (SlideSwitchView) findViewById(R.id.tv_foot_switch);
        findViewById(R.id.tv_foot_setting).setOnClickListener(this::onSettingClick);

        // Values restored from saved state take precedence over the intent extras.
        if (savedInstanceState != null && savedInstanceState.containsKey("FootPrintActivity:fid")) {
            friendId = savedInstanceState.getString("FootPrintActivity:fid");
            pedoMode = savedInstanceState.getInt("FootPrintActivity:pedo");
        }

        // This falls back to the launching intent. A missing "pedo" extra defaults to 0, which
        // leaves the switch off.
        if (TextUtils.isEmpty(friendId)) {
            friendId = getIntent().getStringExtra("friendId");
            pedoMode = getIntent().getIntExtra("pedo", 0);
        }
        // Without a friend id there is no data to request, so the activity is closed.
        if (TextUtils.isEmpty(friendId)) {
            finish();
        }


        // Must be set before loadFootprint and before the switch listener can fire.
        deviceApi = DeviceApi.getInstance(getApplicationContext());
        // initViews must run before initTabs because it sets tabCount and allocates tabViews,
        // which initTabs fills. It also creates targetPopup, which the setting button opens.
        initViews();
        initTabs();
        loadFootprint();
    }

    private void onSettingClick(View view) {
        // show the step target picker
        openTargetPicker();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is handed to the SDK so that shareListener learns the outcome of a share
        // started by shareTo.
        if (BaseApplication.getInstance().getTencent() != null) {
            if (shareListener != null) {
                BaseApplication.getInstance().getTencent().onActivityResultData(requestCode, resultCode, data, shareListener);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {
        headLayout.setBackgroundColor(getResources().getColor(R.color.main_blue));
        splitView.setBackgroundColor(getResources().getColor(R.color.main_blue));
        functionButton.setVisibility(View.GONE);
        titleView.setText(getResources().getString(R.string.ctrl_watch_footprint));
        functionView.setVisibility(View.VISIBLE);
        functionView.setText(R.string.ctrl_share);


        // The initial state is set before the listener is attached, so opening the screen sends no
        // request.
        footSwitch.setChecked(pedoMode == 1);

        footSwitch.setOnCheckedChangeListener(switchListener);
        // Indicator buttons are collected in child order, so button j belongs to page j.
        indicatorButtons = new RadioButton[indicatorGroup.getChildCount()];
        for (int i = 0; i < indicatorGroup.getChildCount(); i++) {
            indicatorButtons[i] = (RadioButton) indicatorGroup.getChildAt(i);
        }

        tabCount = tabLayout.getChildCount();
        tabViews = new TextView[tabCount];
        // This is a picker index, not a step count: index 0 preselects the "3000" label.
        int target = 0;
        showTargetDialog(target);

    }


    /**
     * Each tab stores its index as a tag, and a click jumps the pager to that page. Tab 0 starts
     * selected, disabled and in white, so clicks on the current tab do nothing; the other tabs use
     * the translucent colour.
     */
    private void initTabs() {
        for (int i = 0; i < tabCount; i++) {
            tabViews[i] = (TextView) tabLayout.getChildAt(i);
            tabViews[i].setTag(i);
            tabViews[i].setEnabled(true);
            tabViews[i].setSelected(false);
            if (i == 0) {
                tabViews[0].setTextColor(getResources().getColor(R.color.white));
            } else {
                tabViews[i].setTextColor(getResources().getColor(R.color.white_transparent));
            }

            tabViews[i].setSelected(false);
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem((int) v.getTag());
                }
            });
        }
        tabViews[0].setEnabled(false);
        tabViews[0].setSelected(true);
    }

    /**
     * Runs from both callbacks of loadFootprint. Each call appends two fragments, and the pager
     * shows fragments.size() pages.
     */
    private void setupViewPager() {

        // Both pages take a copy of stepCounts, which is filled before this method is called.
        fragments.add(new FootStepFragment(stepCounts));
        fragments.add(new FootRecordFragment(stepCounts));
        // The fragments are added before this check, so they stay in the list even when there is
        // no pager.
        if (null == viewPager) {
            return;
        }
        pagerAdapter = new FootPrintActivity.FootPrintPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Every tab and indicator is reset before the selected one is highlighted. For example,
        // selecting page 1 disables tab 1, turns its text white and checks indicator 1. tabCount
        // and the indicator count must cover every page index.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {

                for (int j = 0; j < tabCount; j++) {
                    tabViews[j].setEnabled(true);
                    tabViews[j].setSelected(false);
                    tabViews[j].setTextColor(getResources().getColor(R.color.white_transparent));
                    indicatorButtons[j].setChecked(false);
                }

                tabViews[i].setEnabled(false);
                tabViews[i].setSelected(true);
                tabViews[i].setTextColor(getResources().getColor(R.color.white));
                indicatorButtons[i].setChecked(true);

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

        });
    }

    @Override
    public void onFunctionClick() {
        // capture the current screen content as the image to share
        contentView.destroyDrawingCache();
        contentView.setDrawingCacheEnabled(true);
        contentView.buildDrawingCache();
        shareBitmap = contentView.getDrawingCache();

        // The popup is built once and reused on later clicks.
        if (null == sharePopup) {
            createSharePopup();
        }
        sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // The window is dimmed while the popup shows; the dismiss listener restores full opacity.
        setWindowAlpha(0.7f);
    }

    /**
     * Relies on targetPopup, which initViews creates through showTargetDialog.
     */
    void openTargetPicker() {
        targetPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back.
        outState.putString("FootPrintActivity:fid", friendId);
        outState.putInt("FootPrintActivity:pedo", pedoMode);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.ll_more) {
            // Uses an anonymous Intent subclass whose initializer attaches the bitmap captured at
            // the last function click, plus an invite text, to a generic send action.
            startActivity(new Intent(Intent.ACTION_SEND) {
                {
                    setType("image/*");
                    setFlags(FLAG_ACTIVITY_NEW_TASK);
                    putExtra(Intent.EXTRA_STREAM, com.alreza.common.utils.ShareUtils.getImageUri(shareBitmap));
                    putExtra(Intent.EXTRA_TEXT, getString(R.string.tip_share_send_invite_content) + "https://download.example");
                }
            });
        } else if (id == R.id.ll_wx) {
            shareTo(AppRecord.MEDIA_TYPE.MEDIA_WEIXIN);
        } else if (id == R.id.ll_wxs) {

            shareTo(AppRecord.MEDIA_TYPE.MEDIA_WEIXINSHAR);
        } else if (id == R.id.ll_qzone) {
            shareTo(AppRecord.MEDIA_TYPE.MEDIA_QZONE);
        } else if (id == R.id.ll_qq) {
            shareTo(AppRecord.MEDIA_TYPE.MEDIA_QQ);
        }
    }

    /**
     * Every button in the popup uses this activity as its click listener, so taps end up in
     * onClick.
     */
    private void createSharePopup() {

        if (null == sharePopup) {
            View contentView = getLayoutInflater().inflate(R.layout.popup_me_share, null);
            sharePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sharePopup.setAnimationStyle(R.style.popup_window_anim_style);
            sharePopup.setFocusable(true); // 取得焦点
            //注意  要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的
            sharePopup.setOutsideTouchable(true);
            sharePopup.setBackgroundDrawable(new BitmapDrawable());
            sharePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {    //弹框消失的时候的一个回调

                @Override
                public void onDismiss() {
                    // Dismissal also restores the window alpha set in onFunctionClick.
                    sharePopup.dismiss();
                    setWindowAlpha(1f);
                }
            });
            contentView.findViewById(R.id.ll_qzone).setOnClickListener(this);
            contentView.findViewById(R.id.ll_wx).setOnClickListener(this);
            contentView.findViewById(R.id.ll_wxs).setOnClickListener(this);
            contentView.findViewById(R.id.ll_qq).setOnClickListener(this);
            contentView.findViewById(R.id.ll_more).setOnClickListener(this);
        }
    }

    /**
     * Nothing is shared until the pages exist and the first page has a view. The popup is
     * dismissed after the share call returns.
     */
    private void shareTo(AppRecord.MEDIA_TYPE type) {
        String step = "0";
        if (fragments.size() == 0) {
            return;
        }

        Fragment fg = firstPage();
        // The page's view exists only once the pager has created it.
        if (fg.getView() == null) {
            return;
        }
        TextView textStep = fg.getView().findViewById(R.id.tv_foot_num);
        step = textStep.getText().toString();

        switch (type) {
            case MEDIA_WEIXIN:
                // The boolean argument picks between the two targets of each share helper, as the
                // case labels pair them.
                com.alreza.common.utils.ShareUtils.shareToWeChat(FootPrintActivity.this, shareBitmap, false);
                break;
            case MEDIA_WEIXINSHAR:
                com.alreza.common.utils.ShareUtils.shareToWeChat(FootPrintActivity.this, shareBitmap, true);
                break;
            case MEDIA_QQ:
                com.alreza.common.utils.ShareUtils.shareToQQ(FootPrintActivity.this, shareBitmap, true, shareListener);
                break;
            case MEDIA_QZONE:
                com.alreza.common.utils.ShareUtils.shareToQQ(FootPrintActivity.this, shareBitmap, false, shareListener);
                break;
        }
        sharePopup.dismiss();
    }

    /**
     * Prefers a FootStepFragment that the fragment manager holds with a view, and falls back to
     * the first entry of fragments. Callers check that the list is not empty first.
     */
    private Fragment firstPage() {
        // After recreation the pager shows restored fragments, not the ones in the list.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof FootStepFragment && f.getView() != null) {
                return f;
            }
        }
        return fragments.get(0);
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Builds a new picker from the labels and preselects index current. The loop produces 13
     * labels, 3000, 4000, up to 15000.
     */
    private void showTargetDialog(int current) {
        targetPopup = new OptionPickerPopup(FootPrintActivity.this, getString(R.string.ctrl_device_foot_target));
        targetPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        targetPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // step targets from 3000 to 15000 in steps of 1000
        for (int i = 3000; i <= 15000; ) {
            targetLabels.add(i + "");
            i += 1000;
        }


        targetPopup.setOptions(targetLabels);
        targetPopup.setSelectedIndex(current);

        targetPopup.setOnOptionSelectedListener(new OptionPickerPopup.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int i, int i1, int i2) {
                // A selection made before loadFootprint has produced pages is dropped entirely,
                // including the stored target.
                if (fragments.size() == 0) {
                    return;
                }
                Fragment fg = firstPage();
                // Without the page's view only the target is stored; the page reads it when created.
                if (fg.getView() != null) {
                    TextView textStep = fg.getView().findViewById(R.id.tv_taget);
                    // For example, index 2 puts the label "5000" into the goal string.
                    textStep.setText(getString(R.string.ctrl_goal_target, targetLabels.get(i)));
                }

                // The chosen label is parsed back to a number and stored through the base class's
                // dataManager, so index 12 stores 15000.
                dataManager.setFootTarget(Integer.valueOf(targetLabels.get(i)));
            }
        });
    }
    /**
     * Hides the progress indicator in both callbacks and builds the pages from whatever stepCounts
     * then holds.
     */
    public void loadFootprint() {
        showProgress(true);
        deviceApi.getFootprint(friendId, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse source, int resultCode, JSONObject result, String subFunction, String jsonKey) {
                showProgress(false);
                if(null!=result){
                    try {
                        // A missing or non-array "data" field throws here. It is caught below, so
                        // no pages are built and the old stepCounts are left untouched.
                        JSONArray jsonArray = result.getJSONArray("data");
                        stepCounts.clear();
                        // Values are copied in array order; a non-numeric entry throws part-way,
                        // leaving stepCounts partly filled and no pages built.
                        for(int i=0;i<jsonArray.length();i++)
                        {
                            stepCounts.add(jsonArray.getInt(i));
                        }
                        setupViewPager();
                    }catch (JSONException e1)
                    {
                        e1.printStackTrace();
                    }

                }

            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int resultCode, String result, String subFunction, String jsonKey) {
                // show an empty week when loading fails
                showProgress(false);
                stepCounts.clear();
                // Seven zeros give the pages one zero entry per day of a week.
                for (int i = 0; i < 7; i++) {
                    stepCounts.add(0);
                }
                setupViewPager();
            }
        });
    }

    /**
     * Backs the pager with the fragments list, so page i is fragments.get(i) and the page count
     * grows with every setupViewPager call.
     */
    public class FootPrintPagerAdapter extends FragmentPagerAdapter {

        public FootPrintPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }


    }


}
