/*
 * Lists the device's phone contacts in two sticky-header sections, those the server matched to
 * registered users and the rest, and lets the user invite either kind into the group whose id the
 * activity was launched with. ContactsQueryHandler reads the contacts in the background,
 * normalizes each number, fills contactMaps and uploads the comma-joined numbers. uploadCallback
 * then marks the matches, fills displayedItems (matched first) and sectionMap, and refreshes
 * ContactsAdapter on the UI thread. The adapter picks each row's layout and header from the item's
 * type. Its click handler either sends a group invite through GroupApi or opens an SMS composer.
 * The loading dialog is shown by loadContacts and closed by the upload callbacks or by the
 * null-cursor path.
 */
package com.alreza.main.ui.menu.add;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.group.GroupApi;
import com.alreza.common.group.account.AccountHelper;
import com.alreza.common.network.http.ApiCallback;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.LogUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.widget.CircleImageView;
import com.alreza.common.widget.ProgressingDialog;
import com.alreza.main.R;
import com.alreza.main.manager.avatar.AvatarLoader;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The container, titleView and dataManager fields and the showProgress helpers used below are
 * inherited from BaseMeActivity.
 */
public class PhoneContactsActivity extends BaseMeActivity {

    private List<Map<String, String>> stringMaps = new ArrayList<>();

    /**
     * Keys are the item types 0 and 1; the lists are read only by bindHeader, to put a count in
     * each section header.
     */
    private TreeMap<Integer, List<ContactItem>> sectionMap = new TreeMap<>();//存储key值和列表值的对应集合
    /**
     * Matched items must come before unmatched ones, so that each header id forms one contiguous
     * run; uploadCallback appends them in that order.
     */
    private List<ContactItem> displayedItems = new ArrayList<>();//集合，重新实现到adapter中的数据(ListView中的数据)

    /**
     * One single-entry map per contact row, keyed by the normalized number; two rows with the same
     * number give two maps, and both are matched later.
     */
    private List<Map<String, ContactItem>> contactMaps = new ArrayList<>();

    private StickyListHeadersListView stickyListView;

    private LayoutInflater layoutInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layoutInflater = getLayoutInflater();
        // attachToRoot is true, so the layout goes straight into the base class's container
        // instead of replacing the content view.
        layoutInflater.inflate(R.layout.activity_phone_contacts, container, true);
        
