package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.utils.RouteUtil;
import com.alreza.device.DeviceTestSupport;
import com.alreza.main.ui.function.sign.SignActivity;
import com.alreza.main.ui.function.sign.SignCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The sign centre (/main/me/sign): signing in once a day, the days in a row and the coins it gives. */
@RunWith(AppTestRunner.class)
public class SignTest {
    @Test
    public void signInOnceADay() throws Exception {
        TestSupport.freshStart();
        TestSupport.registerUser();
        assertEquals(SignCenterActivity.class, RouteUtil.classForPath("/main/me/sign"));
        SignCenterActivity centre = Robolectric.buildActivity(SignCenterActivity.class).setup().get();
        ListView goods = centre.findViewById(R.id.listview);
        TestSupport.waitFor(() -> goods.getAdapter().getCount() == 2);
        TestSupport.waitFor(() -> "0".equals(((TextView) centre.findViewById(R.id.tv_sign_num)).getText().toString()));

        centre.findViewById(R.id.tv_sign).performClick();
        TestSupport.waitForToast("签到成功");
        assertEquals("1", ((TextView) centre.findViewById(R.id.tv_sign_num)).getText().toString());
        SignActivity page = TestSupport.follow(SignActivity.class);
        assertEquals("已连续签到 1 天", ((TextView) page.findViewById(R.id.tv_day)).getText().toString());
        assertEquals("本次签到获得 1 金币", ((TextView) page.findViewById(R.id.tv_add)).getText().toString());

        // the second time today is refused
        centre.findViewById(R.id.tv_sign).performClick();
        TestSupport.waitForToast("今天已经签到过了");
    }

    /** Lays the goods list out and gives the exchange button of the row at position. */
    private static View exchange(ListView goods, int position) {
        goods.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        goods.layout(0, 0, 480, 2000);
        return goods.getChildAt(position).findViewById(R.id.tv_do);
    }

    @Test
    public void exchangingGoodsLowersTheScoreAndWhatCostsMoreCannotBeTapped() throws Exception {
        TestSupport.freshStart();
        TestSupport.registerUser();
        ApiClient api = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        DeviceTestSupport.call(api, "user/sign");
        DeviceTestSupport.call(api, "coins/claim", "Action", 0); // the sign-in day task: 6 coins in all
        SignCenterActivity centre = Robolectric.buildActivity(SignCenterActivity.class).setup().get();
        ListView goods = centre.findViewById(R.id.listview);
        TextView score = centre.findViewById(R.id.tv_sign_num);
        TestSupport.waitFor(() -> goods.getAdapter().getCount() == 2 && "6".equals(score.getText().toString()));
        assertTrue(exchange(goods, 0).isClickable());
        assertFalse(exchange(goods, 1).isClickable());

        exchange(goods, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        TestSupport.waitForToast("兑换成功");
        assertEquals("0", score.getText().toString());
        assertFalse(exchange(goods, 0).isClickable());
    }
}
