/*
 * Lists shared locations passed in as an ArrayList under the "addrs" extra, each row showing a
 * formatted time and the address text, and opens the detail map screen for a tapped row. initViews
 * copies the intent list into the addrs field, which the adapter and the click listener both index
 * by position, so row positions and list indices match. parseTimeMillis turns each ShareAddr's UT
 * string, read as GMT+8 time, into epoch milliseconds, which dateFormat then renders in the
 * device's default time zone.
 */
package com.alreza.main.ui.function.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.model.pos.ShareModel;
import com.alreza.main.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class ShareLocationListActivity extends BaseMeActivity {
    ListView listView;

    /**
     * The list must be an ArrayList so it can go into the Intent as a Serializable extra.
     */
    public static final void start(Activity context, ArrayList<ShareModel.ShareAddr> addrs) {
        context.startActivity(new Intent(context, ShareLocationListActivity.class)
                .putExtra("addrs", addrs));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_share_location_list, container, true);
        initViews();
    }

    @Override
    public void onFunctionClick() {

    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listview);

        ArrayList<ShareModel.ShareAddr> addrs = (ArrayList<ShareModel.ShareAddr>) getIntent().getSerializableExtra("addrs");
        // A missing extra closes the screen before any adapter is set.
        if (addrs == null) {
            finish();
            return;
        }

        // The adapter and the click handler both read this one field list; an empty extra list
        // yields an empty ListView.
        this.addrs.addAll(addrs);

        titleView.setText("定位结果列表");

        listView.setAdapter(adapter = new ShareAddrAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter position equals the index in addrs because getCount and getView read
                // the same list.
                ShareLocationDetailActivity.start(ShareLocationListActivity.this,
                        ShareLocationListActivity.this.addrs.get(position));
            }
        });

    }

    private ShareAddrAdapter adapter;

    /**
     * Display format without year or seconds; it uses the device's default time zone, unlike the
     * GMT+8 parser below.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private ArrayList<ShareModel.ShareAddr> addrs = new ArrayList<>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss as GMT+8 time, e.g. a time of 12:30:00 is 04:30 UTC, so a device
     * set to UTC shows 04:30. A parse failure or any other exception is printed and 0 is returned,
     * which the row then shows as the epoch instant.
     */
    public static long parseTimeMillis(String time) {
        long value = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            try {
                Date d = format.parse(time);
                value = d.getTime();
            } catch (ParseException e) {
                e.printStackTrace();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public class ViewHolder {
        TextView descView;
    }

    /**
     * Backs the ListView with the activity's addrs list; item ids are simply positions.
     */
    public class ShareAddrAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ShareLocationListActivity.this.addrs.size();
        }

        @Override
        public Object getItem(int position) {
            return addrs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its TextView cached in a ViewHolder tag only when the
            // ListView offers no view to recycle.
            if (convertView == null) {
                convertView = LayoutInflater.from(ShareLocationListActivity.this).inflate(R.layout.item_share_location_list, null);
                holder = new ViewHolder();
                holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ShareModel.ShareAddr shareAddr = addrs.get(position);
            // Row text is the display-formatted time, a space, then the address string.
            holder.descView.setText(dateFormat.format(parseTimeMillis(shareAddr.getUT())) + " " + shareAddr.getAddr());
            return convertView;
        }

    }

}
