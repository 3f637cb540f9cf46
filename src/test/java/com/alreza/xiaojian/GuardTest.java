package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import android.widget.TextView;

import com.alreza.common.utils.RouteUtil;
import com.alreza.main.ui.function.guard.GuardActivity;
import com.alreza.stubserver.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

/** The guard (the route /main/fun/guard): time and password, the guard session at the server, SOS, ending it. */
@RunWith(AppTestRunner.class)
public class GuardTest {

    private static Activity openCreateScreen(boolean micAllowed) throws Exception {
        sun.mappal.Config.setMode(2);
        Application app = RuntimeEnvironment.getApplication();
        if (micAllowed) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        return Robolectric.buildActivity(RouteUtil.classForPath("/main/fun/guard").asSubclass(Activity.class)).setup().get();
    }

    private static void start(Activity create, String minutes, String password) {
        ((EditText) create.findViewById(R.id.et_time)).setText(minutes);
        ((EditText) create.findViewById(R.id.et_pwd)).setText(password);
        create.findViewById(R.id.tv_start).performClick();
    }

    private static Dialog passwordDialog(GuardActivity guard, String password) {
        guard.findViewById(R.id.tv_ok).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_guard_pwd)).setText(password);
        dialog.findViewById(R.id.tv_dialog_positive).performClick();
        return dialog;
    }

    @Test
    public void guardsForTheTimeChosenSendsSosAndEndsWithThePassword() throws Exception {
        ApiServer server = TestSupport.freshStart();
        String uid = TestSupport.registerUser();
        start(openCreateScreen(true), "30", "1234");
        GuardActivity guard = TestSupport.follow(GuardActivity.class);
        TestSupport.waitFor(() -> "29:59".equals(((TextView) guard.findViewById(R.id.tv_time)).getText().toString()));
        JSONObject session = new JSONObject(server.guards.session(uid));
        assertEquals(30, session.getInt("Time"));
        assertEquals(1, session.getInt("State"));

        guard.findViewById(R.id.tv_sos).performLongClick();
        TestSupport.waitForToast("Done");
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("help me")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        TestSupport.waitFor(() -> server.positions.alerts(uid).split("\"UID\"").length == 3);
        assertEquals(2, new JSONArray(server.positions.alerts(uid)).length());

        passwordDialog(guard, "1234");
        TestSupport.waitFor(guard::isFinishing);
        assertEquals(0, new JSONObject(server.guards.session(uid)).getInt("State"));
    }

    @Test
    public void refusesAMissingTimeAShortPasswordAndAWrongOneAndClosesWithoutTheMicrophone() throws Exception {
        ApiServer server = TestSupport.freshStart();
        String uid = TestSupport.registerUser();
        Activity create = openCreateScreen(true);
        start(create, "", "1234");
        TestSupport.waitForToast("Enter the time and the password");
        start(create, "30", "12");
        TestSupport.waitForToast("The password has 4 digits");
        start(create, "181", "1234");
        TestSupport.waitForToast("The time is 1 to 180 minutes");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        start(create, "5", "1234");
        GuardActivity guard = TestSupport.follow(GuardActivity.class);
        TestSupport.waitFor(() -> "04:59".equals(((TextView) guard.findViewById(R.id.tv_time)).getText().toString()));
        Dialog dialog = passwordDialog(guard, "4321");
        TestSupport.waitForToast("Wrong password");
        assertTrue(dialog.isShowing());
        assertFalse(guard.isFinishing());
        assertEquals(1, new JSONObject(server.guards.session(uid)).getInt("State"));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Activity noMic = openCreateScreen(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(noMic::isFinishing);
    }

    @Test
    public void aGuardScreenGoneBeforeTheServerAnswersHoldsNoWakeLock() throws Exception {
        ApiServer server = TestSupport.freshStart();
        String uid = TestSupport.registerUser();
        start(openCreateScreen(true), "30", "1234");
        Robolectric.buildActivity(GuardActivity.class, TestSupport.nextStarted(GuardActivity.class)).create().destroy();
        TestSupport.waitFor(() -> !"null".equals(server.guards.session(uid)));
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock == null || !lock.isHeld());
    }
}
