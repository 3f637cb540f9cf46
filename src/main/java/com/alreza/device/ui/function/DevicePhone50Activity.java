/*
 * Edits the list of family phone numbers for one device and uploads it through DeviceApi. Each
 * entry is a FamilySimItemView row in familySimLayout. The lists travel as comma-joined strings
 * under the keys "SL" (phones) and "NL" (names), with "D" for the device id. They come from saved
 * state or the launch intent, and restoreFamily splits them into rows. New rows come from the
 * typed fields or from a picked contact, and addPhone formats them, checks for duplicates and
 * keeps at most 49 rows, with the input fields as a 50th entry. On OK, submitFamily rejoins the
 * rows and any pending input and sends them.
 */
package com.alreza.device.ui.function;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSONObject;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.LogUtils;
import com.alreza.common.utils.MaxLengthFilter;
import com.alreza.common.utils.PhoneUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.device.api.DeviceApi;
import com.alreza.device.R;
import com.alreza.device.ui.view.FamilySimItemView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Also receives EasyPermissions callbacks for the contacts permission request, which uses request
 * code 205.
 */
public class DevicePhone50Activity extends BaseMeActivity implements EasyPermissions.PermissionCallbacks {
    LinearLayout familySimLayout;

    LinearLayout addSimPhoneLayout;

    EditText nameEdit;

    EditText phoneEdit;

    ImageView addButton;

    ScrollView scrollView;

    /**
     * Comma-joined phone list from saved state or the intent; it is only read in onCreate to build
     * the initial rows.
     */
    private String phoneNumbers;
    /**
     * Comma-joined names, paired by position with phoneNumbers.
     */
    private String nickNames;
    private String deviceId;
    /**
     * Created with the activity, so posted runnables run on the looper of the thread that created
     * it.
     */
    private Handler handler = new Handler();

