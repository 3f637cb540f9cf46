package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.group.MessageController;
import com.alreza.common.group.account.AccountHelper;
import com.alreza.common.manager.DataManager;
import com.alreza.common.manager.SessionState;
import com.alreza.common.network.core.NetworkEngine;
import com.alreza.common.model.user.LoginInfo;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.preference.UserPreference;
import com.alreza.common.prefs.DevicesInfoSP;
import com.alreza.common.db.dao.ContactDao;
import com.alreza.common.group.GroupApi;
import com.alreza.main.api.device.DeviceService;
import com.alreza.common.storage.CookieStore;
import com.alreza.stubserver.ApiServer;

import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** What the app's tests share: the API server, a fresh process state, and waiting for the network. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Robolectric gives each test a new Application; the app's singletons must not outlive it, as in a new process. */
    public static ApiServer freshStart() throws Exception {
        for (Class<?> type : new Class<?>[]{AccountHelper.class, ApiClient.class, NetworkEngine.class, CookieStore.class,
                DataManager.class, UserPreference.class, SessionState.class, MessageController.class, DevicesInfoSP.class,
                GroupApi.class, ContactDao.class, DeviceService.class, com.alreza.device.api.DeviceApi.class,
                com.alreza.device.controller.DeviceController.class, com.alreza.device.ui.im.CallManager.class, com.alreza.common.db.dao.DeviceDao.class, com.alreza.common.group.ChatController.class,
                com.alreza.common.db.dao.GroupDbManager.class, com.alreza.common.prefs.MapPosSP.class, com.alreza.common.sp.UserGuideSp.class, com.alreza.common.group.FenceController.class,
                com.alreza.common.group.PrefsHelper.class, com.alreza.main.api.PriceService.class, com.alreza.main.api.pay.PayService.class, com.alreza.main.api.recharge.ApiClient.class,
                com.alreza.main.manager.share.ShareRecordManager.class, com.alreza.common.group.CoinController.class, com.alreza.common.db.dao.BleLostDao.class, com.alreza.common.task.SyncManager.class,
                com.alreza.common.group.BleLostController.class, com.alreza.common.sp.UserSettingSP.class, com.alreza.common.prefs.OneGroupSP.class, com.alreza.common.prefs.FunPointSP.class,
                com.alreza.common.manager.GroupManager.class, com.alreza.main.api.RedPacketApi.class,
                com.alreza.common.api.pos.PosApi.class, com.alreza.common.api.MemberApi.class, com.alreza.main.controller.ShareController.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        com.alreza.common.AppRecord.mapRouteEnabled = com.alreza.common.AppRecord.mapWalkEnabled = false;
        com.tencent.tauth.Tencent.signIn(null, null);
        com.alreza.discovery.controller.LostController.Companion.setMInstance(null);
        com.alreza.discovery.controller.DiscoveryController.Companion.setMInstance(null);
        // FileProvider keeps the folders of the first Application it served; each test has its own
        Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        return ApiServer.shared();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it), for up to 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The activity that the app started next; it must be of the given class. */
    public static Intent nextStarted(Class<? extends Activity> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the activity that the app started next, as the system would. */
    public static <T extends Activity> T follow(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type, nextStarted(type));
        return controller.setup().get();
    }

    public static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static final AtomicLong phones = new AtomicLong(8613800000000L);

    /** Registers a new user through the app, which then holds the session; gives the user's id. */
    public static String registerUser() throws InterruptedException {
        return registerUser(String.valueOf(phones.incrementAndGet()));
    }

    /** Registers the phone account "Ann" with the password "secret1"; gives the user's id. */
    public static String registerUser(String phone) throws InterruptedException {
        AtomicReference<String> uid = new AtomicReference<>();
        AccountHelper.getInstance(RuntimeEnvironment.getApplication()).registerByPhone(phone,
                "secret1", "Ann", 0, "2000-01-01", "", answer(uid, "UID"));
        waitFor(() -> uid.get() != null);
        return uid.get();
    }

    /** Makes a group of the signed-in user and binds a device to it, through the app's API client; gives the group's id. */
    public static String bindDevices(String... namesAndImeis) throws InterruptedException {
        ApiClient api = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        AtomicReference<String> gid = new AtomicReference<>();
        api.post("group/add", JSONObject.class, answer(gid, "GID"), "GName", "Family");
        waitFor(() -> gid.get() != null);
        for (int i = 0; i < namesAndImeis.length; i += 2) {
            AtomicReference<String> uid = new AtomicReference<>();
            api.post("group/addMember", JSONObject.class, answer(uid, "UID"), "GID", gid.get(),
                    "Name", namesAndImeis[i], "IMEI", namesAndImeis[i + 1]);
            waitFor(() -> uid.get() != null);
        }
        return gid.get();
    }

    /** A device reports where it is, as a watch does. */
    public static void report(String imei, double lat, double lon, int radius, int battery, String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiServer.shared().getBaseUrl() + "device/report").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("IMEI=" + imei + "&Lat=" + lat + "&Lon=" + lon + "&Radius=" + radius + "&B=" + battery
                    + "&Addr=" + java.net.URLEncoder.encode(address, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    /** A callback that keeps one field of the answer (a LoginInfo's UID or a JSON object's field). */
    private static <T> ResponseCallback<T> answer(AtomicReference<String> into, String field) {
        return new ResponseCallback<T>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int status, T data, String msgId, String msg) {
                into.set(data instanceof LoginInfo ? ((LoginInfo) data).getUID() : ((JSONObject) data).optString(field));
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int status, String errorMsg, String errorCode, String raw) {
                fail(errorMsg);
            }
        };
    }
}
