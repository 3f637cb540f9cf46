/*
 * Lets the user send a feedback text with a contact detail, and opens the list of earlier
 * feedback. initViews binds the form, the QQ and FAQ links and the service area once the layout
 * sits in the base screen's container. Tapping send runs submitFeedback, which checks both fields,
 * trims the text to 500 characters and posts it through the shared ApiClient. A successful reply
 * goes through the main-thread handler, which shows a confirmation and closes the screen.
 */
package com.alreza.main.ui.menu.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.common.AppRecord;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.base.BaseWebViewActivity;
import com.alreza.common.api.client.ApiClient;
import com.alreza.common.network.http.ApiCallback;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.LogUtils;
import com.alreza.common.utils.ShareUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.main.R;

public class FeedbackActivity extends BaseMeActivity {
    private EditText feedbackInput;
    private EditText contactInput;
    private TextView qqText;
    private TextView guideText;
    private RelativeLayout sendLayout;
    private LinearLayout serviceLayout;
    private ApiClient feedbackService;



    /**
     * Created on the thread that builds the activity, so its messages run on the main thread;
     * message 0 is sent only after a successful send, and it both shows the toast and finishes the
     * screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                ToastUtils.showToast(FeedbackActivity.this, getString(R.string.tip_feed_back_str9));
                finish();

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the base class's container and attached at once, so the
        // findViewById calls in initViews can find its views.
        getLayoutInflater().inflate(R.layout.activity_feedback, container, true);
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        feedbackService=ApiClient.getInstance(this);
        feedbackInput = findViewById(R.id.et_feedback);
        contactInput = findViewById(R.id.et_contact);
        qqText = findViewById(R.id.tv_qq);
        guideText = findViewById(R.id.tv_que);
        sendLayout = findViewById(R.id.rl_send);
        serviceLayout = findViewById(R.id.ll_service);
        // Every tap on the send area goes straight to submitFeedback.
        sendLayout.setOnClickListener(this::onSendClicked);
        titleView.setText(R.string.ctrl_feed_back);
        functionView.setVisibility(View.VISIBLE);
        functionView.setText(R.string.tip_my_feed_back);
        qqText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.openQQ(FeedbackActivity.this);
            }
        });
        guideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppRecord appends the app's extra parameters to the FAQ address before it opens
                // in the web screen.
                BaseWebViewActivity.start(FeedbackActivity.this, getString(R.string.ctrl_guide_problem_str), AppRecord.appendExtParams(AppRecord.faqUrl));
            }
        });
        // The service area shows only when the channel flags have the bit with value 4 set and the
        // language type is 0; for example flags 5 with type 0 show it, while flags 3 hide it.
        if ((AppRecord.channelFlags & 4) != 0
                && AppUtils.getLanguageType() == 0
        ) {
            serviceLayout.setVisibility(View.VISIBLE);
        }else {
            serviceLayout.setVisibility(View.GONE);
        }
    }


    private void onSendClicked(View v) {
        submitFeedback();
    }

    void submitFeedback() {
        // Both fields are trimmed first, so input made only of spaces counts as empty.
        String feedback = feedbackInput.getText().toString().trim();
        String contact = contactInput.getText().toString().trim();
        // Feedback is checked before contact, so when both are empty only the feedback prompt
        // shows and focus moves to that field.
        if (TextUtils.isEmpty(feedback)) {
            ToastUtils.showToast(this, R.string.tip_feed_back_str8);
            feedbackInput.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(contact)) {
            ToastUtils.showToast(this, R.string.tip_feed_back_str10);
            contactInput.requestFocus();
            return;
        }
        // Text of 500 characters or more is cut to its first 500; a 620-character entry sends
        // characters 0 to 499, and an entry of exactly 500 is unchanged.
        if (feedback.length() >= 500) {
            feedback=feedback.substring(0,500);
        }
        // The progress overlay shown here is hidden again in both onResult and onError.
        showProgressWithResId(true, R.string.tip_sending);
        feedbackService.sendFeedback(feedback, TextUtils.isEmpty(contact) ? "" : contact, new ApiCallback<Void>() {
            @Override
            public void onResult(Exception e, AsyncHttpResponse response, int tag, Void result, String messageType, String message) {
                // Only tag 0 counts as success; any other tag just hides the progress and leaves
                // the form as it was.
                if(tag==0)
                {
                    handler.sendEmptyMessage(0);
                }
                showProgress(false);
            }

            @Override
            public void onError(Exception e, AsyncHttpResponse response, int tag, String message, String messageType, String exType) {
                // On error the failure is logged and shown to the user; the screen stays open with
                // the form filled in, so the user can send again.
                LogUtils.error("FeedbackActivity", message, e);
                showProgress(false);
                // The toast is posted through the handler so it runs on the main thread; a null or
                // empty message falls back to the generic request-error string.
                handler.post(() -> ToastUtils.showToast(FeedbackActivity.this, TextUtils.isEmpty(message) ? getString(R.string.tip_request_error) : message));
            }

            @Override
            public void onStart(AsyncHttpResponse response, String messageType, String message) {

            }

            @Override
            public void onProgress(AsyncHttpResponse response, long downloadBytes, long totalBytes, String messageType, String message) {

            }
        });
    }

    @Override
    public void onFunctionClick() {
        // Opens the list of earlier feedback on top of this screen, which stays beneath it.
        Intent intent=new Intent(this, FeedbackListActivity.class);
        startActivity(intent);
    }
}