    /**
     * Shared by every row that addPhoneItem creates.
     */
    private FamilySimItemView.OnFimilyRemoveClickListener removeClickListener = new FamilySimItemView.OnFimilyRemoveClickListener() {
        @Override
        public void onFimilyRemoveClick(View view) {
            FamilySimItemView familySimItemView = (FamilySimItemView) view;
            // A view that is no longer a child, for example after a repeated click, is ignored
            // rather than removed twice.
            int index = familySimLayout.indexOfChild(familySimItemView);
            if (index == -1) {
                return;
            }
            familySimLayout.removeView(familySimItemView);
            // Dropping below 50 rows brings back the add row that restoreFamily may have hidden.
            if (familySimLayout.getChildCount() < 50) {
                addSimPhoneLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Installed on the name field in onCreate, with 12 passed to MaxLengthFilter.
     */
    private InputFilter[] nameFilters = new InputFilter[]{new MaxLengthFilter(12)};

    /**
     * Attached to both input fields, so editing either one rechecks both.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The add button appears only when both trimmed fields are non-empty, which is why
            // addInputPhone checks just the name.
            if (TextUtils.isEmpty(nameEdit.getText().toString().trim())
                    || TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                addButton.setVisibility(View.INVISIBLE);
            } else {
                addButton.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onFunctionClick() {

    }

    private void initViews() {
        familySimLayout = (LinearLayout) findViewById(R.id.ll_fimily_sim);
        addSimPhoneLayout = (LinearLayout) findViewById(R.id.ll_add_sim_phone);
        nameEdit = (EditText) findViewById(R.id.et_add_name);
        phoneEdit = (EditText) findViewById(R.id.et_add_phone);
        addButton = (ImageView) findViewById(R.id.iv_add);
        scrollView = (ScrollView) findViewById(R.id.sv_phone);
        addButton.setOnClickListener(view -> onAddClick(view));
        findViewById(R.id.tv_contact).setOnClickListener(view -> onContactClick(view));
        findViewById(R.id.tv_ok).setOnClickListener(view -> onOkClick(view));
    }

    private void onAddClick(View view) {
        addInputPhone();
    }

    private void onContactClick(View view) {
        chooseContact();
    }

    private void onOkClick(View view) {
        submitFamily();
    }

    void addInputPhone() {
        String phone = phoneEdit.getText().toString().trim();
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(this, getString(R.string.tip_nickname_cannot_empty));
            return;
        }
        addPhone(phone, name);
    }

    /**
     * With 49 rows and a number still typed in, the list already holds its 50 entries, so picking
     * a contact is refused.
     */
    void chooseContact() {
        if (familySimLayout.getChildCount() == 49
                && !TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            ToastUtils.show(this, getString(R.string.tip_device_statu_4_str));
        } else {
            // Picks at once when the permission is held; otherwise an explanation dialog comes
            // before the system request.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_CONTACTS)) {
                pickContact();
            } else {
                showPermissionDialog();
            }
        }
    }

    private void showPermissionDialog() {
        // The dialog cannot be cancelled, so the user must choose OK or Cancel. OK sends request
        // 205, which onPermissionsGranted turns into pickContact.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.common_tip_permission_dialog_tip)
                .setMessage(getString(R.string.common_tip_permission_dialog_contact, AppUtils.getAppName(this)))
                .setPositiveButton(getString(com.alreza.common.R.string.ctrl_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Do the ask.
                        EasyPermissions.requestPermissions(DevicePhone50Activity.this, getString(R.string.tip_permission_contacts), 205, Manifest.permission.READ_CONTACTS);
                    }
                })
                .setNegativeButton(getString(com.alreza.common.R.string.ctrl_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setCancelable(false);
        builder.create().show();
    }

    /**
     * Builds the final lists from the rows plus the pending input. Example: rows ("111","A") and
     * ("222","B") with input "C"/"333" give sl "111,222,333" and nl "A,B,C". With empty input, the
     * trailing commas of "111,222," and "A,B," are cut off.
     */
    void submitFamily() {
        String sl = "";
        String nl = "";
        String phone = phoneEdit.getText().toString().trim();
        String name = nameEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(phone)) {
            phone = PhoneUtils.formatPhone(phone);
        }
        // A name and a number must both be filled in or both left empty. Otherwise the submit
        // stops with a toast.
        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone)) {
            ToastUtils.show(this, getString(R.string.tip_nickname_cannot_empty));
            return;
        }
        if (!TextUtils.isEmpty(name) && TextUtils.isEmpty(phone)) {
            ToastUtils.show(this, getString(R.string.tip_change_device_fimily_not_null));
            return;
        }
        if (familySimLayout != null && familySimLayout.getChildCount() > 0) {
            StringBuffer slBuffer = new StringBuffer("");
            StringBuffer nlBuffer = new StringBuffer("");
            for (int i = 0; i < familySimLayout.getChildCount(); i++) {
                FamilySimItemView familySimItemView = (FamilySimItemView) familySimLayout.getChildAt(i);
                // One incomplete row aborts the whole submit, and nothing is uploaded.
                if (familySimItemView == null || TextUtils.isEmpty(familySimItemView.getText()) || TextUtils.isEmpty(familySimItemView.getNameText())) {
                    ToastUtils.show(this, getString(R.string.tip_change_device_fimily_sim_not_null));
                    return;
                }
                slBuffer.append(familySimItemView.getText() + ",");
                nlBuffer.append(familySimItemView.getNameText() + ",");
            }
            sl = slBuffer.toString();
            nl = nlBuffer.toString();
        }
        // A pending number already present among the rows is left out. Its name is dropped with
        // it, and the trailing-comma trim below still gives a well-formed list.
        if (!TextUtils.isEmpty(phone) && isPhoneUnique(phone)) {
            sl += phone;
            nl += name;
        }
        if (sl.endsWith(",")) {
            sl = sl.substring(0, sl.length() - 1);
        }
        if (nl.endsWith(",")) {
            nl = nl.substring(0, nl.length() - 1);
        }
        // With no rows and no input, two empty strings are uploaded, which sends an empty list.
        if (TextUtils.isEmpty(sl) && TextUtils.isEmpty(nl)) {
            uploadFamily("", "");
        } else {// upLoadFamily
            uploadFamily(sl, nl);
        }
    }

