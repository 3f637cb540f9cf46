package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alreza.common.db.dao.BleLostDao;
import com.alreza.common.db.model.BleLostModel;
import com.alreza.common.ui.EditInputActivity;
import com.alreza.common.utils.RouteUtil;
import com.alreza.main.ui.function.blelost.BleLostGuideActivity;
import com.alreza.main.ui.function.blelost.BleLostHelpActivity;
import com.alreza.main.ui.function.blelost.BleLostInfoActivity;
import com.alreza.main.ui.function.blelost.BleLostListActivity;
import com.alreza.main.ui.function.blelost.BleLostSettingActivity;
import com.inuker.bluetooth.library.BluetoothClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The BLE anti-lost tags: guide and help, scanning the tags the Bluetooth stand-in advertises, binding one. */
@RunWith(AppTestRunner.class)
public class BleLostTest {
    private static final String TAG = "C0:11:22:33:44:01";

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        TestSupport.registerUser();
        BluetoothClient.reset(true);
        // flags, then the complete name "Tag1"
        BluetoothClient.advertise(TAG, -60, new byte[]{2, 0x01, 0x06, 5, 0x09, 'T', 'a', 'g', '1', 0});
        // a device that advertises no name is no tag
        BluetoothClient.advertise("C0:11:22:33:44:02", -50, new byte[]{2, 0x01, 0x06});
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void guideLeadsToTheListWhoseHelpExplains() throws Exception {
        BleLostGuideActivity guide = (BleLostGuideActivity) Robolectric.buildActivity(
                RouteUtil.classForPath("/main/fun/bleLostGuide").asSubclass(Activity.class)).setup().get();
        guide.findViewById(R.id.ll_not_remind).performClick();
        assertTrue(((CheckBox) guide.findViewById(R.id.cb_not_remind)).isChecked());
        guide.findViewById(R.id.tv_know).performClick();
        assertTrue(guide.isFinishing());
        BleLostListActivity list = TestSupport.follow(BleLostListActivity.class);

        list.findViewById(R.id.tv_function).performClick();
        BleLostHelpActivity help = TestSupport.follow(BleLostHelpActivity.class);
        View first = DayTaskTest.row(help.findViewById(R.id.rv_help), 0);
        first.performClick();
        assertEquals("它是如何工作的？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dialog_title).getText().toString());
    }

    @Test
    public void scanBindRenameAndUnbindATag() throws Exception {
        assertEquals(BleLostListActivity.class, RouteUtil.classForPath("/main/fun/bleLost"));
        BleLostListActivity list = Robolectric.buildActivity(BleLostListActivity.class).setup().get();
        RecyclerView scanned = list.findViewById(R.id.rv_other);
        RecyclerView mine = list.findViewById(R.id.rv_my);
        BluetoothClient.advertise("C0:11:22:33:44:03", -70, new byte[]{2, 0x01, 0x06, 5, 0x09, 'T', 'a', 'g', '2', 0});

        // scanning is off until the switch is turned on and confirmed
        list.findViewById(R.id.sv_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        TestSupport.waitFor(() -> scanned.getAdapter().getItemCount() == 2);
        View row = DayTaskTest.row(scanned, 0);
        assertEquals("Tag1", text(row, R.id.tv_name).getText().toString());
        assertEquals("80%", text(row, R.id.tv_rate).getText().toString());

        row.performClick();
        BleLostInfoActivity info = TestSupport.follow(BleLostInfoActivity.class);
        info.findViewById(R.id.tv_add).performClick();
        assertEquals(1, mine.getAdapter().getItemCount());
        assertEquals(1, scanned.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, mine.getVisibility());
        // the tag that was below it moved up; tapped, it opens
        DayTaskTest.row(scanned, 0).performClick();
        assertEquals("Tag2", ((BleLostModel) TestSupport.nextStarted(BleLostInfoActivity.class).getSerializableExtra("bleLost")).name);

        // the alarm when it is lost (it is near now), then its name through the settings
        info.findViewById(R.id.sv_notify).performClick();
        assertTrue(BleLostDao.getInstance().getByMac(TAG).isLost());
        info.findViewById(R.id.tv_function).performClick();
        BleLostSettingActivity settings = TestSupport.follow(BleLostSettingActivity.class);
        settings.findViewById(R.id.rl_name).performClick();
        EditInputActivity edit = TestSupport.follow(EditInputActivity.class);
        ((EditText) edit.findViewById(R.id.et_content)).setText("Schoolbag");
        edit.findViewById(R.id.tv_save).performClick();
        shadowOf(settings).receiveResult(new Intent(settings, EditInputActivity.class), Activity.RESULT_OK,
                shadowOf(edit).getResultIntent());
        assertEquals("Schoolbag", BleLostDao.getInstance().getByMac(TAG).name);
        assertEquals("Schoolbag", text(DayTaskTest.row(mine, 0), R.id.tv_name).getText().toString());

        settings.findViewById(R.id.tv_remove).performClick();
        assertEquals(null, BleLostDao.getInstance().getByMac(TAG));
        assertEquals(View.GONE, mine.getVisibility());
    }
}
