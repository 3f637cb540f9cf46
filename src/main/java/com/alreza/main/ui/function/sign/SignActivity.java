/*
 * Shows a seven-day check-in grid and the reward earned today. It reads the streak length ("day")
 * and the points added ("add") from the launching Intent, then renders one grid cell per day. The
 * cell icon is filled only for days the streak has reached.
 */
package com.alreza.main.ui.function.sign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.widget.CustomGridView;
import com.alreza.main.R;

public class SignActivity extends BaseMeActivity {
	TextView dayText,addText;
	CustomGridView gridView;
	/**
	 * Fixed seven-cell adapter; it reads signedDay from the outer activity when binding each cell.
	 */
	private SignDayAdapter adapter;
	/**
	 * Consecutive days signed in, taken from the "day" extra; it defaults to 0 when the extra is
	 * absent.
	 */
	private int signedDay = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater.from(this).inflate(R.layout.activity_sign, container);
		dayText = (TextView) findViewById(R.id.tv_day);
		addText= (TextView) findViewById(R.id.tv_add);
		gridView = (CustomGridView) findViewById(R.id.gv_view);
		signedDay=getIntent().getIntExtra("day",0);
		adapter=new SignDayAdapter();
		gridView.setAdapter(adapter);
		dayText.setText(getString(R.string.tip_sign_day, signedDay + ""));
		int add=getIntent().getIntExtra("add",0);
		// addText is only filled and made visible for a positive bonus; with 0 or a missing extra
		// it keeps the layout's default visibility.
		if (add>0){
			addText.setText(getString(R.string.tip_sign_add,add+""));
			addText.setVisibility(View.VISIBLE);
		}
		titleView.setText(R.string.ctrl_check_in);

	}

	@Override
	public void onFunctionClick() {

	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ACTION_FOUND_INTEGRAL_CENTER_SIGN");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ACTION_FOUND_INTEGRAL_CENTER_SIGN");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private final class SignDayAdapter extends BaseAdapter {

		public int getCount() {
			// The grid always shows exactly one week, whatever the streak length.
			return 7;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			GoldItemHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SignActivity.this).inflate(R.layout.item_sign_gold, parent, false);
				holder = new GoldItemHolder();
				holder.iconView = (ImageView) convertView.findViewById(R.id.iv_gold);
				holder.dayText = (TextView) convertView.findViewById(R.id.tv_day);
				holder.goldText =  (TextView) convertView.findViewById(R.id.tv_gold);
				convertView.setTag(holder);
			} else {
				holder = (GoldItemHolder) convertView.getTag();
			}
			// position is 0-based, so position + 1 gives the day number shown (cell 0 is day 1).
			holder.dayText.setText(getString(R.string.tip_sign_day_, position + 1 + ""));
			holder.goldText.setText(getString(R.string.tip_sign_gold,position+1+""));
			// A cell is gold when the streak covers that day. Example: signedDay 3 fills positions
			// 0–2 and leaves 3–6 empty. A streak of 7 or more fills every cell.
			holder.iconView.setBackgroundDrawable(getResources().getDrawable((signedDay >= position + 1) ? R.drawable.icon_gold : R.drawable.icon_gold_no));
			return convertView;
		}
	}

	/**
	 * Caches a cell's child views on the recycled convertView via setTag, so findViewById runs
	 * only once per inflated cell.
	 */
	private final static class GoldItemHolder {
		ImageView iconView;
		TextView dayText;
		TextView goldText;
	}
}
