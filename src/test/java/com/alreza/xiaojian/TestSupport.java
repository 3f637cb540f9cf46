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
import com.alreza.common.preference.UserPreference;
import com.alreza.common.storage.CookieStore;
import com.alreza.stubserver.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What the app's tests share: the API server, a fresh process state, and waiting for the network. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Robolectric gives each test a new Application; the app's singletons must not outlive it, as in a new process. */
    public static ApiServer freshStart() throws Exception {
        for (Class<?> type : new Class<?>[]{AccountHelper.class, ApiClient.class, NetworkEngine.class, CookieStore.class,
                DataManager.class, UserPreference.class, SessionState.class, MessageController.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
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
}
