package com.alreza.map;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alreza.chat.ui.msg.FzdChatActivity;
import com.alreza.common.api.client.ApiClient;
import com.alreza.common.db.dao.ContactDao;
import com.alreza.common.db.model.GroupModel;
import com.alreza.common.db.model.MemberModel;
import com.alreza.common.group.GroupApi;
import com.alreza.common.group.account.AccountHelper;
import com.alreza.common.model.user.LoginInfo;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.discovery.controller.DiscoveryController;
import com.alreza.main.ui.menu.GroupManageActivity;
import com.alreza.main.model.discovery.DiscoveryGuidesInfo;
import com.alreza.main.model.discovery.DiscoveryNoticesInfo;
import com.alreza.main.model.discovery.DiscoveryRollsInfo;
import com.alreza.main.model.mall.MallListModels;
import com.alreza.map.ui.FunActivity;
import com.alreza.map.ui.HiddenListActivity;
import com.alreza.map.ui.SelectFragment;
import com.alreza.xiaojian.AppTestRunner;
import com.alreza.xiaojian.R;
import com.alreza.xiaojian.TestSupport;
import com.alreza.xiaojian.ui.Main;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The discovery models read from the API server stand-in, and the map module's screens. */
@RunWith(AppTestRunner.class)
public class MapScreensTest {

