/*
 * Lets the user place a circular fence on a map and submit it for a group, made of a center point,
 * a radius chosen from a picker, a short name and the address looked up for the center. onCreate
 * builds the views and radius options and starts map creation. Once the map is ready, initData
 * reads the intent (an existing fence, or else the coordinates held by DataManager) and setupMap
 * centers the camera and starts address lookups. Camera moves, radius picks and tapped search tips
 * update selectedLatLng and the drawn circle, while LocationTracker results fill userLocation and
 * the search box. saveFence needs both selectedLatLng and userLocation, sends the fence through
 * PrefsHelper.addFence, and closes the screen on success.
 */
package com.alreza.main.ui.function.fence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.group.PrefsHelper;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.location.LocationTracker;
import com.alreza.common.manager.DataManager;
import com.alreza.common.model.Fence.FenceModel;
import com.alreza.common.model.UserLocation;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.LocationUtils;
import com.alreza.common.utils.LogUtils;
import com.alreza.common.widget.CircleImageView;
import com.alreza.common.widget.OptionsPickerPopup;
import com.alreza.main.R;
import com.alreza.main.manager.avatar.AvatarLoader;
import com.alreza.main.ui.widget.TargetInfoWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sun.mappal.HybridMapFactory;
import sun.mappal.HybridMapView;
import sun.mappal.models.HybridLatLng;
import sun.mappal.models.circle.HybridCircle;
import sun.mappal.models.map.HybridMap;

public class ActivityV3SafeRegionSelector extends BaseMeActivity implements View.OnClickListener {
    private HybridMap map;
    private HybridMapView mapView;
    private TextView regionText;
    private AutoCompleteTextView poiInput;
    private EditText remarkInput;
    private OptionsPickerPopup rangePicker;
    /**
     * Radius choices as strings, filled once in onCreate; a picker position indexes this list
     * directly.
     */
    private ArrayList<String> rangeOptions = new ArrayList<>();

    private RelativeLayout mapContainer;
    /**
     * Center used for saving and address lookups; set from the intent, a tapped tip, or a camera
     * move of more than 10 by LocationUtils.distance.
     */
    private HybridLatLng selectedLatLng;
    /**
     * Current fence radius, written by the picker or an edited fence and read by drawRadius and
     * saveFence.
     */
    private int radius = 100;
    /**
     * Created on the first drawRadius call and then reused, so only one circle is ever added to
     * the map.
     */
    private HybridCircle radiusCircle;

    private CircleImageView avatar;
    private AvatarLoader avatarLoader;
    private DataManager locationHelper;
    private PrefsHelper fenceApi;
    private String groupId;
    /**
     * Last address returned by LocationTracker; it stays null until the first lookup returns, and
     * saveFence does nothing while it is null.
     */
    private UserLocation userLocation;

    private TipAdapter tipAdapter;
    /**
     * Suggestion list shared by the input-tips callback, TipAdapter and TipFilter.
     */
    private List<Tip> tipList = new ArrayList<>();
    private TipFilter tipFilter;
    /**
     * Snapshot of tipList taken the first time TipFilter runs and never refreshed afterwards.
     */
    private ArrayList<Tip> originalTips;
    private FenceModel fence;
    private boolean isEditMode = false;
    private LocationTracker locationTracker;

