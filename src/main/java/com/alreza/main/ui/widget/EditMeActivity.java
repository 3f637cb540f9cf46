package com.alreza.main.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.group.account.AccountHelper;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.ToastUtils;
import com.alreza.main.R;
import com.koushikdutta.async.http.AsyncHttpResponse;

/** Edits the user's nickname or signature; the server keeps it, then this phone does. An empty nickname is refused. */
public class EditMeActivity extends BaseMeActivity {
    public enum EDITTYPE {
        EDITTYPE_NAME, EDITTYPE_MARK
    }

    private EDITTYPE type;
    private EditText input;

    public static void start(Activity activity, EDITTYPE type) {
        activity.startActivity(new Intent(activity, EditMeActivity.class).putExtra("type", type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_edit, container, true);
        type = (EDITTYPE) getIntent().getSerializableExtra("type");
        titleView.setText(type == EDITTYPE.EDITTYPE_NAME ? R.string.ctrl_nickname : R.string.ctrl_signature);
        input = findViewById(R.id.et_name);
        String value = type == EDITTYPE.EDITTYPE_NAME ? dataManager.getNickname() : dataManager.getSignature();
        input.setText(value == null ? "" : value);
        input.setSelection(input.getText().length());
        findViewById(R.id.iv_clean).setOnClickListener(v -> input.setText(""));
        findViewById(R.id.tv_done).setOnClickListener(this::save);
    }

    private void save(View view) {
        String text = input.getText().toString().trim();
        if (type == EDITTYPE.EDITTYPE_NAME && TextUtils.isEmpty(text)) {
            ToastUtils.show(this, getString(R.string.tip_nickname_cannot_empty));
            return;
        }
        showProgressWithMessage(true, getString(R.string.tip_saving));
        ResponseCallback<String> saved = new ResponseCallback<String>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int status, String data, String msgId, String msg) {
                showProgress(false);
                if (type == EDITTYPE.EDITTYPE_NAME) {
                    dataManager.setNickname(text);
                } else {
                    dataManager.setSignature(text);
                }
                finish();
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int status, String errorMsg, String code, String raw) {
                showProgress(false);
                ToastUtils.show(EditMeActivity.this, errorMsg);
            }
        };
        if (type == EDITTYPE.EDITTYPE_NAME) {
            AccountHelper.getInstance(this).setNickname(text, saved);
        } else {
            AccountHelper.getInstance(this).setSignature(text, saved);
        }
    }

    @Override
    public void onFunctionClick() {
    }
}