        initViews();
    }

    /**
     * Starts this screen for the group gid, which initViews reads back from the "Gid" extra.
     */
    public static void launch(Context context, String gid) {
        context.startActivity(new Intent(context, PhoneContactsActivity.class) {
            {
                // NEW_TASK lets a non-Activity context, such as the application context, start
                // this activity.
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                putExtra("Gid", gid);
            }
        });
    }

    private void initViews() {
        titleView.setText(R.string.ctrl_contacts);
        imageLoader = AvatarLoader.getInstance(getApplicationContext());

        Intent intent = getIntent();
        if (intent != null) {
            gid = intent.getStringExtra("Gid");
        }

        // finish() only schedules closing, so the statements below still run and the contacts
        // query still starts.
        if (TextUtils.isEmpty(gid))
            finish();

        stickyListView = (StickyListHeadersListView) findViewById(R.id.lv_phone_contacts);
        stickyListView.setFitsSystemWindows(true);

        // The adapter's constructor creates queryHandler, so it must run before reload() below.
        adapter = new ContactsAdapter();

        // The alpha animation adapter wraps the real adapter, and the sticky-header decorator
        // wraps that; the decorator needs the list wrapper to drive its animations.
        com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter animationAdapter = new com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter(adapter);
        com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator stickyAdapter = new com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator(animationAdapter);
        stickyAdapter.setListViewWrapper(new com.nhaarman.listviewanimations.util.StickyListHeadersListViewWrapper(stickyListView));

        animationAdapter.getViewAnimator().setInitialDelayMillis(150);
        stickyAdapter.getViewAnimator().setInitialDelayMillis(150);
        stickyListView.setAdapter(stickyAdapter);
        // Starts the asynchronous contacts query; the list stays empty until an upload callback
        // fills displayedItems.
        adapter.reload();
    }

    private String gid;

    private ContactsAdapter adapter;

    @Override
    protected void onDestroy() {
        // Closes a still-showing loading or progress dialog before the window goes away, so it is
        // not left attached to a destroyed activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onFunctionClick() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One phone contact row; phone is the normalized number, displayName the name from the phone
     * book, and name and imgId are replaced with server data when the number matches a user.
     */
    private static class ContactItem {
        // 0: matched with a registered user, 1: phone contact only
        private int type;
        /**
         * Starts at -1 and is overwritten with the server's Rel on a match; the adapter draws the
         * button for 0 (can add), 1 (already added) and -2 (invite sent).
         */
        private int rel;
        private String name;
        private String phone;
        private String displayName;
        private String imgId;

        public ContactItem() {
        }

        public ContactItem(int type, int rel, String name, String phone, String displayName, String imgId) {
            this.type = type;
            this.rel = rel;
            this.name = name;
            this.phone = phone;
            this.displayName = displayName;
            this.imgId = imgId;
        }

        public String getImgId() {
            return imgId;
        }

        public void setImgId(String imgId) {
            this.imgId = imgId;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getRel() {
            return rel;
        }

        public void setRel(int rel) {
            this.rel = rel;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }
    }

    public ProgressingDialog progressDialog;


    private ContactsQueryHandler queryHandler;
    private AvatarLoader imageLoader;

    /**
     * Receives the server's answer to the contacts upload and turns contactMaps into the two
     * displayed sections.
     */
    private ApiCallback<JSONObject> uploadCallback = new ApiCallback<JSONObject>() {
        @Override
        public void onProgress(AsyncHttpResponse response, long current, long max, String err, String wsCode) {
        }

        @Override
        public void onSuccess(Exception e, AsyncHttpResponse response, int statusCode, JSONObject jsonObject, String err, String wsCode) {
            LogUtils.debug("PhoneContactsActivity", "upload contacts list completed: -->");
            // Only a call with no exception and status 0 changes the lists; any other result
            // leaves them empty and just refreshes and dismisses the dialog below.
            if (e == null && statusCode == 0) {
                if (jsonObject != null) {
                    List<ContactItem> matchedItems = new ArrayList<>();
                    List<ContactItem> unmatchedItems = new ArrayList<>();

                    try {
                        JSONArray list = jsonObject.getJSONArray("data");

                        // Each "data" entry carries a SIM number plus Rel, Name and ImgID; every
                        // contact whose key equals that SIM becomes type 0 and gets those values.
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject obj = list.getJSONObject(i);
                            String phone = obj.getString("SIM");

                            // Every map is scanned for every entry, so the cost grows as entries
                            // times contacts, and a number the server returns twice adds its item
                            // twice.
                            for (Map<String, ContactItem> m : contactMaps) {

                                Iterator iter = m.keySet().iterator();
                                while (iter.hasNext()) {
                                    String key = (String) iter.next();
                                    if (key.equals(phone)) {
                                        ContactItem item = m.get(key);
                                        item.setType(0);

                                        int rel = obj.getInt("Rel");

                                        item.setRel(rel);
                                        item.setName(obj.getString("Name"));
                                        item.setImgId(obj.getString("ImgID"));

                                        displayedItems.add(item);
                                        matchedItems.add(item);
                                    }
                                }
                            }
                        }

                    } catch (JSONException e1) {
                        // A malformed entry ends parsing; items matched before it stay matched,
                        // and the rest fall into the unmatched section below.
                        e1.printStackTrace();
                    }

                    // Second pass: anything still type 1 was not returned by the server, so it is
                    // appended after all matched items.
                    for (Map<String, ContactItem> m : contactMaps) {
                        Collection<ContactItem> collection = m.values();
                        Iterator<ContactItem> tor = collection.iterator();
                        while (tor.hasNext()) {
                            ContactItem item = tor.next();
                            if (item.getType() == 1) {
                                unmatchedItems.add(item);
                                displayedItems.add(item);
                            }
                        }
                    }

                    sectionMap.put(0, matchedItems);
                    sectionMap.put(1, unmatchedItems);
                } else {
                    // With no JSON body every contact is listed as unmatched.
                    displayedItems.clear();
                    sectionMap.clear();
                    for (Map<String, ContactItem> m : contactMaps) {
                        Collection<ContactItem> collection = m.values();
                        Iterator<ContactItem> tor = collection.iterator();
                        while (tor.hasNext()) {
                            ContactItem item = tor.next();
                            displayedItems.add(item);
                            // The section list is displayedItems itself, so the header count
                            // equals the number of contacts shown.
                            sectionMap.put(1, displayedItems);
                        }
                    }
                }
            }

            // Callbacks may arrive off the main thread, so the adapter refresh and dialog
            // dismissal are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }
            });
        }

        @Override
        public void onStart(AsyncHttpResponse response, String err, String wsCode) {
        }

        @Override
        public void onFailure(Exception e, AsyncHttpResponse response, int statusCode, String err, String wsCode, String rawResponse) {
            // On a failed upload all contacts are shown unmatched, as in the null-body case; they
            // are all still type 1 because no matching ran.
            displayedItems.clear();
            sectionMap.clear();
            for (Map<String, ContactItem> m : contactMaps) {
                Collection<ContactItem> collection = m.values();
                Iterator<ContactItem> tor = collection.iterator();
                while (tor.hasNext()) {
                    ContactItem item = tor.next();
                    displayedItems.add(item);
                    sectionMap.put(1, displayedItems);
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }
            });
        }
    };

    /**
     * Runs the phone-number query off the main thread and, when it completes, builds contactMaps
     * and starts the upload.
     */
    private class ContactsQueryHandler extends AsyncQueryHandler {

        public void loadContacts() {
            // The dialog stays up until an upload callback, or a null cursor in onQueryComplete, dismisses it.
            progressDialog = new ProgressingDialog(PhoneContactsActivity.this, R.string.tip_loading);
            progressDialog.show();
            // Token 1 is the only one onQueryComplete handles; the projection order fixes column 0
            // as the display name and column 1 as the number.
            startQuery(1, null,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        }

        public ContactsQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case 1:
                    // Returning here skips the upload, so neither upload callback runs; the loading
                    // dialog is dismissed here instead.
                    if (cursor == null) {
                        LogUtils.warn("PhoneContactsActivity", "contacts cursor is null");
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        return;
                    }
                    // The user's own number, used to leave the user out of the list.
                    String phone = dataManager.getPhoneNumber();

                    StringBuilder builder = new StringBuilder();
                    while (cursor.moveToNext()) {
                        try {
                            String displayName = cursor.getString(0);
                            String tempNumber = cursor.getString(1);
                            // Hyphens and spaces are stripped first, then "+86" is removed, so
                            // "+86 123-4567" becomes "1234567".
                            String number = tempNumber.replaceAll("[- ]", "").replace("+86", "");

                            // A bare continue skips the user's own number so it is neither listed
                            // nor uploaded.
                            if (number.equals(phone))
                                continue;

                            Map<String, ContactItem> map = new HashMap<>();
                            // Type 1 and rel -1 mark an unmatched contact; imgId stays empty until
                            // the server supplies one.
                            map.put(number, new ContactItem(1, -1, displayName, number, displayName, ""));
                            contactMaps.add(map);

                            // A row whose number is null throws above and is skipped by the empty
                            // catch, so it is neither listed nor uploaded.
                            builder.append(number).append(",");
                        } catch (Exception e) {
                        }
                    }
                    // Drops the trailing comma: "111,222," becomes "111,222"; with no contacts the
                    // upload gets an empty string.
                    if (builder.length() != 0)
                        builder.deleteCharAt(builder.length() - 1);
                    AccountHelper.getInstance(PhoneContactsActivity.this).uploadContacts(gid, builder.toString(), uploadCallback);
                    break;
            }
        }
    }

    /**
     * Holds the views of a matched-contact row; addButton carries this holder as its tag so
     * onClick can find the row's item.
     */
    private static class ContactViewHolder {
        ContactItem item;
        TextView nameView;
        TextView tagView;
        CircleImageView avatarView;
        TextView addButton;

        public ContactViewHolder(View view) {
            this.nameView = (TextView) view.findViewById(R.id.tv_name);
            this.tagView = (TextView) view.findViewById(R.id.tv_tag);
            this.avatarView = (CircleImageView) view.findViewById(R.id.iv_avatar);
            this.addButton = (TextView) view.findViewById(R.id.btn_add);
        }
    }

    /**
     * Holds the views of an unmatched-contact row; addButton's tag is this holder, which routes
     * clicks to the SMS branch.
     */
    private static class ContactAddHolder {
        ContactItem item;
        TextView nameView;
        TextView addButton;

        public ContactAddHolder(View view) {
            this.nameView = (TextView) view.findViewById(R.id.tv_name);
            this.addButton = (TextView) view.findViewById(R.id.btn_add);
        }
    }

    private static class HeaderViewHolder {
        TextView titleView;
    }

    /**
     * Serves displayedItems to the sticky list; the section header of a row is its item's type,
     * and the adapter also handles the add-button clicks.
     */
    private class ContactsAdapter extends BaseAdapter implements View.OnClickListener, StickyListHeadersAdapter {

        /**
         * Creating the query handler here ties it to the activity's content resolver before
         * reload() uses it.
         */
        public ContactsAdapter() {
            queryHandler = new ContactsQueryHandler(getContentResolver());
        }

        public void reload() {
            queryHandler.loadContacts();
        }

        @Override
        public int getCount() {
            return displayedItems.size();
        }

        @Override
        public Object getItem(int i) {
            return displayedItems.get(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * The view type equals the header id, so rows with type 0 use the matched layout and rows
         * with type 1 the unmatched one.
         */
        @Override
        public int getItemViewType(int position) {
            int type = (int) getHeaderId(position);
            if (type == 0) {
                return 0;
            } else if (type == 1) {
                return 1;
            }
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            ContactViewHolder holder;
            ContactAddHolder holder2;
            View view = null;
            ContactItem item = displayedItems.get(position);

            if (viewType == 0) {
                // A recycled view is reused only if its tag is the matching holder type; otherwise
                // a fresh row is inflated.
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ContactViewHolder)) {
                    view = getLayoutInflater().inflate(R.layout.item_phone_contacts, parent, false);
                    holder = new ContactViewHolder(view);
                    // The button's tag points back to the holder so onClick can read holder.item.
                    holder.addButton.setTag(holder);
                    view.setTag(holder);
                } else {
                    holder = (ContactViewHolder) convertView.getTag();
                    view = convertView;
                }

                if (item.getType() == 0) {
                    holder.item = item;
                    imageLoader.loadAvatar(item.getImgId(), holder.avatarView);
                    holder.tagView.setText(item.getName());
                    holder.nameView.setText(item.getDisplayName());

                    // A rel value other than 0, 1 or -2 leaves the button as it was, which on a
                    // recycled row is the previous row's state.
                    int rel = item.getRel();
                    if (rel == 0) {
                        holder.addButton.setBackgroundResource(R.drawable.ic_add);
                        holder.addButton.setText(R.string.ctrl_add);
                        holder.addButton.setTextColor(getResources().getColor(R.color.msg_talk));
                    } else if (rel == 1) {
                        holder.addButton.setBackgroundResource(R.drawable.ic_add);
                        holder.addButton.setText(R.string.tip_aleardy_add);
                        holder.addButton.setTextColor(getResources().getColor(R.color.tag_tv));
                    } else if (rel == -2) {
                        holder.addButton.setBackgroundResource(R.drawable.ic_add);
                        holder.addButton.setText(R.string.ctrl_add_has_send);
                        holder.addButton.setTextColor(getResources().getColor(R.color.msg_talk));
                    }

                    // Only rel 0 gets a listener; clearing it otherwise stops a recycled row from
                    // keeping a click handler it should not have.
                    holder.addButton.setOnClickListener(item.getRel() == 0 ? this : null);
                }
            } else {
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ContactAddHolder)) {
                    view = getLayoutInflater().inflate(R.layout.item_phone_contacts2_2, parent, false);
                    holder2 = new ContactAddHolder(view);
                    holder2.addButton.setTag(holder2);
                    view.setTag(holder2);
                } else {
                    holder2 = (ContactAddHolder) convertView.getTag();
                    view = convertView;
                }
                // Unmatched rows always get the click listener, which opens the SMS invite.
                if (item.getType() == 1) {
                    holder2.item = item;
                    holder2.nameView.setText(item.getDisplayName());
                    holder2.addButton.setOnClickListener(this);
                }
            }
            return view;
        }

        @Override
        public long getHeaderId(int i) {
            return ((ContactItem) getItem(i)).getType();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup viewGroup) {
            HeaderViewHolder holder;
            // Any tagged recycled header view is assumed to hold a HeaderViewHolder; untagged ones
            // are inflated anew.
            if (convertView != null && convertView.getTag() != null) {
                holder = (HeaderViewHolder) convertView.getTag();
            } else {
                convertView = layoutInflater.inflate(R.layout.item_phone_contacts_parent, viewGroup, false);
                holder = createHeaderHolder(convertView);
                convertView.setTag(holder);
            }
            bindHeader(holder, (int) getHeaderId(position));
            return convertView;
        }

        ContactItem selectedItem;

        /**
         * Dispatches on the clicked button's tag: a matched row sends a group invite, an unmatched
         * row opens an SMS.
         */
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if (object instanceof ContactViewHolder) {
                PhoneContactsActivity.ContactViewHolder holder = (PhoneContactsActivity.ContactViewHolder) object;
                selectedItem = holder.item;
                showProgressWithMessage(true, getString(R.string.tip_adding));
                // selectedItem keeps the clicked contact so its phone number is used for the
                // invite.
                GroupApi.getInstance(PhoneContactsActivity.this).inviteMember(gid, selectedItem.getPhone(), 0L, "", new ResponseCallback() {
                    @Override
                    public void onSuccess(Exception e, AsyncHttpResponse response, int statusCode, Object o, String err, String wsCode) {
                        handleResponse(e, response, statusCode, (JSONObject) o, err, wsCode);
                    }

                    public void handleResponse(Exception e, AsyncHttpResponse response, int statusCode, JSONObject jsonObject, String err, String wsCode) {
                        // The progress indicator is hidden first whatever the outcome; with an
                        // exception nothing else happens.
                        showProgress(false);
                        if (e == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (statusCode == 0) {
                                        ToastUtils.show(PhoneContactsActivity.this, getString(R.string.tip_qr_str_invite_send));
                                        finish();
                                    } else if (statusCode == ResponseCallback.ERROR_SERVER) {
                                        try {
                                            // The server puts a URL-encoded message in the "err"
                                            // header; if it is missing or cannot be decoded, a
                                            // generic failure toast is shown.
                                            ToastUtils.show(PhoneContactsActivity.this, URLDecoder.decode(response.headers().get("err"), "UTF-8"));
                                        } catch (Exception e) {
                                            ToastUtils.show(PhoneContactsActivity.this, getString(R.string.tip_qr_str_invite_fail));
                                        }
                                    } else if (statusCode == 1) {
                                        ToastUtils.show(PhoneContactsActivity.this, getString(R.string.tip_no_wid));
                                    }

                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Exception e, AsyncHttpResponse response, int statusCode, String err, String wsCode, String rawResponse) {
                        showProgress(false);
                        ToastUtils.show(PhoneContactsActivity.this, err);
                    }

                });
            } else if (object instanceof ContactAddHolder) {
                PhoneContactsActivity.ContactAddHolder holder = (PhoneContactsActivity.ContactAddHolder) object;
                selectedItem = holder.item;
                // An smsto URI with the contact's number opens an SMS composer, and the sms_body
                // extra fills in the invite text followed by a fixed link.
                Uri uri = Uri.parse("smsto:" + selectedItem.getPhone());

                startActivity(new Intent(Intent.ACTION_SENDTO, uri) {
                    {
                        putExtra("sms_body", getString(R.string.tip_share_send_invite_content) + "http://app.example");
                    }
                });
            }
        }

        private HeaderViewHolder createHeaderHolder(View view) {
            HeaderViewHolder holder = new HeaderViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            return holder;
        }

        /**
         * Section 0 and section 1 each get their own title string, formatted with the size of that
         * type's list in sectionMap, or 0 if there is none.
         */
        private void bindHeader(HeaderViewHolder holder, int type) {
            int size = 0;
            if (sectionMap.get(type) != null) {
                size = sectionMap.get(type).size();
            }

            if (type == 0) {
                holder.titleView.setText(getString(R.string.tip_contacts_add_friend_adding, String.valueOf(size)));
            } else if (type == 1) {
                holder.titleView.setText(getString(R.string.tip_contacts_add_friend_unadding, String.valueOf(size)));
            }
        }
    }
}
