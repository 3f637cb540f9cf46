/*
 * Receives callbacks from the push SDK's PushMessageReceiver and forwards them to PushManager. The
 * three message callbacks share one pattern. Each stops when the extras map is null, reads the T
 * and CType codes (0 when missing), copies selected extras into a JSONObject, and passes the
 * content, codes, ID and that object on. A registration result forwards its first command argument
 * as the push token only when its result code is 0.
 */
package com.alreza.common.push;

import android.content.Context;

import com.alreza.common.utils.LogUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MiPushReceiver extends PushMessageReceiver {

    private static final String TAG = "MiPushReceiver";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        super.onReceivePassThroughMessage(context, miPushMessage);
        LogUtils.info(TAG, miPushMessage.toString());
        Map<String, String> extra = miPushMessage.getExtra();
        // Without extras there is nothing to route, so the message is dropped after logging.
        if (null == extra) return;
        String type = extra.get("T");
        // T and CType arrive as strings. A missing key becomes 0 below, but a non-numeric value
        // makes Integer.parseInt throw NumberFormatException before PushManager is called.
        String ctype = extra.get("CType");

        // JSONObject.put with a null value removes the key instead of storing null, so absent
        // extras are simply left out of obj.
        JSONObject obj = new JSONObject();
        try {
            obj.put("WebTitle", extra.get("WebTitle"));
            obj.put("WebUrl", extra.get("WebUrl"));
            obj.put("Ctrl", extra.get("Ctrl"));
            obj.put("UID", extra.get("UID"));
            obj.put("TS", extra.get("TS"));
            obj.put("Vedio", extra.get("Vedio"));
            obj.put("UFID", extra.get("UFID"));
            obj.put("MeetID", extra.get("MeetID"));
            obj.put("Status", extra.get("Status"));
            obj.put("Ding", extra.get("Ding"));

        } catch (Exception e) {

        }
        // Forwarded with true as the fifth argument, while onNotificationMessageArrived passes
        // false in the same position. Unlike both notification callbacks, obj here carries no GID
        // entry.
        PushManager.getInstance().handleMessage(
                miPushMessage.getContent(),
                Integer.parseInt(type == null ? "0" : type),
                extra.get("ID"),
                Integer.parseInt(ctype == null ? "0" : ctype),
                true, obj);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);
        LogUtils.info(TAG, miPushMessage.toString());
        Map<String, String> extra = miPushMessage.getExtra();
        if (null == extra) return;
        String type = extra.get("T");
        // Same parsing rules as the pass-through case: a missing code becomes 0, and a non-numeric
        // one throws.
        String ctype = extra.get("CType");

        JSONObject obj = new JSONObject();
        try {
            obj.put("WebTitle", extra.get("WebTitle"));
            obj.put("WebUrl", extra.get("WebUrl"));
            obj.put("Ctrl", extra.get("Ctrl"));
            obj.put("UID", extra.get("UID"));
            obj.put("TS", extra.get("TS"));
            obj.put("Vedio", extra.get("Vedio"));
            obj.put("UFID", extra.get("UFID"));
            obj.put("MeetID", extra.get("MeetID"));
            obj.put("Status", extra.get("Status"));
            obj.put("Ding", extra.get("Ding"));
            obj.put("GID", extra.get("GID"));
        } catch (Exception e) {

        }
        // A tapped notification goes to handleNotificationOpened, which receives the codes, ID and
        // extras object but not the message content.
        PushManager.getInstance().handleNotificationOpened(
                Integer.parseInt(type == null ? "0" : type),
                extra.get("ID"),
                Integer.parseInt(ctype == null ? "0" : ctype),
                obj);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
        LogUtils.info(TAG, miPushMessage.toString());
        Map<String, String> extra = miPushMessage.getExtra();
        if (null == extra) return;
        String type = extra.get("T");
        String ctype = extra.get("CType");

        JSONObject obj = new JSONObject();
        try {
            obj.put("WebTitle", extra.get("WebTitle"));
            obj.put("WebUrl", extra.get("WebUrl"));
            obj.put("Ctrl", extra.get("Ctrl"));
            obj.put("UID", extra.get("UID"));
            obj.put("TS", extra.get("TS"));
            obj.put("Vedio", extra.get("Vedio"));
            obj.put("UFID", extra.get("UFID"));
            obj.put("MeetID", extra.get("MeetID"));
            obj.put("Status", extra.get("Status"));
            obj.put("Ding", extra.get("Ding"));
            obj.put("GID", extra.get("GID"));
        } catch (Exception e) {

        }
        // Same handleMessage path as pass-through messages, but with the flag set to false.
        PushManager.getInstance().handleMessage(
                miPushMessage.getContent(),
                Integer.parseInt(type == null ? "0" : type),
                extra.get("ID"),
                Integer.parseInt(ctype == null ? "0" : ctype),
                false, obj);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        super.onReceiveRegisterResult(context, miPushCommandMessage);
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // cmdArg1 is null when the SDK supplies no arguments. On a successful register it is then
        // passed to updatePushToken as it stands.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Only a result code of 0 updates the token. Any other code is ignored, and nothing is
            // stored.
            if (miPushCommandMessage.getResultCode() == 0L) {
                LogUtils.info(TAG, cmdArg1);
                PushManager.getInstance().updatePushToken(cmdArg1,1);
            }

        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        super.onCommandResult(context, miPushCommandMessage);
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // This callback only logs the argument of a successful register command. The token itself
        // is updated solely in onReceiveRegisterResult.
        if ("register".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                LogUtils.info(TAG, cmdArg1);
            }
        }
    }
}
