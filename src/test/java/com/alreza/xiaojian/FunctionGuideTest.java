package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.alreza.main.ui.function.FunctionGuideActivity;
import com.alreza.main.ui.function.share.ShareLocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The function guide (the route /main/fun/guide) of sharing the location: "do not show again", then on to the share screen. */
@RunWith(AppTestRunner.class)
public class FunctionGuideTest {

    @Test
    public void shareLocationGuideKeepsNotShowingAgainAndOpensTheShareScreen() throws Exception {
        TestSupport.freshStart();
        FunctionGuideActivity guide = Robolectric.buildActivity(FunctionGuideActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FunctionGuideActivity.class).putExtra("fromType", 2)).setup().get();
        assertEquals("Share my location", ((TextView) guide.findViewById(R.id.tv_name)).getText().toString());
        guide.findViewById(R.id.ll_not_remind).performClick();
        guide.findViewById(R.id.tv_know).performClick();
        TestSupport.nextStarted(ShareLocationActivity.class);
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("user_guide", 0).getInt("share_location_guide", 0));
        assertEquals(true, guide.isFinishing());
    }
}
