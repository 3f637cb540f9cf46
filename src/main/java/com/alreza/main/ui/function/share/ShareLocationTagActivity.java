/*
 * Edits a share-location tag. start opens the screen for a result with request code 101, passing
 * the current tag as the "tag" extra. onCreate prefers a tag saved in the instance state over the
 * intent extra, fills the edit field with it and puts the cursor at its end. The done view calls
 * returnTag, which sends the trimmed text back as "tag" with RESULT_OK and closes the screen.
 */
package com.alreza.main.ui.function.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alreza.common.base.BaseMeActivity;
import com.alreza.main.R;

/**
 * 分享位置标签
 */
public class ShareLocationTagActivity extends BaseMeActivity {
    private String tag;

    public static void start(Activity context, String tag) {
        // Double-brace initialisation makes an anonymous Intent subclass whose initialiser puts
        // the extra; the caller's onActivityResult sees request code 101.
        context.startActivityForResult(new Intent(context, ShareLocationTagActivity.class) {{
            putExtra("tag", tag);
        }}, 101);
    }

    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            tag = savedInstanceState.getString("ShareLocationTagActivity:tag");
        }

        // Falls back to the intent extra when nothing non-empty was saved, as on first launch.
        if (TextUtils.isEmpty(tag)) {
            tag = getIntent().getStringExtra("tag");
        }

        getLayoutInflater().inflate(R.layout.activity_edit, container, true);
        titleView.setText(R.string.tip_share_location_tag_hint);
        // The toolbar's function button is hidden; completion goes through tv_done instead.
        functionView.setVisibility(View.GONE);
        functionView.setText(R.string.ctrl_complete);

        findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnTag();
            }
        });

        editText = (EditText) findViewById(R.id.et_name);
        editText.setText(tag);
        // The cursor goes after the last character, e.g. index 5 for a five-letter tag.
        editText.setSelection(tag.length());
        editText.setFocusable(true);
        toggleInputMethod(editText);

        findViewById(R.id.iv_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the field as loaded in onCreate, not the text currently in the edit field.
        outState.putString("ShareLocationTagActivity:tag", tag);
    }

    @Override
    public void onFunctionClick() {

    }

    void returnTag() {
        Intent data = new Intent();
        data.putExtra("tag", editText.getText().toString().trim());
        setResult(RESULT_OK, data);

        hideInputMethod(editText);
        finish();
    }

}
