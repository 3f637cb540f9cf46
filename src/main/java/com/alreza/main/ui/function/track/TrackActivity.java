/*
 * Shows one member's location track for a single day, with a map view and a list view of the same
 * points, a collapsible date panel, a share-image popup and, for some members, a push switch.
 * onCreate resolves the member and builds the views; setupMap picks the starting mode and loads
 * today through loadDay. Each day's response is flattened by onDayInfoLoaded and stored through
 * onDataReady and updatePosData, and the fragments read it back through the public getters.
 * viewMode (0 map, 1 list) is shared state that setViewMode, the slide animator listener and
 * refreshCurrentFragment all read, so it must be updated before the animator runs.
 */
package com.alreza.main.ui.function.track;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.api.MemberApi;
import com.alreza.common.api.pos.PosApi;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.db.model.MemberModel;
import com.alreza.common.model.pos.PosOneDayCityInfo;
import com.alreza.common.model.pos.PosOneDayDetailInfo;
import com.alreza.common.model.pos.PosOneDayInfo;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.ShareUtils;
import com.alreza.common.utils.DateUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.utils.DistanceUtils;
import com.alreza.common.utils.LogUtils;
import com.alreza.common.widget.ProgressingDialog;
import com.alreza.common.widget.SlideSwitchView;
import com.alreza.main.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

@Route(path = "/main/track")
public class TrackActivity extends BaseMeActivity {
    /**
     * The same three literals are used everywhere a fragment is found or created by tag, so any
     * change has to be made in both places.
     */
    public static final String[] FRAGMENT_TAGS = new String[]{
            "trackmapfragment", "tracklistfragment", "trackdatefragment"
    };

    /**
     * The member goes in under the "member" key, which onCreate reads back with
     * getSerializableExtra when no saved state holds one.
     */
    public static void start(Context context, MemberModel member) {
        Intent intent = new Intent(context, TrackActivity.class);
        intent.putExtra("member", member);
        context.startActivity(intent);
    }

    private SlideSwitchView pushSwitch;
    private View pushLayout;
    private ImageView dateLeftButton;
    private TextView dateCenterText;
    private ImageView dateRightButton;
    private View titleImage;
    private RelativeLayout mapLayout;
    private RelativeLayout listLayout;
    private RelativeLayout dateLayout;
    private RelativeLayout mainLayout;
    private View timeView;
    /**
     * Built lazily by getLoadingDialog and reused by every day load; onDestroy dismisses it if it
     * is still showing.
     */
    ProgressingDialog progressDialog;

