package com.android.bluetooth.ycSdkPlugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part for the band module, as the uni-app runtime does it: it creates BluetoothPlugin, gives it a
 * UniSDKInstance over the app's Context, and calls its @UniJSMethod methods by name with JSON arguments and a JS
 * callback. Run it with {@code mvn -B test -Dtest=BandHostExample -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BandHostExample {

    /** A JS callback: keeps every answer in order. */
    public static class Js implements UniJSCallback {
        public final List<JSONObject> answers = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            answers.add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answers.add((JSONObject) data);
        }

        public JSONObject last() {
            return answers.get(answers.size() - 1);
        }
    }

    /** The page: the global events it heard, in order, each name with its payload. */
    public static class Page {
        public final List<String> names = new ArrayList<>();
        public final Map<String, Map<String, Object>> last = new HashMap<>();
        public final BluetoothPlugin module = new BluetoothPlugin();

        public Page(Context context) {
            UniSDKInstance instance = new UniSDKInstance(context);
            instance.addGlobalEventListener((name, params) -> {
                names.add(name);
                last.put(name, params);
            });
            module.mUniSDKInstance = instance;
        }

        /** A JS call such as module.setDeviceSleepGoal([8, 30], cb): the arguments as a JSON array, cb left out. */
        public Js call(String method, String jsonArgs) {
            return BandHostExample.call(module, method, jsonArgs);
        }

        /** Scans (2 s), then connects the band of that name; answers the connect callback. */
        public Js connect(String bandName) {
            call("disconnectDevice", "[]");
            call("exitScanDevice", "[]");
            Js scan = call("scanDevice", "[1]");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            for (Object band : scan.last().getJSONArray("data")) {
                if (bandName.equals(((Map<?, ?>) band).get("name"))) {
                    return call("connectDevice", JSON.toJSONString(new Object[]{((Map<?, ?>) band).get("macAddress")}));
                }
            }
            throw new AssertionError(bandName + " not found in " + scan.last());
        }
    }

    /** Finds the module's @UniJSMethod of that name and converts each JSON argument to its parameter's type. */
    static Js call(UniModule module, String method, String jsonArgs) {
        Js js = new Js();
        JSONArray args = JSON.parseArray(jsonArgs);
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(UniJSMethod.class)) {
                Class<?>[] types = m.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = types[i] == UniJSCallback.class ? js : args.getObject(i, types[i]);
                }
                try {
                    m.invoke(module, values);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                return js;
            }
        }
        throw new IllegalArgumentException("no @UniJSMethod " + method);
    }

    @Test
    public void run() {
        Page page = new Page(RuntimeEnvironment.getApplication());
        show("initPlugin", page.call("initPlugin", "[]"));
        Js scan = page.call("scanDevice", "[1]");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        show("scanDevice(1)", scan);
        show("connectDevice", page.connect("YC Band"));
        show("queryDeviceBasicInfo", page.call("queryDeviceBasicInfo", "[]"));
        show("setDeviceSleepGoal([8, 30])", page.call("setDeviceSleepGoal", "[[8, 30]]"));
        show("setDeviceSleepGoal([8])", page.call("setDeviceSleepGoal", "[[8]]"));
        show("appControlMeasureHealthData([true, 0])", page.call("appControlMeasureHealthData", "[[true, 0]]"));
        show("queryDeviceHealthData(0)", page.call("queryDeviceHealthData", "[0]"));
        show("disconnectDevice", page.call("disconnectDevice", "[]"));
        for (String name : page.names) {
            System.out.println("global event " + name);
        }
        System.out.println("last payloads " + page.last);
    }

    private static void show(String call, Js js) {
        System.out.println(call + " -> " + js.answers);
    }
}