    private void pickContact() {
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            // Request code 100 is matched in onActivityResult. The catch shows a toast when no
            // picker can be started.
            startActivityForResult(intent, 100);
        } catch (Exception e) {
            ToastUtils.show(this, R.string.tip_device_contace_fail);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            List<String> phones = readContactPhones(data);
            if (phones == null || phones.size() == 0) {
                return;
            }
            if (phoneEdit != null) {
                // Index 0 is the contact's display name and the rest are its numbers. Each number
                // becomes its own entry under that name, going through addPhone's duplicate and
                // cap checks, so extra numbers may land in the input fields or only produce a
                // toast.
                for (int i = 1; i < phones.size(); i++) {
                    if (!TextUtils.isEmpty(phones.get(i))) {
                        addPhone(phones.get(i), phones.get(0));
                    }
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the base class's container, and initViews needs those views
        // to exist.
        getLayoutInflater().inflate(R.layout.activity_fimily_phone, container, true);
        initViews();
        // Saved state wins over the launch intent; without saved lists, all three values,
        // including the device id, are taken from the intent.
        if (savedInstanceState != null && savedInstanceState.containsKey("SL")) {
            phoneNumbers = savedInstanceState.getString("SL");
            nickNames = savedInstanceState.getString("NL");
            deviceId = savedInstanceState.getString("D");
        }
        // When the saved state has "SL", even as an empty string, the intent is not read again. An
        // emptied list therefore stays empty after recreation.
        if (savedInstanceState == null || !savedInstanceState.containsKey("SL")) {
            nickNames = getIntent().getStringExtra("NL");
            phoneNumbers = getIntent().getStringExtra("SL");
            deviceId = getIntent().getStringExtra("D");
        }
        // Rows are built only when both lists are non-empty.
        if (!TextUtils.isEmpty(nickNames) && !TextUtils.isEmpty(phoneNumbers)) {
            restoreFamily(nickNames, phoneNumbers);
        }
        titleView.setText(R.string.ctrl_device_family_sim);
        nameEdit.addTextChangedListener(inputWatcher);
        phoneEdit.addTextChangedListener(inputWatcher);
        nameEdit.setFilters(nameFilters);
    }

    /**
     * Pairs names and phones by index and loops over the phone count, so there must be at least as
     * many names as phones. For example, "A,B" and "111,222" give two rows. split drops trailing
     * empty pieces.
     */
    private void restoreFamily(String nlStr, String slStr) {
        String[] names = nlStr.split(",");
        String[] phones = slStr.split(",");
        for (int i = 0; i < phones.length; i++) {
            // Rows are added directly, skipping addPhone's formatting, duplicate and cap checks.
            addPhoneItem(phones[i], names[i]);
        }
        // Fifty or more restored entries hide the add row until a removal brings the count under
        // 50.
        if (names.length >= 50) {
            addSimPhoneLayout.setVisibility(View.GONE);
        }
    }

    private void addPhoneItem(String phone, String name) {
        FamilySimItemView familySimItemView = new FamilySimItemView(this);
        familySimItemView.setOnFimilyRemoveClick(removeClickListener);
        familySimItemView.setText(phone);
        familySimItemView.setNameText(name);
        // Appends at the end, so the row order matches the order of the joined strings.
        familySimLayout.addView(familySimItemView, familySimLayout.getChildCount());
        // Posted so the scroll runs after the new row has been laid out and reaches the bottom.
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        // Returns focus to the name field 100 ms later, ready for the next entry.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                nameEdit.setFocusable(true);
                nameEdit.requestFocus();
            }
        }, 100);
    }

    /**
     * The number is formatted before the duplicate check, so rows store formatted numbers. Under
     * 49 rows, the entry becomes a row and the inputs are cleared. At 49, it is parked in the
     * input fields if the phone field is empty, so submitFamily sends it as the 50th entry, and a
     * toast shows either way. Above 49, only the toast shows.
     */
    public void addPhone(String phone, String name) {
        phone = PhoneUtils.formatPhone(phone);
        if (isPhoneUnique(phone)) {
            if (familySimLayout.getChildCount() < 49) {
                addPhoneItem(phone, name);
                phoneEdit.setText("");
                nameEdit.setText("");
            } else if (familySimLayout.getChildCount() == 49) {
                if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    phoneEdit.setText(phone);
                    nameEdit.setText(name);
                }
                ToastUtils.show(this, getString(R.string.tip_device_statu_4_str));
            } else {
                ToastUtils.show(this, getString(R.string.tip_device_statu_4_str));
            }
        } else {
            ToastUtils.show(this, getString(R.string.tip_device_family_add_is_exist));
        }

    }

    /**
     * Uses exact string equality against each row's text, so two spellings of one number count as
     * different.
     */
    private boolean isPhoneUnique(String phone) {
        for (int i = 0; i < familySimLayout.getChildCount(); i++) {
            FamilySimItemView familySimItemView = (FamilySimItemView) familySimLayout.getChildAt(i);
            if (familySimItemView != null && familySimItemView.getText().equals(phone)) {
                return false;
            }
        }
        return true;
    }

    private void uploadFamily(String sl, String nl) {
        showProgress(true);
        // The progress indicator stays up until one of the two callbacks hides it.
        DeviceApi.get(this).updateContacts(deviceId, sl, nl, "", new ResponseCallback<String>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse source, int status, String result, String method, String apiType) {
                showProgress(false);
                // Only status 0 counts as success and records the analytics event. Any other
                // status shows the generic failure toast.
                if (status == 0) {
                    ToastUtils.show(DevicePhone50Activity.this, getString(R.string.tip_ctrl_ok));
                    MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_SETTING_CONTACTS_SUS");
                } else {
                    ToastUtils.show(DevicePhone50Activity.this, getString(R.string.tip_ctrl_no));
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int status, String errorMsg, String method, String apiType) {
                showProgress(false);
                // Transport or request failures show the error message passed in by the callback.
                ToastUtils.show(DevicePhone50Activity.this, errorMsg);
            }
        });
    }

    /**
     * Returns a list whose first element is the contact's display name, followed by that contact's
     * numbers. It returns null when the picked URI yields no cursor, and an empty list when that
     * cursor has no rows.
     */
    private List<String> readContactPhones(Intent data) {
        ContentResolver resolver = getContentResolver();
        Uri contactData = data.getData();
        Cursor cursor = managedQuery(contactData, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        List<String> lstPhones = new ArrayList<String>();
        Set<String> setPhones = new HashSet<String>();
        if (cursor.moveToFirst()) {

            // The contact's _id keys the second query against the phone data table.
            String contactId = cursor.getString(cursor.getColumnIndex("_id"));
            Cursor phone = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{contactId},
                    null);
            lstPhones.add(cursor.getString(cursor.getColumnIndex("display_name")));
            // The HashSet drops exact repeats. normalizePhone returns each number unchanged, so
            // only identical strings are merged, and the order of the numbers is not kept.
            while (phone.moveToNext()) {
                String strPhoneNumber = phone.getString(phone.getColumnIndex("data1"));
                strPhoneNumber = normalizePhone(strPhoneNumber);
                setPhones.add(strPhoneNumber);
            }

        }
        lstPhones.addAll(setPhones);
        LogUtils.debug(DevicePhone50Activity.class.getSimpleName(), JSONObject.toJSONString(lstPhones));
        return lstPhones;
    }

    private String normalizePhone(String strPhoneNumber) {
        return strPhoneNumber;
    }

    /**
     * Joins the rows with commas placed only between entries and stores them under the keys
     * onCreate reads. The typed but unadded input is not part of these lists.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        StringBuilder slBuilder = new StringBuilder();
        StringBuilder nlBuilder = new StringBuilder();
        for (int i = 0; i < familySimLayout.getChildCount(); i++) {
            FamilySimItemView familySimItemView = (FamilySimItemView) familySimLayout.getChildAt(i);
            if (i > 0) {
                slBuilder.append(",");
                nlBuilder.append(",");
            }
            slBuilder.append(familySimItemView.getText());
            nlBuilder.append(familySimItemView.getNameText());
        }
        outState.putString("SL", slBuilder.toString());
        outState.putString("NL", nlBuilder.toString());
        outState.putString("D", deviceId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            // Matches the code sent from showPermissionDialog, so a grant goes straight on to the
            // contact picker.
            case 205:
                pickContact();
                break;
            default:
                break;
        }
    }

    /**
     * A denial does nothing, and the explanation dialog appears again on the next contact tap.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

}