    /**
     * The member is resolved first from saved state, then from the launch intent, and the activity
     * finishes before any view work if neither has one, so every later step can dereference
     * member.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With attachToRoot true, inflate returns container itself, so rootView holds the
        // container rather than the inflated layout's own root.
        rootView = getLayoutInflater().inflate(R.layout.activity_track, container, true);
        if (savedInstanceState != null && savedInstanceState.containsKey("TraceActivity:member"))
            member = (MemberModel) savedInstanceState.getSerializable("TraceActivity:member");
        if (member == null)
            member = (MemberModel) getIntent().getSerializableExtra("member");
        // 如果还是null的话，退出这个界面
        if (member == null) {
            finish();
            return;
        }
        trackService = PosApi.getInstance(getApplicationContext());
        dateLeftButton = (ImageView) findViewById(R.id.iv_title_date_left);
        dateCenterText = (TextView) findViewById(R.id.tv_title_date_center);
        dateRightButton = (ImageView) findViewById(R.id.iv_title_date_right);
        titleImage = findViewById(R.id.iv_title_img);
        mainLayout = (RelativeLayout) findViewById(R.id.fl_main);
        mapLayout = (RelativeLayout) findViewById(R.id.rl_map);
        listLayout = (RelativeLayout) findViewById(R.id.rl_list);
        dateLayout = (RelativeLayout) findViewById(R.id.rl_date);
        timeView = findViewById(R.id.tv_time);
        pushLayout = findViewById(R.id.ll_push);
        pushSwitch = (SlideSwitchView) findViewById(R.id.sv_push);


        findViewById(R.id.iv_title_date_left).setOnClickListener(v -> {
            onPreviousDateClick();
        });
        findViewById(R.id.iv_title_date_right).setOnClickListener(v -> {
            onNextDateClick();
        });
        findViewById(R.id.tv_title_date_center).setOnClickListener(v -> {
            onTitleClick();
        });
        findViewById(R.id.iv_title_img).setOnClickListener(v -> {
            onTitleClick();
        });
        findViewById(R.id.tv_time).setOnClickListener(v -> {
            onTitleClick();
        });
        functionButton.setVisibility(View.GONE);
        functionView.setVisibility(View.VISIBLE);
        functionView.setText(R.string.ctrl_track_display_model_map_);
        // Comparing the member's UID with the logged-in user id picks between the own-track title
        // and the friend title, which is formatted with the member's name.
        if (member.getUID().equals(dataManager.getUserId())) {
            showTrackContent();
            titleView.setText(R.string.ctrl_my_track);
        } else {
            titleView.setText(member != null ? getString(R.string.ctrl_friend_track, member.getName()) : getString(R.string.ctrl_track_collection));
            if (member != null) {
                showTrackContent();
            } else {
                findViewById(R.id.ll_no_foot_print).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_foot_print_main).setVisibility(View.GONE);
                functionView.setVisibility(View.GONE);
            }
        }

        // The push switch row is shown only when DType is 1; it starts checked when PPush is 1,
        // and each toggle sends 1 or 0 to updateTrackSwitch.
        if (member.getDType() == 1) {
            pushLayout.setVisibility(View.VISIBLE);
            pushSwitch.setChecked(member.getPPush() == 1);
            pushSwitch.setOnCheckedChangeWidgetListener((v, isChecked) -> {
                updateTrackSwitch(isChecked ? 1 : 0);
            });
        }


    }

    /**
     * Shows the main track layout, hides the empty-state layout and re-shows the mode toggle
     * before setupMap runs; setupMap may hide the toggle again.
     */
    private void showTrackContent() {
        findViewById(R.id.ll_foot_print_main).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_no_foot_print).setVisibility(View.GONE);
        functionView.setVisibility(View.VISIBLE);
        setupMap();
    }

    /**
     * The pre-draw listener removes itself, so initMapAnimator runs once, after mainLayout has
     * been measured; ensureAnimator covers a toggle that comes before that first draw.
     */
    private void setupMap() {
        // 布局测量完成后再初始化列表的切换动画
        mainLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mainLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                initMapAnimator();
                // Returning false cancels the drawing pass that triggered this callback.
                return false;
            }
        });

        // When getMapType returns 1, both the list and map fragments are added and the screen
        // starts in list mode. For any other value only the map fragment is added, the mode is
        // map, and the toggle is hidden, so the list cannot be reached.
        if (sun.mappal.HybridMapFactory.getMapType() == 1) {
            preloadFragments();
            viewMode = 1;
        } else {
            getFragment("trackmapfragment");
            viewMode = 0;
            functionView.setVisibility(View.GONE);
        }
        initDate();
    }

    /**
     * The dialog is created once and kept in progressDialog; setCancelable(true) lets the user
     * dismiss it, but that does not cancel the request it covers.
     */
    private Dialog getLoadingDialog() {

        if (progressDialog == null) {
            progressDialog = new ProgressingDialog(R.style.DimProgressingDialog, this);
            progressDialog.setCancelable(true);
        }
        return progressDialog;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Same key that onCreate checks, so a recreated activity keeps the member it was showing.
        outState.putSerializable("TraceActivity:member", member);
    }

    /**
     * Looks the fragment up by tag and only creates it when the fragment manager has none with
     * that tag, so repeated calls normally reuse one instance.
     */
    public TrackBaseFragment getFragment(String tag) {
        LogUtils.debug("TrackActivity", "invoke getFragment " + tag);
        TrackBaseFragment fragment = (TrackBaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null)
            fragment = initFragment(tag);
        return fragment;
    }

    /**
     * Each tag gets its own container: the map goes into rl_map, the list into rl_list and the
     * date panel into rl_date. Only the map fragment is given the share callback. An unknown tag
     * adds nothing and returns null.
     */
    public TrackBaseFragment initFragment(String tag) {
        LogUtils.debug("TrackActivity", "invoke initFragment " + tag);
        TrackBaseFragment fragment = null;
        switch (tag) {
            case "trackmapfragment":
                fragment = new TrackMapFragment();
                ((TrackMapFragment) fragment).setOnShareListener(shareImageCallback);
                getSupportFragmentManager().beginTransaction().add(R.id.rl_map, fragment, tag).commit();
                break;
            case "tracklistfragment":
                fragment = new TrackListFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.rl_list, fragment, tag).commit();
                break;
            case "trackdatefragment":
                fragment = new TrackDateFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.rl_date, fragment, tag).commit();
                break;
        }
        return fragment;
    }

    /**
     * Resets the map fragment, flips between map (0) and list (1) with the slide animation, and
     * collapses the date panel if it is open. The arguments of setExpanded are (doAnim, expanded),
     * so (true, false) means animate closed.
     */
    @Override
    public void onFunctionClick() {
        ((TrackMapFragment) getFragment("trackmapfragment")).reset();
        setViewMode(viewMode == 0 ? 1 : 0, true);
        if (isExpanded()) {
            setExpanded(true, false);
        }
    }

    /**
     * Same order as onFunctionClick: reset the map, request the neighbouring day, then collapse an
     * open date panel. calendar only moves to the new day when its response arrives.
     */
    void onPreviousDateClick() {
        ((TrackMapFragment) getFragment("trackmapfragment")).reset();
        previousDate();
        if (isExpanded()) {
            setExpanded(true, false);
        }
    }

    void onNextDateClick() {
        ((TrackMapFragment) getFragment("trackmapfragment")).reset();
        nextDate();
        if (isExpanded()) {
            setExpanded(true, false);
        }
    }

    /**
     * The date text, the arrow image and the time view all open or close the date panel with
     * animation.
     */
    void onTitleClick() {
        toggleDatePanel(true);
    }

    /**
     * Built by initMapAnimator. It fades the list layout in and slides it down from one full
     * height above; a reverse run fades it out and slides it back up.
     */
    private ValueAnimator slideAnimator;
    /**
     * Running start() takes the list to visible (list mode) and reverse() takes it to hidden (map
     * mode). The listener shows the list for either direction and decides its final visibility
     * from viewMode.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            // 动画开始一定是要显示列表布局的
            listLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // 动画结束了，如果是地图模式，就隐藏列表布局
            listLayout.setVisibility(viewMode == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // Cancelling goes through the same path as finishing, so an interrupted slide still
            // leaves the list visibility matching viewMode.
            onAnimationEnd(animator);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    /**
     * The list layout is sized to mainLayout's height so that translationY of -height moves it
     * fully out of view. For example, with a height of 1200 the slide runs from -1200 to 0 over
     * 300 ms.
     */
    private void initMapAnimator() {
        int height = mainLayout.getMeasuredHeight();
        // If the layout has not been measured yet, an unconstrained measure gives a height to use
        // instead of 0; with 0 the slide would have no distance.
        if (height == 0) {
            mainLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height = mainLayout.getMeasuredHeight();
        }
        ViewGroup.LayoutParams layoutParams = listLayout.getLayoutParams();
        layoutParams.height = height;
        listLayout.setLayoutParams(layoutParams);
        slideAnimator = ObjectAnimator.ofPropertyValuesHolder(listLayout,
                PropertyValuesHolder.ofFloat("alpha", 0.f, 1.f),
                PropertyValuesHolder.ofFloat("translationY", -height, 0.f));
        slideAnimator.setDuration(300);
        slideAnimator.addListener(animatorListener);

    }

    /**
     * Lets setViewMode run before the pre-draw callback has built the animator.
     */
    private void ensureAnimator() {
        if (slideAnimator == null) {
            initMapAnimator();
        }
    }

    public boolean isMine() {
        return dataManager.getUserId().equals(member.getUID());
    }

    /**
     * Public so the fragments can read the member whose track is shown; it is also written to
     * saved state.
     */
    public MemberModel member;
    /**
     * 0 means map mode and 1 means list mode. Starts at 1 and is overwritten by setupMap.
     */
    private int viewMode = 1;

    /**
     * The new mode is stored before the animator runs, because the listener reads viewMode when
     * the animation ends. With animate false, or when the mode does not change, the list is shown
     * or hidden directly with no animation.
     */
    public void setViewMode(int mode, boolean animate) {
        int current = viewMode;
        viewMode = mode;
        if (mode == 0) {
            functionView.setText(R.string.ctrl_track_display_model_list_);
            mapLayout.setVisibility(View.VISIBLE);
            if (animate && current != mode) {
                ensureAnimator();
                getFragment("trackmapfragment").refresh();
                // A running slide is turned around in place, so a second tap during the 300 ms
                // reverses from the current position.
                if (slideAnimator.isRunning())
                    slideAnimator.reverse();
                else {
                    // Calling end() first puts the animator at its fully shown state, so reverse()
                    // then plays the whole hide from the start.
                    slideAnimator.end();
                    slideAnimator.reverse();
                }
            } else
                listLayout.setVisibility(View.GONE);
        } else {
            functionView.setText(R.string.ctrl_track_display_model_map_);
            mapLayout.setVisibility(View.GONE);
            // The map layout is hidden immediately, and the list slides in over the area while its
            // fragment refreshes.
            if (animate && current != mode) {
                ensureAnimator();
                getFragment("tracklistfragment").refresh();
                if (slideAnimator.isRunning())
                    slideAnimator.reverse();
                else
                    slideAnimator.start();
            } else {
                listLayout.setVisibility(View.VISIBLE);
                listLayout.setTranslationY(0);
            }
        }
    }

    private void preloadFragments() {
        getFragment("tracklistfragment");
        getFragment("trackmapfragment");
    }


    /**
     * Holds the shown day as zero-padded month and day and is used only as the date label on the
     * share image.
     */
    private String dateText;

    /**
     * The next arrow starts disabled, and the first request is always for the current day.
     */
    private void initDate() {
        calendar = Calendar.getInstance();
        dateRightButton.setEnabled(false);
        loadDay(Calendar.getInstance());
    }

    private void previousDate() {
        loadDay(DateUtils.getPreviousDay(calendar));
    }

    private void nextDate() {
        loadDay(DateUtils.nextDay(calendar));
    }

    /**
     * Keeps only the most recent day request. An earlier one is overwritten, so back and onDestroy
     * can only cancel the latest.
     */
    private SimpleFuture pendingRequest = null;

    PosApi trackService;

    /**
     * The day whose data is shown; onDataReady sets it when a response is handled, and
     * previousDate and nextDate step from it.
     */
    Calendar calendar;

    /**
     * Sets the date label, shows the loading dialog and asks for the member's points for one day,
     * using a yyyyMMdd string with English digits. Success and failure both end in onDataReady,
     * which moves calendar to value.
     */
    public void loadDay(Calendar value) {
        // Calendar.MONTH is zero-based, hence the +1; 5 March gives MONTH 2 and day 5, formatted
        // as 03 and 05 around the literal characters.
        dateText = String.format("%1$02d月%2$02d日", value.get(Calendar.MONTH) + 1, value.get(Calendar.DAY_OF_MONTH));
        // Tomorrow at 00:00:00, taken when the request starts; onDataReady turns it into the
        // cutoff that decides whether the next-day button is enabled.
        Calendar nextDay = Calendar.getInstance();
        nextDay.add(Calendar.DATE, 1);
        nextDay.set(Calendar.HOUR_OF_DAY, 0);
        nextDay.set(Calendar.MINUTE, 0);
        nextDay.set(Calendar.SECOND, 0);

        dateCenterText.setText(DateUtils.formatDate(value));
        String date = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(value.getTime());
        Dialog loadingDialog = getLoadingDialog();
        loadingDialog.show();
        pendingRequest = trackService.getOneDayPos(member.getUID(), date, new ResponseCallback<PosOneDayInfo>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int code, PosOneDayInfo responseData, String desc, String debug) {
                loadingDialog.dismiss();
                MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_SEND_VIEW_FOOT_SUS");
                onDayInfoLoaded(responseData, nextDay, value);
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse asyncHttpResponse, int code, String desc, String debug, String bodyString) {
                loadingDialog.dismiss();
                // On failure the stored lists are emptied and passed on with zero counts, so the
                // fragments show an empty day, and the error text is shown as a toast.
                posDetailList.clear();
                posDetailMap.clear();
                onDataReady(posDetailList, posDetailMap, 0, 0, nextDay, value);
                showToast(desc);
            }
        });


    }

    /**
     * Flattens the per-city groups into one point list. The map is keyed by each point's flat
     * position and holds its city group index under "parentIndex" and the city name under
     * "cityIndex". For example, city A with 2 points and city B with 1 gives keys 0 and 1 holding
     * "0" and A, and key 2 holding "1" and B.
     */
    private void onDayInfoLoaded(PosOneDayInfo responseData, Calendar nextDay, Calendar value) {
        if (responseData == null)
            return;
        int cityCount = 0;
        int count = 0;
        List<PosOneDayDetailInfo> posDetailList = new ArrayList<>();
        Map<Integer, Map<String, String>> posDetailMap = new HashMap<>();
        try {
            cityCount = responseData.getCityNum();
            count = responseData.getPosNum();
            // Either count being zero skips the loop, so an empty day passes empty collections
            // with those counts.
            if (cityCount != 0 && count != 0) {
                int detailIndex = 0;
                int cityIndex = 0;
                for (PosOneDayCityInfo posOneDayCityInfo : responseData.getPos()) {
                    String city = posOneDayCityInfo.getCity();
                    for (PosOneDayDetailInfo posOneDayDetailInfo : posOneDayCityInfo.getDetail()) {
                        // Each detail is stamped with its group's city, so the list entries carry
                        // the city without the map.
                        posOneDayDetailInfo.setCity(city);
                        Map<String, String> pair = new HashMap<>();
                        pair.put("parentIndex", String.valueOf(cityIndex));
                        pair.put("cityIndex", city);
                        posDetailList.add(posOneDayDetailInfo);
                        posDetailMap.put(detailIndex, pair);
                        detailIndex++;
                    }
                    cityIndex++;

                }
            }
            onDataReady(posDetailList, posDetailMap, cityCount, count, nextDay, value);
        } catch (Exception e) {
            // If the loop throws, whatever was collected before the exception is still delivered
            // with the counts already read.
            onDataReady(posDetailList, posDetailMap, cityCount, count, nextDay, value);
        }


    }


    /**
     * Moves nextDay back one day and one second, to 23:59:59 of the day loadDay ran, then enables
     * the next arrow unless value is after that instant. It stores value as the shown day and
     * updates the date panel and the visible fragment. Any exception is logged, so a failed
     * refresh does not crash the callback.
     */
    private void onDataReady(List<PosOneDayDetailInfo> posDetailList, Map<Integer, Map<String, String>> posDetailMap, int cityCount, int count, Calendar nextDay, Calendar value) {
        try {
            nextDay.add(Calendar.DATE, -1);
            nextDay.add(Calendar.SECOND, -1);
            calendar = value;
            dateRightButton.setEnabled(!value.after(nextDay));
            refreshDateFragment();
            updatePosData(posDetailList, posDetailMap, cityCount, count);
        } catch (Exception e) {
            LogUtils.error("TrackActivity", e.toString());
        }
    }


    /**
     * Back cancels the pending day request before normal back handling, so a late response is not
     * delivered to a finishing activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                if (pendingRequest != null && !pendingRequest.isCancelled())
                    pendingRequest.cancel();
                break;

        }
        return super.onKeyDown(keyCode, event);
    }


    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * findFragment is used instead of getFragment, so a date panel that has never been opened is
     * not created just to be told about the date change.
     */
    private void refreshDateFragment() {
        TrackBaseFragment fragment = (TrackBaseFragment) findFragment("trackdatefragment");
        if (fragment != null)
            fragment.onDateChanged();
        dateCenterText.setText(DateUtils.formatDate(calendar));
    }

    public Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    private boolean expanded = false;

    /**
     * Flips the current expanded state; setExpanded and animateDatePanel do the work.
     */
    public void toggleDatePanel(boolean doAnim) {
        setExpanded(doAnim, !expanded);
    }

    public void setExpanded(boolean doAnim, boolean expanded) {
        this.expanded = expanded;
        animateDatePanel(doAnim);
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    /**
     * Unlike refreshDateFragment, this uses getFragment, so the first toggle creates and adds the
     * date fragment. The arrow's final rotation is set directly; the open animation plays only
     * when expanding with animation, and every other case plays the close animation.
     */
    private void animateDatePanel(boolean doAnim) {
        TrackBaseFragment fragment = getFragment("trackdatefragment");
        if (fragment != null)
            fragment.onExpandChanged(doAnim);
        titleImage.setRotation(expanded ? 180 : 0);
        titleImage.startAnimation(
                AnimationUtils.loadAnimation(this, expanded && doAnim ? R.anim.anim_rotate_z_open : R.anim.anim_rotate_z_close));
    }

    /**
     * These are replaced on every load by updatePosData, so fragments should read them through the
     * getters after refresh rather than keep a reference.
     */
    private List<PosOneDayDetailInfo> posDetailList = new ArrayList<>();
    private Map<Integer, Map<String, String>> posDetailMap = new HashMap<>();

    /**
     * Stores the new day's data and counts, clears the selected point to -1, and refreshes only
     * the fragment for the current viewMode.
     */
    private void updatePosData(List<PosOneDayDetailInfo> posDetailList, Map<Integer, Map<String, String>> posDetailMap, int cityCount, int count) {
        this.posDetailList = posDetailList;
        this.posDetailMap = posDetailMap;
        this.cityCount = cityCount;
        this.posCount = count;
        selectedIndex = -1;
        refreshCurrentFragment();
    }

    public List<PosOneDayDetailInfo> getPosDetailList() {
        if (posDetailList == null)
            return null;
        return posDetailList;
    }

    public Map<Integer, Map<String, String>> getPosDetailMap() {
        if (posDetailMap == null)
            return null;
        return posDetailMap;
    }

    private void refreshCurrentFragment() {
        getFragment(viewMode == 1 ? "tracklistfragment" : "trackmapfragment").refresh();
    }

    int cityCount = 0;
    int posCount = 0;

    /**
     * Index into posDetailList of the point chosen in the map or list, or -1 for none; each new
     * day resets it.
     */
    int selectedIndex = -1;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Stores the new index and passes the previous one to the map fragment, so it can update both
     * the old and the new marker; isMove is passed through unchanged.
     */
    public void setSelectedIndex(boolean isMove, int value) {
        int oldIndex = selectedIndex;
        selectedIndex = value;
        TrackBaseFragment fragment = getFragment("trackmapfragment");
        if (fragment != null) {
            fragment.onSelectedIndexChanged(isMove, oldIndex);
        }

    }

    /**
     * Cancels the latest request and closes the loading dialog before the window goes away.
     */
    @Override
    protected void onDestroy() {
        if (pendingRequest != null && !pendingRequest.isCancelled())
            pendingRequest.cancel();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ACTION_HOME_FOOT");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_HOME_FOOT");
    }

    private PopupWindow sharePopup;
    private Bitmap shareBitmap;
    private View rootView;

    /**
     * Builds the share popup once, full width at the bottom. The focusable, outside-touchable
     * setup with a background drawable lets a touch outside close it. Every target button shares
     * one click listener.
     */
    private void initSharePopup() {
        if (sharePopup == null) {
            View layout = getLayoutInflater().inflate(R.layout.popup_me_share, null);
            sharePopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sharePopup.setAnimationStyle(R.style.popup_window_anim_style);
            sharePopup.setFocusable(true);
            sharePopup.setOutsideTouchable(true);
            sharePopup.setBackgroundDrawable(new BitmapDrawable());
            sharePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    sharePopup.dismiss();
                }
            });
            layout.findViewById(R.id.ll_qzone).setOnClickListener(shareClickListener);
            layout.findViewById(R.id.ll_wx).setOnClickListener(shareClickListener);
            layout.findViewById(R.id.ll_wxs).setOnClickListener(shareClickListener);
            layout.findViewById(R.id.ll_qq).setOnClickListener(shareClickListener);
            layout.findViewById(R.id.ll_more).setOnClickListener(shareClickListener);
        }
    }

    /**
     * Share results can come in off the main thread, so the success and failure toasts are posted
     * with runOnUiThread; a cancel shows nothing.
     */
    private IUiListener shareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(TrackActivity.this, R.string.tip_share_success);
                }
            });
        }

        @Override
        public void onError(UiError uiError) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(TrackActivity.this, R.string.tip_share_failed);
                }
            });
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Four buttons go to shareTo with their media type. The "more" button instead sends a system
     * ACTION_SEND intent carrying shareBitmap as an image stream plus invite text.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.ll_qzone) {
                shareTo(com.alreza.common.AppRecord.MEDIA_TYPE.MEDIA_QZONE);
            } else if (id == R.id.ll_wx) {
                shareTo(com.alreza.common.AppRecord.MEDIA_TYPE.MEDIA_WEIXIN);
            } else if (id == R.id.ll_wxs) {
                shareTo(com.alreza.common.AppRecord.MEDIA_TYPE.MEDIA_WEIXINSHAR);
            } else if (id == R.id.ll_qq) {
                shareTo(com.alreza.common.AppRecord.MEDIA_TYPE.MEDIA_QQ);
            } else if (id == R.id.ll_more) {
                Intent intent = new Intent(Intent.ACTION_SEND) {
                    {
                        setType("image/*");
                        setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        putExtra(Intent.EXTRA_STREAM, ShareUtils.getImageUri(shareBitmap));
                        putExtra(Intent.EXTRA_TEXT, getString(R.string.tip_share_send_invite_content) + "https://app.example");
                    }
                };
                startActivity(intent);
            }
        }
    };

    /**
     * Given to the map fragment in initFragment; it receives the rendered map and a track length,
     * builds the composite image into shareBitmap, and only then shows the popup, so every target
     * reads the new image.
     */
    private TrackMapFragment.OnShareListener shareImageCallback = new TrackMapFragment.OnShareListener() {

        @Override
        public void onShare(Bitmap bitmap, double length) {
            shareBitmap = drawShareImage(bitmap, ((BitmapDrawable) getResources().getDrawable(R.drawable.qr_fangzoudiu)).getBitmap(), length);
            if (sharePopup == null) {
                initSharePopup();
            }
            sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    };


    /**
     * Two target pairs call the same ShareUtils method and differ only in the boolean flag. The
     * popup is dismissed after any target, including one with no matching case.
     */
    private void shareTo(com.alreza.common.AppRecord.MEDIA_TYPE type) {
        switch (type) {

            case MEDIA_WEIXIN:
                ShareUtils.shareToWeChat(this, shareBitmap, false);
                break;
            case MEDIA_WEIXINSHAR:
                ShareUtils.shareToWeChat(this, shareBitmap, true);
                break;
            case MEDIA_QQ:
                ShareUtils.shareToQQ(this, shareBitmap, true, shareListener);
                break;
            case MEDIA_QZONE:
                ShareUtils.shareToQQ(this, shareBitmap, false, shareListener);
                break;
        }
        sharePopup.dismiss();

    }

    private CharSequence headerText;

    /**
     * Copies the map bitmap and draws the watermark at its bottom-left corner. Thick round-capped
     * lines form pill-shaped backgrounds for the text. The line at y 60 is 90 wide under the name
     * and date, with a 70-wide second pill over the name only; the line at y 190 is under the
     * summary. The 50-px white text baselines sit 16 and 17 px below those centres.
     */
    private Bitmap drawShareImage(Bitmap originBitmap, Bitmap watermark, double length) {
        //分享图像
        Bitmap newBitmap = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(), originBitmap.getConfig());
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(originBitmap, 0, 0, null);
        //水印图像
        canvas.drawBitmap(watermark, 0, originBitmap.getHeight() - watermark.getHeight(), null);
        String txt = dataManager.getUserName();

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#99383838"));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(90);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);

        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        paint1.setColor(Color.parseColor("#34d788"));
        paint1.setStrokeWidth(70);
        paint1.setStyle(Paint.Style.FILL);
        paint1.setStrokeCap(Paint.Cap.ROUND);

        Paint paint2 = new Paint();
        paint2.setColor(Color.parseColor("#99383838"));
        paint2.setAntiAlias(true);
        paint2.setStrokeWidth(90);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setStrokeCap(Paint.Cap.ROUND);

        //画笔
        Paint paint3 = new Paint();
        paint3.setColor(Color.parseColor("#FFFFFF"));
        paint3.setAntiAlias(true);
        paint3.setTextSize(50);
        paint3.setStyle(Paint.Style.FILL);
        // Adding the distance to the Html result with + turns it into a plain String, so the
        // summary is drawn without the markup's styling.
        headerText = Html.fromHtml(getString(R.string.tip_track_list_header_title, cityCount == 0 ? 0 : cityCount, posCount == 0 ? 0 : posCount));
        headerText = headerText + DistanceUtils.formatDistance((float) length);
        float nameLen = paint3.measureText(txt);
        float dateLen = paint3.measureText(dateText);

        float headerLen = paint3.measureText(headerText.toString());
        canvas.drawLine(60, 60, 60 + nameLen + 10 + dateLen, 60, paint);
        canvas.drawLine(60, 60, 60 + nameLen, 60, paint1);
        canvas.drawLine(60, 190, 60 + headerLen, 190, paint2);

        canvas.drawText(txt, 60, 76, paint3);
        // The date starts 40 px after the name, while its background pill only extends nameLen +
        // 10 + dateLen from x 60.
        canvas.drawText(dateText, 60 + nameLen + 40, 76, paint3);
        canvas.drawText(headerText, 0, headerText.length(), 60, 207, paint3);


        return newBitmap;
    }

    private void showTipDialog(int status) {
        new com.alreza.main.ui.dialog.TrackPushTipDialog(this, status).build().show();
    }

    /**
     * Shows progress while the push state is sent. On success it logs an open or close event and
     * shows a tip dialog for the new state. On failure it shows the error and flips the switch
     * back, so the switch matches the unchanged server state.
     */
    private void updateTrackSwitch(int pushState) {
        showProgress(true);
        MemberApi.getInstance(this).setPositionPush(member.getUID(), pushState, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int code, JSONObject responseData, String desc, String debug) {
                MobclickAgent.onEvent(TrackActivity.this, pushState == 0 ? "V6_ACTION_TRACK_CLOSE" : "V6_ACTION_TRACK_OPEN");
                showProgress(false);
                if (mapLayout != null)
                    showTipDialog(pushState);
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse asyncHttpResponse, int code, String desc, String debug, String bodyString) {
                ToastUtils.show(TrackActivity.this, desc);
                showProgress(false);
                if (pushSwitch != null)
                    pushSwitch.setChecked(!pushSwitch.isChecked());
            }
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

}
