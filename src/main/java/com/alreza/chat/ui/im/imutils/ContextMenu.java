package com.alreza.chat.ui.im.imutils;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alreza.chat.R;

/** A message's menu: copy (a text message only; result 1) and delete (result 2). */
public class ContextMenu extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (getIntent().getIntExtra("mType", 0) == 0) {
            layout.addView(item(R.string.ctrl_copy, 1));
        }
        layout.addView(item(R.string.ctrl_delete, 2));
        setContentView(layout);
    }

    private Button item(int label, int result) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> {
            setResult(result);
            finish();
        });
        return button;
    }
}
