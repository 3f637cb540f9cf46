/*
 * Shows the user's earlier feedback entries along with any replies. onCreate inflates the layout
 * into the base container, attaches a FeedbackAdapter to the list and starts one load. The request
 * callback fills adviceList, which the adapter reads directly, and then tells the adapter to
 * redraw. The list and empty views keep their inflated state unless a non-empty result arrives.
 */
package com.alreza.main.ui.menu.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.api.client.ApiClient;
import com.alreza.common.model.system.AdviceModel;
import com.alreza.common.model.system.AdviceModelList;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.ToastUtils;
import com.alreza.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered under this route path so the router can open the screen by path.
 */
@Route(path = "/main/feedback/list")
public class FeedbackListActivity extends BaseMeActivity {
    private ListView listView;
    private LinearLayout emptyLayout;
    private ApiClient adviceService;
    private FeedbackAdapter adapter;

    /**
     * Backing store shared with the adapter, which reads it on every call, so it may change only
     * together with a notifyDataSetChanged call.
     */
    private List<AdviceModel> adviceList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater.from(this).inflate(R.layout.activity_advice, container);
        adviceService = ApiClient.getInstance(this);
        listView = findViewById(R.id.lv_advice);
        emptyLayout = findViewById(R.id.ll_empty);
        titleView.setText(R.string.tip_my_feed_back);
        adapter = new FeedbackAdapter();
        listView.setAdapter(adapter);
        loadAdvice();

    }

    private void loadAdvice() {
        adviceService.getAdviceList(new ResponseCallback<AdviceModelList>() {

            @Override
            public void onResponse(Exception e, AsyncHttpResponse response, int tag,
                                   AdviceModelList data, String messageType, String message) {
                // Only a success tag with a non-empty list replaces the rows; a null body, an
                // empty list or a non-zero tag leave the views as inflated.
                if (tag == 0 && data != null && data.getData() != null && data.getData().size() > 0 && listView != null) {
                    // Clearing first means a repeated load replaces the rows instead of adding
                    // duplicates.
                    adviceList.clear();
                    for (AdviceModel adviceModel : data.getData()) {
                        adviceList.add(adviceModel);
                    }
                    emptyLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // Needed after changing adviceList; without it the ListView keeps the old
                    // count and rows.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int tag, String message, String messageType, String exType) {
                // A failure only shows the message passed to the callback; the list stays as it
                // was.
                ToastUtils.showToast(FeedbackListActivity.this, message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFunctionClick() {

    }

    class FeedbackAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return adviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return adviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row view is inflated and its four text views are cached in a ViewHolder stored
            // as the view's tag; recycled rows reuse that holder instead of looking the views up
            // again.
            if (convertView == null) {
                convertView = LayoutInflater.from(FeedbackListActivity.this).inflate(R.layout.item_advice, null);
                holder = new ViewHolder();
                holder.questionText = convertView.findViewById(R.id.tv_question);
                holder.questionTimeText = convertView.findViewById(R.id.tv_que_time);
                holder.answerText = convertView.findViewById(R.id.tv_answer);
                holder.answerTimeText = convertView.findViewById(R.id.tv_answer_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AdviceModel adviceModel=  adviceList.get(position);
            holder.questionText.setText(adviceModel.getContent());
            holder.questionTimeText.setText(adviceModel.getTime());
            // Both branches set the answer text's visibility and the time line because rows are
            // recycled: a row that last showed a reply would otherwise keep it visible for an
            // entry without one.
            if (TextUtils.isEmpty(adviceModel.getRes())) {
                holder.answerText.setVisibility(View.GONE);
                // With no reply, the time line shows the no-answer text in place of a reply time.
                holder.answerTimeText.setText(R.string.tip_feed_back_no_answer);
            }else {
                holder.answerText.setText(adviceModel.getRes());
                holder.answerTimeText.setText(adviceModel.getRTime());
                holder.answerText.setVisibility(View.VISIBLE);

            }

            return convertView;
        }

        class ViewHolder {
            TextView questionText;
            TextView questionTimeText;
            TextView answerText;
            TextView answerTimeText;
        }
    }


}
