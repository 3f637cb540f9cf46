/*
 * Shows the user's point balance and a list of goods that points can buy, and lets the user sign
 * in for the day. On create, two requests run in parallel: one fills the balance and streak, the
 * other fills the goods list. Signing in refreshes the balance and then opens SignActivity with
 * the streak and bonus. Choosing an affordable item asks for confirmation, exchanges it, and
 * subtracts its cost from the local balance. The score field is shared by all of these paths and
 * decides which exchange buttons are enabled.
 */
package com.alreza.main.ui.function.sign;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.group.ImageController;
import com.alreza.common.base.BaseWebViewActivity;
import com.alreza.common.dialog.DialogBuilder;
import com.alreza.common.model.sign.SignModel;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.ToastUtils;
import com.alreza.main.R;
import com.alreza.main.base.BaseMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Route(path = "/main/me/sign")
public class SignCenterActivity extends BaseMainActivity {
	TextView signNumText;
	ListView listView;
	private ImageController imageLoader;
	private GoodsAdapter adapter;
	/**
	 * Backing list for GoodsAdapter; loadData only ever appends to it.
	 */
	private List<SignModel.ChangeModel> changeList = new ArrayList<>();
	/**
	 * Streak length passed to SignActivity as "day"; it stays 0 until a score or sign-in response
	 * arrives.
	 */
	private int continuousDays = 0;
	/**
	 * Current point balance. GoodsAdapter compares each item's cost against it, so it must be
	 * updated before notifyDataSetChanged.
	 */
	private int score = 0;
	/**
	 * Bonus from the last successful sign-in, passed as "add"; a failed sign-in leaves the
	 * previous value in place.
	 */
	private int addScore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater.from(this).inflate(R.layout.activity_sign_center, container);
		imageLoader = ImageController.getInstance(this);
		listView = (ListView) findViewById(R.id.listview);
		signNumText = (TextView) findViewById(R.id.tv_sign_num);
		findViewById(R.id.tv_tip).setOnClickListener(v -> onTipClick(v));
		findViewById(R.id.tv_sign).setOnClickListener(v -> onSignClick(v));
		titleView.setText(R.string.ctrl_sign);
		adapter = new GoodsAdapter();
		listView.setAdapter(adapter);
		loadData();
	}

	private void onTipClick(View v) {
		openScoreTip();
	}

	private void onSignClick(View v) {
		startSignIn();
	}

	@Override
	public void onFunctionClick() {

	}

	void openScoreTip() {
		BaseWebViewActivity.start(this, getString(R.string.ctrl_sign_tip), "http://faq.example/faq_score.html");
	}

	void startSignIn() {
		doSignIn();
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ACTION_FOUND_INTEGRAL_CENTER");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ACTION_FOUND_INTEGRAL_CENTER");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void loadData() {
		showProgress(true);
		// The score request does not touch the progress indicator; only the change-list callbacks
		// below hide it.
		commonHelper.getScore(new ResponseCallback<SignModel.ScoreModel>() {
			@Override
			public void onSuccess(Exception exception, AsyncHttpResponse asyncHttpResponse, int statusCode, SignModel.ScoreModel response, String responseDesc, String errorCode) {
				if (signNumText != null) {
					signNumText.setText(response.getScore() + "");
					continuousDays = response.getContius();
					score = response.getScore();
					// Re-binding the list after the balance arrives re-evaluates which exchange
					// buttons are enabled.
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Exception exception, AsyncHttpResponse asyncHttpResponse, int statusCode, String responseDesc, String detailResponse, String errorCode) {
				ToastUtils.show(SignCenterActivity.this, responseDesc);
			}
		});
		commonHelper.getChangeList(new ResponseCallback<SignModel.ChangeListModel>() {
			@Override
			public void onSuccess(Exception exception, AsyncHttpResponse asyncHttpResponse, int statusCode, SignModel.ChangeListModel response, String responseDesc, String errorCode) {
				showProgress(false);
				if (response != null && response.getData() != null && signNumText != null) {
					// Items are appended, not replaced, so each call of loadData adds to whatever
					// the list already holds.
					changeList.addAll(response.getData());
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Exception exception, AsyncHttpResponse asyncHttpResponse, int statusCode, String responseDesc, String detailResponse, String errorCode) {
				ToastUtils.show(SignCenterActivity.this, responseDesc);
				showProgress(false);
			}
		});
	}

	private void confirmExchange(String id, String score, String name) {
		DialogBuilder dialog = new DialogBuilder(SignCenterActivity.this);
		// The question is a five-character prefix, the score, six characters, the name, then the
		// closing characters; the span offsets below rely on this layout.
		SpannableString spannedValue = new SpannableString("你确定用 " + score + " 积分兑换 " + name + " 吗？");
		// highlight the score and the item name in the question
		spannedValue.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 4, 5 + score.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		// Each span starts on the space before its word. Example: score "100" and name "X" give
		// red spans 4–8 (" 100") and 13–15 (" X").
		spannedValue.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), score.length() + 10, score.length() + name.length() + 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		dialog.setTitle(getString(R.string.tips)).setMessage(spannedValue).setListener(new DialogBuilder.DialogClickListener() {
			@Override
			public void onConfirm(DialogBuilder iDialog) {
				iDialog.dismiss();
				commonHelper.exchange(id, new ResponseCallback<JSONObject>() {
					@Override
					public void onSuccess(Exception exception, AsyncHttpResponse asyncHttpResponse, int i, JSONObject jsonObject, String s, String s1) {
						if (signNumText != null) {
							// The score parameter shadows the field, so the outer field is
							// qualified. The cost is subtracted locally instead of reloading the
							// balance.
							SignCenterActivity.this.score -= Integer.valueOf(score);
							signNumText.setText(SignCenterActivity.this.score + "");
							adapter.notifyDataSetChanged();
						}
						ToastUtils.show(SignCenterActivity.this, "兑换成功");
					}

					@Override
					public void onFailure(Exception exception, AsyncHttpResponse asyncHttpResponse, int i, String s, String s1, String s2) {
						ToastUtils.show(SignCenterActivity.this, s);
					}
				});
			}

			@Override
			public void onCancel(DialogBuilder iDialog) {
				iDialog.dismiss();
			}
		});
		dialog.create().show();
	}

	private void doSignIn() {
		showProgress(true);
		commonHelper.signIn(new ResponseCallback<SignModel.ScoreModel>() {
			@Override
			public void onSuccess(Exception exception, AsyncHttpResponse asyncHttpResponse, int statusCode, SignModel.ScoreModel response, String responseDesc, String errorCode) {
				showProgress(false);
				// State is stored before the null check, so openSignPage sees the new streak and
				// bonus.
				continuousDays = response.getContius();
				score = response.getScore();
				addScore = response.getAdd();
				if (signNumText != null) {
					signNumText.setText(score + "");
					ToastUtils.show(SignCenterActivity.this, getString(R.string.main_tip_sign_sus));
					openSignPage();
				}

			}

			@Override
			public void onFailure(Exception exception, AsyncHttpResponse asyncHttpResponse, int statusCode, String responseDesc, String detailResponse, String errorCode) {
				showProgress(false);
				ToastUtils.show(SignCenterActivity.this, responseDesc);
				// SignActivity is opened even after a failure, showing the streak and bonus
				// already held in the fields.
				if (signNumText != null) {
					openSignPage();
				}

			}
		});
	}

	/**
	 * Carries the streak and bonus to SignActivity through the "day" and "add" extras it reads.
	 */
	private void openSignPage() {
		startActivity(new Intent(SignCenterActivity.this, SignActivity.class).putExtra("day", continuousDays).putExtra("add", addScore));
	}


	private class GoodsAdapter extends BaseAdapter {

		public int getCount() {
			return changeList.size();
		}

		public Object getItem(int position) {
			return changeList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final GoodsItemHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SignCenterActivity.this).inflate(R.layout.item_sign_goods, parent, false);
				holder = new GoodsItemHolder();
				holder.goodsImage = (ImageView) convertView.findViewById(R.id.iv_img);
				holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
				holder.scoreText = (TextView) convertView.findViewById(R.id.tv_fen);
				holder.exchangeButton = (TextView) convertView.findViewById(R.id.tv_do);
				convertView.setTag(holder);
			} else {
				holder = (GoodsItemHolder) convertView.getTag();
			}
			final SignModel.ChangeModel item = changeList.get(position);
			holder.scoreText.setText(item.getScoreNeed() + " 积分");
			holder.titleText.setText(item.getTitle());
			imageLoader.display(item.getImgUrl(), holder.goodsImage, R.drawable.ic_logo_default);
			// The listener is bound before the affordability check because setOnClickListener
			// makes a view clickable. Setting clickable afterwards lets a disabled button stay
			// unclickable.
			holder.exchangeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmExchange(item.getChangeId(), item.getScoreNeed() + "", item.getTitle());
				}
			});
			// An item is exchangeable when the balance reaches its cost. Example: a balance of 50
			// enables a 50-point item and disables a 60-point one.
			if (score >= item.getScoreNeed()) {
				holder.exchangeButton.setClickable(true);
				holder.exchangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_sign_now));
			} else {
				holder.exchangeButton.setClickable(false);
				holder.exchangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_sign_no));
			}
			return convertView;
		}

	}

	private final static class GoodsItemHolder {
		ImageView goodsImage;
		TextView titleText;
		TextView scoreText;
		TextView exchangeButton;
	}

}
