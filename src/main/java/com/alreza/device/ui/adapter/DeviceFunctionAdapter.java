package com.alreza.device.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alreza.common.db.dao.DeviceDao;
import com.alreza.common.model.device.DeviceModel;
import com.alreza.device.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The device manager's grids: its functions or its settings, each an item whose id is the function's bit in the
 * device's FL (the functions it has; ids that are no bit depend on other fields). A bit also set in FL2 gives the
 * item its other meaning (status 1). Switches show whether they are on.
 */
public class DeviceFunctionAdapter extends BaseAdapter {

    public static class Function {
        public final long id;
        public final int status;
        final int name;
        /** null: not a switch. */
        Boolean on;

        Function(long id, int status, int name, Boolean on) {
            this.id = id;
            this.status = status;
            this.name = name;
            this.on = on;
        }
    }

    private static final long[] FUNCTIONS = {0, 32, 64, 256, 4096, 8192, 16384, 65536, 1048576, 2097152, 4194304, 268435456L, 5};
    private static final long[] SETTINGS = {7, 16, 8, 4, 131072, 1, 1024, 512, 134217728L, 128, 2, 2048, 32768, 8388608,
            67108864, 536870912L, 3, 262144, 16777216, 33554432, 6};

    private final Context context;
    private final List<Function> functions = new ArrayList<>();

    public DeviceFunctionAdapter(Context context) {
        this.context = context;
    }

    /** A device with pages of its own: its report (0) and its details. */
    public void initH5Items() {
        functions.clear();
        functions.add(new Function(0, 0, R.string.ctrl_device_h5_report, null));
        functions.add(new Function(1, 0, R.string.ctrl_device_h5_detail, null));
        notifyDataSetChanged();
    }

    /** A camera device: its live view. */
    public void initCameraItems() {
        functions.clear();
        functions.add(new Function(0, 0, R.string.ctrl_device_camera_live, null));
        notifyDataSetChanged();
    }

    /** The device's functions (isFunction) or its settings. */
    public void setData(DeviceModel device, boolean isFunction) {
        functions.clear();
        for (long id : isFunction ? FUNCTIONS : SETTINGS) {
            if (has(device, id)) {
                int status = isBit(id) && (device.getFL2() & id) != 0 ? 1 : 0;
                functions.add(new Function(id, status, name(id, status), state(device, id, status)));
            }
        }
        notifyDataSetChanged();
    }

    private static boolean isBit(long id) {
        return id > 7 || id == 1 || id == 2 || id == 4;
    }

    private static boolean has(DeviceModel device, long id) {
        if (id == 5) {
            return !TextUtils.isEmpty(device.getTulinUrl());
        }
        if (id == 3) {
            return device.getAIRecord() == 1;
        }
        return !isBit(id) || (device.getFL() & id) != 0;
    }

    private static Boolean state(DeviceModel device, long id, int status) {
        switch ((int) id) {
            case 2:
                return status == 0 ? device.getLowBat() == 1 : device.getWLKEY() == 1;
            case 2048:
                return status == 0 ? device.getWear() == 1 : device.getVK() == 1;
            case 32768:
                return device.getFall() == 1;
            case 8388608:
                return device.getShake() == 1;
            case 67108864:
                return device.getKeybrd() == 1;
            case 536870912:
                return device.getRecord() == 1;
            case 3:
                return device.getAIRec() == 1;
            case 262144:
                return DeviceDao.getInstance().isConnected(device.getBLE());
            default:
                return null;
        }
    }

    private static int name(long id, int status) {
        switch ((int) id) {
            case 0: return R.string.ctrl_device_history;
            case 32: return R.string.ctrl_device_locate;
            case 64: return R.string.ctrl_device_find;
            case 256: return R.string.ctrl_device_listen;
            case 4096: return R.string.ctrl_watch_footprint;
            case 8192: return R.string.ctrl_device_heart;
            case 16384: return R.string.ctrl_device_camera;
            case 65536: return R.string.ctrl_device_power_off;
            case 1048576: return R.string.ctrl_device_blood;
            case 2097152: return R.string.ctrl_device_oxygen;
            case 4194304: return R.string.ctrl_device_temp;
            case 268435456: return R.string.ctrl_device_sleep;
            case 5: return R.string.ctrl_device_tuling;
            case 7: return R.string.tip_change_device_info;
            case 16: return R.string.ctrl_device_guarder;
            case 8: return R.string.ctrl_device_sos;
            case 4: return R.string.ctrl_device_phone_call;
            case 131072: return R.string.ctrl_device_phone_sms;
            case 1: return R.string.ctrl_device_loc_freq;
            case 1024: return status == 0 ? R.string.tip_device_scene_setting : R.string.ctrl_device_reset;
            case 512: return R.string.ctrl_device_silence;
            case 134217728: return R.string.ctrl_device_class_silence;
            case 128: return R.string.ctrl_device_alarm;
            case 2: return status == 0 ? R.string.ctrl_device_low_battery : R.string.ctrl_device_walk_key;
            case 2048: return status == 0 ? R.string.ctrl_device_wear : R.string.ctrl_device_vital_key;
            case 32768: return R.string.ctrl_device_fall;
            case 8388608: return R.string.ctrl_device_shake;
            case 67108864: return R.string.ctrl_device_keyboard;
            case 536870912: return R.string.ctrl_device_record;
            case 3: return R.string.ctrl_device_ai_record;
            case 262144: return R.string.ctrl_device_ble;
            case 16777216: return R.string.ctrl_device_boot_off;
            case 33554432: return R.string.ctrl_device_wifi;
            default: return R.string.ctrl_device_time_zone;
        }
    }

    public Function getFunction(int position) {
        return functions.get(position);
    }

    private void setOn(long id, int status, boolean on) {
        for (Function function : functions) {
            if (function.id == id && function.status == status) {
                function.on = on;
            }
        }
        notifyDataSetChanged();
    }

    public void setLowBatOn(boolean on) {
        setOn(2, 0, on);
    }

    public void setWlKeyOn(boolean on) {
        setOn(2, 1, on);
    }

    public void setWearOn(boolean on) {
        setOn(2048, 0, on);
    }

    public void setVkOn(boolean on) {
        setOn(2048, 1, on);
    }

    public void setFallOn(boolean on) {
        setOn(32768, 0, on);
    }

    public void setShakeOn(boolean on) {
        setOn(8388608, 0, on);
    }

    public void setKeyboardOn(boolean on) {
        setOn(67108864, 0, on);
    }

    public void setRecordOn(boolean on) {
        setOn(536870912, 0, on);
    }

    public void setAiRecordOn(boolean on) {
        setOn(3, 0, on);
    }

    public void setBleOn(boolean on) {
        setOn(262144, 0, on);
    }

    @Override
    public int getCount() {
        return functions.size();
    }

    @Override
    public Object getItem(int position) {
        return functions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return functions.get(position).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_device_function, parent, false);
        }
        Function function = functions.get(position);
        ((TextView) view.findViewById(R.id.tv_fun_name)).setText(function.name);
        TextView state = view.findViewById(R.id.tv_fun_state);
        state.setVisibility(function.on == null ? View.GONE : View.VISIBLE);
        state.setText(Boolean.TRUE.equals(function.on) ? R.string.ctrl_on : R.string.ctrl_off);
        return view;
    }
}
