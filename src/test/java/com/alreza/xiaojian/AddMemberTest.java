package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alreza.main.ui.menu.add.ChooseAddTypeActivity;
import com.alreza.main.ui.menu.add.ScanSusActivity;
import com.alreza.main.ui.menu.add.V2AddByIdActivity;
import com.alreza.xiaojian.ui.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Adding a member from the device tab: the choice of how, then typing the member's id. */
@RunWith(AppTestRunner.class)
public class AddMemberTest {
    private static int devices;
    private final String imei = "8600000000001" + (10 + devices++);
    private String friend;
    private Main main;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        friend = TestSupport.registerUser();
        TestSupport.registerUser();
        TestSupport.bindDevices("Grandpa", imei);
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    private V2AddByIdActivity openAddById() throws InterruptedException {
        View tab = main.getSupportFragmentManager().findFragmentByTag("0").requireView();
        TextView selected = tab.findViewById(R.id.tv_selected_name);
        TestSupport.waitFor(() -> "Grandpa".equals(selected.getText().toString()));
        tab.findViewById(R.id.tv_add).performClick();
        ChooseAddTypeActivity choose = TestSupport.follow(ChooseAddTypeActivity.class);
        choose.findViewById(R.id.tv_add_by_id).performClick();
        return TestSupport.follow(V2AddByIdActivity.class);
    }

    private static void type(V2AddByIdActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.et_input)).setText(text);
        screen.findViewById(R.id.tv_bind).performClick();
    }

    @Test
    public void aMemberAddedByIdShowsInTheDeviceTab() throws Exception {
        type(openAddById(), friend);
        TestSupport.waitFor(() -> shadowOf(main.getApplication()).peekNextStartedActivity() != null);
        ScanSusActivity confirm = TestSupport.follow(ScanSusActivity.class);
        assertEquals(friend, ((TextView) confirm.findViewById(R.id.tv_num)).getText().toString());
        assertTrue(confirm.findViewById(R.id.tv_bind).isEnabled());
        confirm.findViewById(R.id.tv_bind).performClick();
        TestSupport.waitForToast(confirm.getString(R.string.tip_add_success));
        assertTrue(confirm.isFinishing());

        Main again = TestSupport.follow(Main.class);
        RecyclerView list = again.getSupportFragmentManager().findFragmentByTag("0").requireView().findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("Ann", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void anUnknownIdIsRefusedAndAMemberAlreadyInTheGroupIsTold() throws Exception {
        V2AddByIdActivity screen = openAddById();
        type(screen, "99999999");
        TestSupport.waitForToast(screen.getString(R.string.tip_add_user_not));
        assertFalse(screen.isFinishing());

        type(screen, imei);
        TestSupport.waitForToast(screen.getString(R.string.tip_member_in_group));
        assertTrue(screen.isFinishing());
    }
}