    /**
     * Stores each looked-up address and shows its street in the search box. Setting that text also
     * fires the search box's TextWatcher, so each address result starts a new input-tips request
     * when tips are enabled.
     */
    private LocationTracker.OnLocationListener locationListener = new LocationTracker.OnLocationListener() {
        @Override
        public void onLocationRefresh(final UserLocation location) {
            if (location != null && poiInput != null) {
                userLocation = location;
                // setText is posted to the UI thread so it runs there whichever thread the tracker
                // calls back on; userLocation is assigned directly on the calling thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        poiInput.setText(location.getStreet());
                    }
                });

            }
        }
    };
    /**
     * Static, so it is set by start() before the activity resumes and is shared by every instance;
     * onResume and onPause report it as the analytics page name.
     */
    private static String pageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen layout is inflated into the container supplied by BaseMeActivity.
        getLayoutInflater().inflate(R.layout.activity_safe_region_selector, container,true);
        remarkInput = (EditText) findViewById(R.id.et_remark);
        mapView = (HybridMapView) findViewById(R.id.hy_map);
        regionText = (TextView) findViewById(R.id.tv_region);
        poiInput = (AutoCompleteTextView) findViewById(R.id.tv_poi);
        mapContainer = (RelativeLayout) findViewById(R.id.map_cont);
        avatar = (CircleImageView) findViewById(R.id.iv_avatar);
        // The save button is the only path to saveFence.
        findViewById(R.id.btn_save).setOnClickListener(v -> onSaveClicked(v));

        functionView.setVisibility(View.GONE);
        functionButton.setVisibility(View.GONE);
        titleView.setText(getString(R.string.ctrl_add_fence));


        // Everything that needs the map (initData, setupMap, the camera listener) waits for this
        // callback, so those fields stay null until the map is ready.
        mapView.setOnHybridMapReadyCallback(mapReadyCallback);
        mapView.createMap(savedInstanceState, HybridMapFactory.getMapType());
        // The loop variable is changed inside the body, which makes the steps uneven. 150 becomes
        // 120, and so on up to 330 becoming 300; from 350 to 1000 it steps by 50; 1050 becomes
        // 1500, then 2000, 2500 and 3000. That gives 29 options: 100 to 300 in steps of 20, 350 to
        // 1000 in steps of 50, then 1500 to 3000 in steps of 500.
        for (int i = 100; i <= 3000; i += 50) {
            if (i > 1000) {
                i += 450;
            } else if (i < 350 && i > 100) {
                i -= 30;
            }
            rangeOptions.add(String.valueOf(i));
        }
        rangePicker = new OptionsPickerPopup(this, getString(R.string.ctrl_fence_range));
        rangePicker.setOptions(rangeOptions);
        rangePicker.setFocusable(true);
        regionText.setText(getString(R.string.tip_safe_region_range, radius + ""));
        rangePicker.setSelectOptions(radius, 10);
        rangePicker.setOnOptionsSelectListener(new OptionsPickerPopup.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int position1, int position2, int position3) {
                // Only the first wheel's position is used; it picks the string, which becomes both
                // the label and the new radius before the circle is redrawn around the current
                // center.
                String selected = rangeOptions.get(position1);
                regionText.setText(getString(R.string.tip_safe_region_range, selected));
                radius = Integer.valueOf(selected);
                drawRadius(Integer.parseInt(selected), selectedLatLng);
            }
        });

        // POI input tips come from the AMap search service
        if (HybridMapFactory.getMapType() == 1) {
            tipAdapter = new TipAdapter();
            poiInput.setAdapter(tipAdapter);
            poiInput.setOnItemClickListener(tipAdapter);
            // Every edit of the search box builds a fresh Inputtips query from the whole trimmed
            // text.
            poiInput.addTextChangedListener(new TextWatcher() {
                String city = "";
                String keyword;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String newText = s.toString().trim();
                    // The text before the first "市" is kept as the city argument. If the new text
                    // has no such separator, city keeps its previous value, which starts empty.
                    String[] split = newText.split("市", 2);
                    if (split.length == 2) {
                        city = split[0];
                    }
                    // The keyword is the full text, city prefix included.
                    keyword = newText;
                    Inputtips inputTips = new Inputtips(ActivityV3SafeRegionSelector.this, new Inputtips.InputtipsListener() {
                        @Override
                        public void onGetInputtips(List<Tip> tipList, int rCode) {
                            if (rCode == 1000) {// 正确返回
                                for (int i = 0; i < tipList.size(); i++) {
                                    ActivityV3SafeRegionSelector.this.tipList.clear();
                                    ActivityV3SafeRegionSelector.this.tipList.addAll(tipList);
                                }
                                // The list is only refreshed for code 1000; any other code leaves
                                // the previous suggestions in place.
                                tipAdapter.notifyDataSetChanged();
                            }
                        }

                    });
                    // Any exception thrown by the request is caught and ignored, so typing carries
                    // on without new suggestions.
                    try {
                        inputTips.requestInputtips(keyword, city);// 第一个参数表示提示关键字，第二个参数默认代表全国，也可以为城市区号
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            // Other map types get no suggestions, so the box is read-only and only shows the
            // street from address lookups.
            poiInput.setEnabled(false);
        }
    }

    private void onSaveClicked(final View v) {
        saveFence();
    }

    /**
     * Runs from the map-ready callback, not from onCreate, so the helpers and the region-row click
     * listener exist only after the map loads.
     */
    private void initData() {
        avatarLoader = AvatarLoader.getInstance(getApplicationContext());
        fenceApi = PrefsHelper.getInstance(getApplicationContext());
        locationHelper = DataManager.getInstance(getApplicationContext());
        findViewById(R.id.rl_region).setOnClickListener(v -> showRangePicker(v));
        Intent intent = getIntent();
        // With a fence extra the screen starts from that fence's radius, name and center. Without
        // one it starts from DataManager's coordinates, and the radius stays at 100.
        if (intent != null) {
            fence = (FenceModel) intent.getSerializableExtra("fence");
            groupId = intent.getStringExtra("gId");
            if (fence != null) {
                // getRadius() already returns an int. Casting through float leaves it unchanged for
                // values up to 2^24.
                radius = (int) (float) fence.getRadius();
                isEditMode = true;
                remarkInput.setText(fence.getName());
                selectedLatLng = new HybridLatLng(fence.getLat() != 0 ? fence
                        .getLat() : 0, fence.getLon() != 0 ?
                        fence.getLon() : 0);
            } else {
                selectedLatLng = new HybridLatLng(locationHelper.getLatitude(), locationHelper.getLongitude());
            }
        } else {
            LogUtils.error("ActivitySafeRegionSelector", "init error friend is null");
            // finish() does not return from this method, so the selection call below still runs.
            finish();
        }
        // Puts the cursor after any prefilled fence name.
        remarkInput.setSelection(remarkInput.getText().length());
    }

    private void showRangePicker(View view) {
        rangePicker.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    HybridMapView.MapReadyCallback mapReadyCallback = new HybridMapView.MapReadyCallback() {
        @Override
        public void onHybridMapReady(HybridMap map) {
            ActivityV3SafeRegionSelector.this.map = map;
            ActivityV3SafeRegionSelector.this.map.getUiSettings().setZoomControlsEnabled(false).setLogoOffset(-200, -100);
            initData();
            setupMap();
        }
    };

    /**
     * Centers the camera at zoom 15 on the chosen point, registers the camera listener and
     * requests the first address for that point, which later fills userLocation.
     */
    private void setupMap() {
        if (selectedLatLng == null) {
            // This falls back to the camera's target only if initData left the point null.
            selectedLatLng = map.getCameraTarget();
        }
        map.moveCamera(HybridMapFactory.getCameraUpdateFactory().newLatLngZoom(selectedLatLng, 15.0F));
        map.setOnCameraChangeListener(mapStatusListener);
        locationTracker = new LocationTracker(locationListener);
        locationTracker.queryLocation(selectedLatLng);

        TargetInfoWindow window = new TargetInfoWindow(this);
        HybridMapFactory.newMarkerOptions().icon(HybridMapFactory.getBitmapDescriptorFactory().fromView(window));
    }


    /**
     * Entry point for other screens. The group id is always passed, and the fence only when
     * editing. pageId 1 selects the home analytics name and any other value selects the
     * group/device one.
     */
    public static void start(Context context, FenceModel fence, String groupId, int pageId) {
        Intent intent = new Intent(context, ActivityV3SafeRegionSelector.class);
        intent.putExtra("gId", groupId);
        if (fence != null) {
            intent.putExtra("fence", fence);
        }
        context.startActivity(intent);
        pageName = pageId == 1 ? "ACTION_HOME_FRNCR_ADD" : "ACTION_GROUP_AND_DEVICE_FRNCR_ADD";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view needs the activity's resume and pause forwarded to it; the analytics page
        // start and end are paired the same way.
        mapView.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        if (mapView != null)
            mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * The first call creates the circle with a 1dp stroke and the themed stroke and fill colors.
     * Later calls only move and resize it, so the styling is fixed at creation.
     */
    private void drawRadius(int radius, HybridLatLng latLng) {
        if (radiusCircle == null) {

            radiusCircle = map.addCircle(HybridMapFactory.newCircleOptions().center(latLng).strokeWidth(AppUtils.dp2px(this, 1.0F)).strokeColor(getResources().getColor(R.color.route_navi_sensor_stoke_color)).fillColor(getResources().getColor(R.color.route_navi_sensor_fiil_color)).radius((float) radius));

        } else {
            radiusCircle.setCenter(latLng);
            radiusCircle.setRadius(radius);
        }
    }

    /**
     * Updates the saved center first, then moves the camera there at zoom 15.
     */
    private void moveCamera(HybridLatLng latLng) {
        selectedLatLng = latLng;
        map.moveCamera(HybridMapFactory.getCameraUpdateFactory().newLatLngZoom(latLng, 15.0F));
    }

    /**
     * Nothing happens until both a center and a looked-up address exist; otherwise only an error
     * is logged. A name must be 1 to 8 characters after trimming, so "  Home  " passes as "Home"
     * while a 9-character name is refused with a toast and focus returns to the name field.
     */
    private void saveFence() {
        if (selectedLatLng != null && userLocation != null) {
            String name = remarkInput.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(this, getString(R.string.tip_safe_region_mark_hint));
                remarkInput.requestFocus();
                return;
            } else if (name.length() > 8) {
                ToastUtils.show(this, getString(R.string.tip_safe_region_input_name_too_long));
                remarkInput.requestFocus();
                return;
            }
            // A fresh model is built from the current screen state, with the address fields copied
            // from the latest lookup.
            FenceModel fence = new FenceModel();
            fence.setName(name);
            fence.setLat(selectedLatLng.latitude);
            fence.setLon(selectedLatLng.longitude);
            fence.setRadius(radius);
            fence.setPro(userLocation.getProvince());
            fence.setCity(userLocation.getCity());
            fence.setDist(userLocation.getDistrict());
            fence.setStr(userLocation.getStreet());
            fence.setFAddr(userLocation.getFAddr());
            fenceApi.addFence(groupId, fence, new ResponseCallback<JSONObject>() {
                @Override
                public void onSuccess(Exception e, AsyncHttpResponse response, int code, JSONObject result, String req, String t) {
                    ActivityV3SafeRegionSelector.this.showToast(getString(R.string.tip_safe_region_add_sus));
                    MobclickAgent.onEvent(ActivityV3SafeRegionSelector.this, "V6_ACTION_ADD_FENCE_SUS");
                    // On success the screen closes; on failure the server message is shown and the
                    // user can retry.
                    ActivityV3SafeRegionSelector.this.finish();
                }

                @Override
                public void onFailure(Exception e, AsyncHttpResponse response, int code, String message, String req, String t){
                    ActivityV3SafeRegionSelector.this.showToast(message);
                }
            });
        } else {
            LogUtils.error("ActivitySafeRegionSelector", "save fence error");
        }
    }

    @Override
    public void onFunctionClick() {

    }

    /**
     * The circle follows every camera move, but the saved center and the address lookup only
     * change when the move exceeds 10 by LocationUtils.distance. A small drag of 5 therefore
     * redraws the circle while saving still uses the earlier point.
     */
    private void onCameraMoved(HybridLatLng latLng) {
        drawRadius(radius, latLng);
        if (LocationUtils.distance(selectedLatLng, latLng) > 10) {
            locationTracker.queryLocation(latLng);
            selectedLatLng = latLng;
        }
        LogUtils.debug("ActivitySafeRegionSelector", "map status change -->" + latLng.toString());
    }

    private HybridMap.OnCameraChangeListener mapStatusListener = new HybridMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(HybridLatLng latLng) {
            onCameraMoved(latLng);
        }
    };


    /**
     * Shows tipList in the search box's dropdown and handles taps on its entries.
     */
    private class TipAdapter extends BaseAdapter implements android.widget.AdapterView.OnItemClickListener, Filterable {

        @Override
        public int getCount() {
            return tipList == null ? 0 : tipList.size();
        }

        @Override
        public Object getItem(int position) {

            return "";
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Each row's root view is used as a TextView that shows the tip's name.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_poi_search_result, parent, false);
                convertView.setTag(null);
            } else {
                TextView holder = (TextView) convertView.getTag();
            }
            TextView textView = (TextView) convertView;
            textView.setText(tipList.get(position).getName());
            return convertView;
        }

        /**
         * Tips without coordinates are ignored. A usable tip fills the search box (which starts
         * another tips request), moves focus to the name field, hides the keyboard, recenters the
         * camera and asks for the new address.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Tip tip = tipList.get(position);
            if (tip == null || tip.getPoint() == null) {
                return;
            }
            poiInput.setText(tip.getName());
            remarkInput.requestFocus();
            hideInputMethod();
            selectedLatLng = new HybridLatLng(tip.getPoint().getLatitude(), tip.getPoint().getLongitude());
            moveCamera(selectedLatLng);
            locationTracker.queryLocation(selectedLatLng);
        }

        @Override
        public Filter getFilter() {
            // Created lazily and then reused, so a single TipFilter serves the adapter.
            if (tipFilter == null) {
                tipFilter = new TipFilter();
            }
            return tipFilter;
        }
    }

    /**
     * Hides the keyboard for whichever view currently has focus.
     */
    private void hideInputMethod() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Empty input returns the tip snapshot; any other input returns the names of the snapshot's
     * tips, skipping those with null names.
     */
    private class TipFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            if (originalTips == null) {
                originalTips = new ArrayList<Tip>(tipList);
            }
            if (prefix == null || prefix.length() == 0) {
                ArrayList<Tip> list = originalTips;
                results.values = list;
                results.count = list.size();
            } else {
                ArrayList<Tip> originalValues = originalTips;

                int count = originalValues.size();

                ArrayList<String> newValues = new ArrayList<String>(count);

                for (int i = 0; i < count; i++) {
                    String sourceName = originalValues.get(i).getName();
                    if (sourceName != null) {
                        newValues.add(sourceName);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.count > 0) {
                tipAdapter.notifyDataSetChanged();
            } else {
                tipAdapter.notifyDataSetInvalidated();
            }

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is checked, and the event is always passed on to super
        // afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when an EditText has focus and the touch falls outside its window bounds.
     * For a field at (40, 300) of size 200x50, a touch at x 100, y 320 is inside; one at y 300
     * counts as outside because the comparisons are strict.
     */
    private boolean isOutsideEditText(View v, MotionEvent ev) {
        if (v == null || !(v instanceof EditText))
            return false;

        int[] leftTop = {0, 0};
        //获取输入框当前的location位置
        v.getLocationInWindow(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = top + v.getHeight();
        int right = left + v.getWidth();
        return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
    }

    private void hideKeyboard(IBinder token) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
