package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alreza.common.group.account.AccountHelper;
import com.alreza.common.model.sign.SignModel;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.RouteUtil;
import com.alreza.main.ui.function.daytask.DayTaskListActivity;
import com.alreza.main.ui.function.daytask.DayTaskMarketActivity;
import com.alreza.main.ui.function.daytask.DayTaskRecordListActivity;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

/** Day tasks (/main/fun/dayTask): signing in, claiming the coins, the coin market and the exchange records. */
@RunWith(AppTestRunner.class)
public class DayTaskTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
        TestSupport.registerUser();
    }

    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView text(View view, int id) {
        return view.findViewById(id);
    }

    private DayTaskListActivity openTasks() throws Exception {
        assertEquals(DayTaskListActivity.class, RouteUtil.classForPath("/main/fun/dayTask"));
        DayTaskListActivity tasks = Robolectric.buildActivity(DayTaskListActivity.class).setup().get();
        RecyclerView list = tasks.findViewById(R.id.rv_task);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 5);
        return tasks;
    }

    @Test
    public void signInThenClaimItsCoins() throws Exception {
        DayTaskListActivity tasks = openTasks();
        RecyclerView list = tasks.findViewById(R.id.rv_task);
        assertEquals("签到", text(row(list, 0), R.id.tv_ctrl).getText().toString());
        text(row(list, 0), R.id.tv_ctrl).performClick();
        // the progress dialog shows first; wait for the coin dialog that follows it
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_coin_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_coin_confirm).performClick();
        TestSupport.waitFor(() -> "已领奖".equals(text(row(list, 0), R.id.tv_ctrl).getText().toString()));
        Dialog told = ShadowDialog.getLatestDialog();
        assertEquals("获得 5 金币", text(told.getWindow().getDecorView(), R.id.tv_coin_message).getText().toString());

        // signing in again today is refused; the signed-in day shows on the sign page
        AtomicReference<String> refused = new AtomicReference<>();
        AccountHelper.getInstance(RuntimeEnvironment.getApplication()).signIn(new ResponseCallback<SignModel.ScoreModel>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse r, int s, SignModel.ScoreModel data, String id, String msg) {
                refused.set("signed twice");
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse r, int s, String msg, String code, String raw) {
                refused.set(msg);
            }
        });
        TestSupport.waitFor(() -> refused.get() != null);
        assertEquals("今天已经签到过了", refused.get());

        // a reopened list shows what the server holds; a task not done cannot be claimed
        tasks = openTasks();
        RecyclerView again = tasks.findViewById(R.id.rv_task);
        assertEquals("已领奖", text(row(again, 0), R.id.tv_ctrl).getText().toString());
        assertEquals("前往", text(row(again, 1), R.id.tv_ctrl).getText().toString());
        tasks.findViewById(R.id.fl_open).performClick();
        TestSupport.waitForToast("任务未完成");
    }

    @Test
    public void marketExchangesCoinsAndRefusesTooFew() throws Exception {
        DayTaskListActivity tasks = openTasks();
        RecyclerView list = tasks.findViewById(R.id.rv_task);
        text(row(list, 0), R.id.tv_ctrl).performClick();
        // the progress dialog shows first; wait for the coin dialog that follows it
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_coin_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_coin_confirm).performClick();
        TestSupport.waitFor(() -> "已领奖".equals(text(row(list, 0), R.id.tv_ctrl).getText().toString()));

        tasks.findViewById(R.id.iv_right).performClick();
        DayTaskMarketActivity market = TestSupport.follow(DayTaskMarketActivity.class);
        RecyclerView goods = market.findViewById(R.id.rv_market);
        TestSupport.waitFor(() -> goods.getAdapter().getItemCount() == 2);
        assertEquals("6", text(market.getWindow().getDecorView(), R.id.tv_coin).getText().toString());

        text(row(goods, 1), R.id.tv_ctrl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_coin_confirm).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_coin_title) != null
                && "金币不足".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_coin_title).getText().toString()));

        text(row(goods, 0), R.id.tv_ctrl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_coin_confirm).performClick();
        TestSupport.waitFor(() -> "0".equals(text(market.getWindow().getDecorView(), R.id.tv_coin).getText().toString()));
        assertEquals("3天会员", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_coin_message).getText().toString());

        market.findViewById(R.id.tv_function).performClick();
        DayTaskRecordListActivity records = TestSupport.follow(DayTaskRecordListActivity.class);
        RecyclerView rows = records.findViewById(R.id.rv_record);
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("3天会员", text(row(rows, 1), R.id.tv_desc).getText().toString());
    }
}
