package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.alreza.common.utils.RouteUtil;
import com.alreza.main.ui.function.sign.SignActivity;
import com.alreza.main.ui.function.sign.SignCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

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
}
