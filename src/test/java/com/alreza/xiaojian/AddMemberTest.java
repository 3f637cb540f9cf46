package com.alreza.xiaojian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alreza.common.zxing.CaptureActivity;
import com.alreza.main.ui.menu.add.ChooseAddTypeActivity;
import com.alreza.main.ui.menu.add.PhoneContactsActivity;
import com.alreza.main.ui.menu.add.ScanSusActivity;
import com.alreza.main.ui.menu.add.V2AddByIdActivity;
import com.alreza.main.ui.menu.add.V2AddByScanActivity;
import com.alreza.stubserver.ApiServer;
import com.alreza.xiaojian.ui.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Adding a member or device from the device tab: the choice of how, then typing its id or scanning its code. */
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

    /** From the device tab's "add", the choice of how to add. */
    private <T extends Activity> T choose(int choice, Class<T> screen) throws InterruptedException {
        View tab = main.getSupportFragmentManager().findFragmentByTag("0").requireView();
        TextView selected = tab.findViewById(R.id.tv_selected_name);
        TestSupport.waitFor(() -> "Grandpa".equals(selected.getText().toString()));
        tab.findViewById(R.id.tv_add).performClick();
        TestSupport.follow(ChooseAddTypeActivity.class).findViewById(choice).performClick();
        return TestSupport.follow(screen);
    }

    private V2AddByIdActivity openAddById() throws InterruptedException {
        return choose(R.id.tv_add_by_id, V2AddByIdActivity.class);
    }

    /** The names the device tab of a new Main lists, once it lists count of them; that Main is the one shown next. */
    private String[] listed(int count) throws InterruptedException {
        Main again = TestSupport.follow(Main.class);
        main = again;
        RecyclerView list = again.getSupportFragmentManager().findFragmentByTag("0").requireView().findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = ((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
        }
        return names;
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
        // the new Main takes the place of the one under the add screens, which close with it
        int flags = shadowOf(main.getApplication()).peekNextStartedActivity().getFlags();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, flags & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        assertArrayEquals(new String[]{"Grandpa", "Ann"}, listed(2));
        // adding the same user again is told at once
        V2AddByIdActivity again = openAddById();
        type(again, friend);
        TestSupport.waitForToast(again.getString(R.string.tip_member_in_group));
        assertTrue(again.isFinishing());
    }

    /** The phone's contacts provider: a registered user's number written as a phone book may hold it, and a stranger. */
    public static class PhoneBook extends ContentProvider {
        static String[][] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                cursor.addRow(new Object[]{row[0], row[1]});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aRegisteredContactAddedFromThePhoneBookShowsInTheDeviceTab() throws Exception {
        String phone = ApiServer.shared().accounts.userById(friend).account;
        PhoneBook.rows = new String[][]{{"Bob", "139-0000-0000"}, {"Annie", "+86 " + phone.substring(0, 3) + "-" + phone.substring(3)}};
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);

        PhoneContactsActivity contacts = choose(R.id.tv_add_by_contacts, PhoneContactsActivity.class);
        StickyListHeadersListView list = contacts.findViewById(R.id.lv_phone_contacts);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getWrappedList().getChildAt(0);
        assertEquals("Annie", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Ann", ((TextView) row.findViewById(R.id.tv_tag)).getText().toString());
        row.findViewById(R.id.btn_add).performClick();
        TestSupport.waitForToast(contacts.getString(R.string.tip_qr_str_invite_send));
        assertTrue(contacts.isFinishing());

        contacts.startActivity(new Intent(contacts, Main.class)); // the screen only closes: the user opens Main again
        assertArrayEquals(new String[]{"Grandpa", "Ann"}, listed(2));
    }

    @Test
    public void aScannedDeviceCodeBindsTheDevice() throws Exception {
        V2AddByScanActivity scan = choose(R.id.tv_add_by_scan, V2AddByScanActivity.class);
        scan.findViewById(R.id.ll_scan).performClick();
        Intent capture = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, new Intent()
                .putExtra("result", "https://api.qrcode.example/d?IMEI=860000000000199").putExtra("code", 0));

        ScanSusActivity confirm = TestSupport.follow(ScanSusActivity.class);
        assertEquals("860000000000199", ((TextView) confirm.findViewById(R.id.tv_num)).getText().toString());
        assertFalse(confirm.findViewById(R.id.tv_bind).isEnabled());
        ((EditText) confirm.findViewById(R.id.et_name)).setText("Lily");
        confirm.findViewById(R.id.tv_bind).performClick();
        TestSupport.waitForToast(confirm.getString(R.string.tip_bind_completed));
        assertTrue(scan.isFinishing());
        assertArrayEquals(new String[]{"Grandpa", "Lily"}, listed(2));
    }

    @Test
    public void aGroupCodeThatCannotBeReadIsToldAsAWrongCode() throws Exception {
        V2AddByScanActivity scan = choose(R.id.tv_add_by_scan, V2AddByScanActivity.class);
        for (String text : new String[]{"https://api.qrcode.example/g?GID=1&Date=x&Sign=y", "https://api.qrcode.example/g"}) {
            scan.findViewById(R.id.ll_scan).performClick();
            Intent capture = shadowOf(scan).getNextStartedActivityForResult().intent;
            ShadowToast.reset();
            shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("result", text).putExtra("code", 0));
            assertEquals(scan.getString(R.string.tip_qr_err), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(scan.isFinishing());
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
