package com.android.bluetooth.ycSdkPlugin;

import static com.android.bluetooth.ycSdkPlugin.YcUniAppPluginInit.dataReply;
import static com.android.bluetooth.ycSdkPlugin.YcUniAppPluginInit.stateReply;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yucheng.ycbtsdk.YCBTClient;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The band's contacts. params are a JSONArray of objects with "name" and "phone"; an update replaces the list.
 */
public class YcUniAppPluginContact {

    public static void updateJieLiDeviceContacts(Context context, Object params, UniJSCallback callback) {
        YCBTClient.jieLiContactsUpdate(contacts(params), stateReply(callback));
    }

    public static void queryJieLiDeviceContacts(Context context, UniJSCallback callback) {
        YCBTClient.jieLiContactsQuery(dataReply(callback));
    }

    public static void updateDeviceContacts(Context context, Object params, UniJSCallback callback) {
        YCBTClient.contactsUpdate(contacts(params), stateReply(callback));
    }

    private static ArrayList<HashMap<String, String>> contacts(Object params) {
        ArrayList<HashMap<String, String>> contacts = new ArrayList<>();
        for (Object item : (JSONArray) params) {
            HashMap<String, String> contact = new HashMap<>();
            contact.put("name", ((JSONObject) item).getString("name"));
            contact.put("phone", ((JSONObject) item).getString("phone"));
            contacts.add(contact);
        }
        return contacts;
    }
}