    private static <T> T call(java.util.function.Consumer<ResponseCallback<T>> request) throws InterruptedException {
        AtomicReference<T> result = new AtomicReference<>();
        request.accept(new ResponseCallback<T>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int status, T data, String msgId, String msg) {
                result.set(data);
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int status, String errorMsg, String errorCode, String raw) {
                throw new AssertionError(errorMsg);
            }
        });
        TestSupport.waitFor(() -> result.get() != null);
        return result.get();
    }

    private static void post(String path, Object... params) throws InterruptedException {
        MapScreensTest.<JSONObject>call(cb -> ApiClient.getInstance(RuntimeEnvironment.getApplication()).post(path, JSONObject.class, cb, params));
    }

    @Test
    public void discoveryModelsParseWhatTheServerLists() throws Exception {
        TestSupport.freshStart();
        for (int i = 1; i <= 11; i++) {
            post("discovery/publish", "Kind", "notice", "Title", "Notice " + i, "Url", "https://n/" + i, "Desc", "d" + i);
        }
        post("discovery/publish", "Kind", "guide", "Title", "How to add a watch", "Url", "https://g/1");
        post("discovery/publish", "Kind", "roll", "Title", "Spring offer", "Url", "https://r/1");
        post("discovery/publish", "Kind", "mall", "Title", "Band", "Url", "https://m/1", "ImgUrl", "https://m/1.png");
        DiscoveryController controller = DiscoveryController.Companion.getInstance(RuntimeEnvironment.getApplication());

        DiscoveryNoticesInfo first = call(cb -> controller.requestNotices(null, cb));
        assertEquals(10, first.getData().size());
        assertEquals("Notice 11", first.getData().get(0).getTitle());
        assertEquals("d11", first.getData().get(0).getDesc());
        DiscoveryNoticesInfo next = call(cb -> controller.requestNotices(first.getLastTime(), cb));
        assertEquals(1, next.getData().size());
        assertEquals("https://n/1", next.getData().get(0).getUrl());

        DiscoveryGuidesInfo guides = call(controller::requestGuides);
        assertEquals("How to add a watch", guides.getData().get(0).getTitle());
        DiscoveryRollsInfo rolls = call(controller::requestRolls);
        assertEquals("Spring offer", rolls.getData().get(0).getTitle());
        MallListModels mall = call(cb -> controller.requestMallList(null, cb));
        assertEquals("https://m/1.png", mall.getData().get(0).getImgUrl());
    }

    @Test
    public void selectPanelAndHiddenListShowWhoHidesFromTheUserAsTheServerKeepsIt() throws Exception {
        TestSupport.freshStart();
        long phone = 8613700000000L + System.nanoTime() % 100000000L;
        String uidB = TestSupport.registerUser(String.valueOf(phone));
        TestSupport.registerUser(String.valueOf(phone + 1));
        TestSupport.bindDevices("Watch", "860000000000041");
        Robolectric.buildActivity(Main.class).setup();
        List<GroupModel> groups = new ArrayList<>();
        TestSupport.waitFor(() -> {
            groups.clear();
            ContactDao.getInstance().loadGroups(groups::addAll);
            return groups.size() == 1;
        });
        String gid = groups.get(0).getGID();
        MapScreensTest.<JSONObject>call(cb -> GroupApi.getInstance(RuntimeEnvironment.getApplication()).addMember(gid, uidB, 0, "", cb));
        setAuthAs(String.valueOf(phone), gid, 0, String.valueOf(phone + 1));

        // The group's screen, opened with the group of group/list, opens the list with its group: the user, the
        // creator (the user), the watch, and the other member, who hides.
        GroupManageActivity manage = Robolectric.buildActivity(GroupManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupManageActivity.class).putExtra("groupModel", groups.get(0))).setup().get();
        TestSupport.waitFor(() -> ((GridView) manage.findViewById(R.id.cgv)).getAdapter().getCount() == 4);
        manage.findViewById(R.id.rl_stealth_list).performClick();
        HiddenListActivity fromGroup = hiddenList(TestSupport.nextStarted(HiddenListActivity.class).getStringExtra("gid"));
        assertEquals(View.GONE, row(fromGroup, 2).findViewById(R.id.tv_status).getVisibility());
        assertEquals(View.VISIBLE, row(fromGroup, 3).findViewById(R.id.tv_status).getVisibility());

        // The select panel, in a screen under the title bar, loads the group from the server and keeps it.
        FzdChatActivity host = Robolectric.buildActivity(FzdChatActivity.class).setup().get();
        SelectFragment select = new SelectFragment();
        host.getSupportFragmentManager().beginTransaction().add(R.id.rl_container, select).commitNow();
        select.setGroupList(new ArrayList<>(groups), gid, "0", true, false);
        ListView members = select.requireView().findViewById(R.id.list_view);
        TestSupport.waitFor(() -> members.getAdapter().getCount() == 5);
        assertEquals("Family", ((TextView) select.requireView().findViewById(R.id.tv_group_name)).getText().toString());
        // Rows: the user, the group's members as the server lists them (its creator, the user, first; the watch; the
        // other member, who hides).
        HiddenListActivity hidden = hiddenList(gid);
        assertEquals("Watch", ((TextView) row(hidden, 2).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, row(hidden, 0).findViewById(R.id.tv_status).getVisibility());
        assertEquals(View.GONE, row(hidden, 2).findViewById(R.id.tv_status).getVisibility());
        assertEquals(View.VISIBLE, row(hidden, 3).findViewById(R.id.tv_status).getVisibility());

        setAuthAs(String.valueOf(phone), gid, 3, String.valueOf(phone + 1));
        select.reloadCurrentGroup();
        TestSupport.waitFor(() -> row(hiddenList(gid), 3).findViewById(R.id.tv_status).getVisibility() == View.GONE);
    }

    /** The other member (phone) shows or hides their position (auth 3, or hidden) in the group; then the user signs in again. */
    private static void setAuthAs(String phone, String gid, int auth, String userPhone) throws InterruptedException {
        MapScreensTest.<LoginInfo>call(cb -> AccountHelper.getInstance(RuntimeEnvironment.getApplication()).login(phone, "secret1", cb));
        post("group/stealth", "GID", gid, "Start", "00:00", "End", "23:59", "Loc", auth == 3 ? 1 : 0);
        MapScreensTest.<LoginInfo>call(cb -> AccountHelper.getInstance(RuntimeEnvironment.getApplication()).login(userPhone, "secret1", cb));
    }

    private static HiddenListActivity hiddenList(String gid) {
        HiddenListActivity screen = Robolectric.buildActivity(HiddenListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HiddenListActivity.class).putExtra("gid", gid)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return screen;
    }

    private static View row(HiddenListActivity screen, int position) {
        return ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    @Test
    public void functionPageShowsTheMember() {
        MemberModel member = new MemberModel();
        member.setName("Lily");
        member.setUID("U9");
        FunActivity fun = Robolectric.buildActivity(FunActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FunActivity.class).putExtra("member", member).putExtra("anim", true))
                .setup().get();
        assertEquals("Lily", ((TextView) fun.findViewById(R.id.tv_fun_name)).getText().toString());

        FunActivity none = Robolectric.buildActivity(FunActivity.class).setup().get();
        assertEquals(true, none.isFinishing());
    }
}
