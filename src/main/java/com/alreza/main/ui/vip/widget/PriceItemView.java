package com.alreza.main.ui.vip.widget;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alreza.main.R;

/** One price of the buy screen: its description, fee and former fee; tapping it checks it. */
public class PriceItemView extends FrameLayout {

    public interface PriceItemListener {
        void onItemChecked(View item, int selectedType);
    }

    private int type;
    private PriceItemListener listener;

    public PriceItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_price_item, this, true);
        setOnClickListener(v -> {
            setChecked(true);
            if (listener != null) {
                listener.onItemChecked(this, type);
            }
        });
    }

    public void setData(String fee, String oldFee, String desc, int type, PriceItemListener listener) {
        this.type = type;
        this.listener = listener;
        ((TextView) findViewById(R.id.tv_desc)).setText(desc);
        ((TextView) findViewById(R.id.tv_fee)).setText(fee);
        TextView oldFeeView = findViewById(R.id.tv_old_fee);
        oldFeeView.setText(oldFee);
        oldFeeView.setPaintFlags(oldFeeView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        oldFeeView.setVisibility(oldFee == null || oldFee.equals(fee) ? View.GONE : View.VISIBLE);
    }

    public void setChecked(boolean checked) {
        getChildAt(0).setSelected(checked);
    }
}
