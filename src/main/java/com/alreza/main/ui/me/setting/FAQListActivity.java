/*
 * Lists help guides fetched from DiscoveryController, and each row opens its guide in the web view
 * activity. onCreate attaches a FaqAdapter backed by discoveryItems and sends one request. A
 * successful response is appended to that list and the adapter is notified, while a failure only
 * shows a toast. onResume and onPause bracket the page for analytics timing.
 */
package com.alreza.main.ui.me.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.base.BaseWebViewActivity;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.ToastUtils;
import com.alreza.main.R;
import com.alreza.discovery.controller.DiscoveryController;
import com.alreza.main.base.BaseMainActivity;
import com.alreza.main.model.discovery.BaseDiscoveryInfo;
import com.alreza.main.model.discovery.DiscoveryGuidesInfo;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/main/me/fqa")
public class FAQListActivity extends BaseMainActivity {
    private ListView listView;
    /**
     * The adapter reads this list directly; it starts empty and is filled only by the one request
     * from onCreate.
     */
    private List<BaseDiscoveryInfo> discoveryItems = new ArrayList<>();
    private FaqAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated into the inherited container so the base activity's title bar stays in place.
        getLayoutInflater().inflate(R.layout.activity_faq_list, container, true);
        listView = findViewById(R.id.listview);
        listView.setAdapter(adapter = new FaqAdapter());
        titleView.setText(getString(R.string.ctrl_guide_problem_str));
        loadGuides();
    }

    private void loadGuides(){
        DiscoveryController.Companion.getInstance(this).requestGuides(new ResponseCallback<DiscoveryGuidesInfo>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int code, DiscoveryGuidesInfo responseResult, String desc, String errorCode) {
                // Null results or a null data list leave the list empty without notifying the
                // adapter.
                if (responseResult != null && responseResult.getData() != null) {
                    // addAll appends rather than replaces, so each call to loadGuides adds to what
                    // is already there.
                    discoveryItems.addAll(responseResult.getData());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int code, String message, String desc, String errorCode) {
                // On failure the list stays as it was and only the server message is shown.
                ToastUtils.show(FAQListActivity.this, message);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ACTION_FOUND_FAQs");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_FOUND_FAQs");
    }


    private static final class ViewHolder {
        TextView title;
    }

    private final class FaqAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return discoveryItems.size();
        }

        @Override
        public Object getItem(int i) {
            return discoveryItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id, since the items expose no id here.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A new row view is inflated only when the list view has none to recycle; recycled
            // rows reuse the holder stored in their tag.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(FAQListActivity.this).inflate(R.layout.item_faq_list, null);
                holder.title = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            BaseDiscoveryInfo info = discoveryItems.get(i);
            holder.title.setText(info.getTitle());
            // The listener is set again on every bind so a recycled row opens the item now at this
            // position, not the one it showed before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseWebViewActivity.start(FAQListActivity.this, info.getTitle(), info.getUrl());
                }
            });
            return view;
        }
    }

    @Override
    public void onFunctionClick() {

    }
}
