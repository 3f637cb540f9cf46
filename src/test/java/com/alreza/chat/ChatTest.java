package com.alreza.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alreza.chat.ui.ChatListActivity;
import com.alreza.chat.ui.im.chat.ChatMessageList;
import com.alreza.chat.ui.im.chat.IMChatActivity;
import com.alreza.chat.ui.im.chat.IMChatInfoActivity;
import com.alreza.chat.ui.im.imutils.ContextMenu;
import com.alreza.common.api.client.ApiClient;
import com.alreza.common.db.dao.ContactDao;
import com.alreza.common.db.model.GroupModel;
import com.alreza.common.db.model.MemberModel;
import com.alreza.common.db.model.V3ChatMsg;
import com.alreza.common.group.ChatController;
import com.alreza.common.group.GroupApi;
import com.alreza.common.group.account.AccountHelper;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.device.DeviceTestSupport;
import com.alreza.main.ui.login.LoginAddGroupActivity;
import com.alreza.main.ui.menu.MemberInfoActivity;
import com.alreza.main.ui.menu.add.ChooseAddTypeActivity;
import com.alreza.stubserver.ApiServer;
import com.alreza.xiaojian.AppTestRunner;
import com.alreza.xiaojian.R;
import com.alreza.xiaojian.TestSupport;
import com.alreza.xiaojian.ui.Main;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Chat through the API server stand-in: the group list, a group chat's sending and receiving. ObjectBox's native
 * library is served for x86 only, so on Arm the messages are kept in memory and persistence across a restart is not
 * tested here.
 */
@RunWith(AppTestRunner.class)
public class ChatTest {
    private ApiServer server;
    private String phoneA;
    private String phoneB;
    private String uidA;
    private String gid;
    /** Messages the shared server held before this test. */
    private int before;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshStart();
        long phone = 8613900000000L + System.nanoTime() % 100000000L;
        phoneB = String.valueOf(phone);
        phoneA = String.valueOf(phone + 1);
        String uidB = TestSupport.registerUser(phoneB);
        uidA = TestSupport.registerUser(phoneA);
        TestSupport.bindDevices("Watch", "860000000000021");
        Robolectric.buildActivity(Main.class).setup();
        TestSupport.waitFor(() -> ContactDao.getInstance().getMember(uidA) == null && groups().size() == 1);
        gid = groups().get(0).getGID();
        AtomicBoolean added = new AtomicBoolean();
        GroupApi.getInstance(RuntimeEnvironment.getApplication()).addMember(gid, uidB, 0, "", done(added));
        TestSupport.waitFor(added::get);
        before = server.chats.messages().size();
    }

    private static List<GroupModel> groups() {
        List<GroupModel> list = new ArrayList<>();
        ContactDao.getInstance().loadGroups(list::addAll);
        return list;
    }

    private static <T> ResponseCallback<T> done(AtomicBoolean flag) {
        return new ResponseCallback<T>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int status, T data, String msgId, String msg) {
                flag.set(true);
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int status, String errorMsg, String errorCode, String raw) {
                throw new AssertionError(errorMsg);
            }
        };
    }

    private static ChatListActivity groupChats() {
        return Robolectric.buildActivity(ChatListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatListActivity.class).putExtra("from", ChatListActivity.Companion.getTypeGroup()))
                .setup().get();
    }

    private IMChatActivity openGroupChat() {
        ChatListActivity chatList = groupChats();
        RecyclerView list = chatList.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("Family", ((TextView) list.getChildAt(0).findViewById(R.id.tv_chat_name)).getText().toString());
        list.getChildAt(0).performClick();
        return TestSupport.follow(IMChatActivity.class);
    }

    /** The messages sent during this test. */
    private List<String> sent() {
        List<String> all = server.chats.messages();
        return all.subList(before, all.size());
    }

    private static ListView messages(IMChatActivity chat) {
        return ((ChatMessageList) chat.findViewById(R.id.message_list)).getListView();
    }

    @Test
    public void sendsToTheGroupRefusesEmptyAndReceivesTheOtherSidesMessages() throws Exception {
        IMChatActivity chat = openGroupChat();
        TextView input = chat.findViewById(R.id.et_sendmessage);
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals(chat.getString(R.string.tip_msg_not_null), ShadowToast.getTextOfLatestToast());
        assertEquals(0, messages(chat).getAdapter().getCount());

        input.setText("Hello family[):]");
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("", input.getText().toString());
        TestSupport.waitFor(() -> sent().size() == 1);
        JSONObject sent = new JSONObject(sent().get(0));
        assertEquals("Hello family[):]", sent.getString("Content"));
        assertEquals(uidA, sent.getString("UID"));
        assertEquals(gid, sent.getString("GID"));
        assertEquals(1, messages(chat).getAdapter().getCount());

        // The other member answers from their own session; the chat's timed refresh brings it in.
        AtomicBoolean in = new AtomicBoolean();
        AccountHelper.getInstance(chat).login(phoneB, "secret1", done(in));
        TestSupport.waitFor(in::get);
        V3ChatMsg reply = new V3ChatMsg();
        reply.setTargetId(gid);
        reply.setCType(1);
        reply.setContent("Hi Ann");
        reply.setChatID("1");
        AtomicBoolean answered = new AtomicBoolean();
        ChatController.getInstance(chat).sendMessage(reply, done(answered));
        TestSupport.waitFor(answered::get);
        in.set(false);
        AccountHelper.getInstance(chat).login(phoneA, "secret1", done(in));
        TestSupport.waitFor(in::get);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TestSupport.waitFor(() -> messages(chat).getAdapter().getCount() == 2);
        assertEquals("Hi Ann", ((V3ChatMsg) messages(chat).getAdapter().getItem(1)).getContent());

        // Long press, delete: gone here and, for this user, at the server.
        ListView list = messages(chat);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ((ViewGroup) list.getChildAt(1)).getChildAt(2).performLongClick();
        ShadowActivity shadow = shadowOf(chat);
        Intent menu = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ContextMenu.class.getName(), menu.getComponent().getClassName());
        shadow.receiveResult(menu, 2, null);
        assertEquals(1, messages(chat).getAdapter().getCount());
        TestSupport.waitFor(() -> ChatController.getInstance(chat).getOneChats(gid, 0).getData().size() == 1);
    }

    @Test
    public void sendsAnEmojiAPictureAndAVoiceClip() throws Exception {
        IMChatActivity chat = openGroupChat();
        chat.findViewById(R.id.iv_emoticons_normal).performClick();
        GridView emojis = (GridView) ((ViewGroup) chat.findViewById(R.id.emoji_menu)).getChildAt(0);
        emojis.performItemClick(null, 1, 1);
        assertEquals("[:D]", ((TextView) chat.findViewById(R.id.et_sendmessage)).getText().toString());
        chat.findViewById(R.id.btn_send).performClick();

        File picture = new File(chat.getCacheDir(), "sea.png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        ((GridView) chat.findViewById(R.id.gv_more)).performItemClick(null, 0, 0);
        ShadowActivity shadow = shadowOf(chat);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.ib_im_voice).performClick();
        View talk = chat.findViewById(R.id.ll_im_voice_click);
        assertEquals(View.VISIBLE, talk.getVisibility());
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        TestSupport.waitFor(() -> ((TextView) chat.findViewById(R.id.mic_time)).getText().length() > 0);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));

        TestSupport.waitFor(() -> sent().size() == 3);
        JSONObject emoji = new JSONObject(sent().get(0));
        JSONObject image = new JSONObject(sent().get(1));
        JSONObject voice = new JSONObject(sent().get(2));
        assertEquals("[:D]", emoji.getString("Content"));
        assertEquals(2, image.getInt("MType"));
        assertTrue(image.getString("CImgID").length() > 0);
        assertEquals(1, voice.getInt("MType"));
        assertEquals(1, voice.getInt("AmrLen"));
        assertEquals(3, messages(chat).getAdapter().getCount());

        // The sender's avatar opens their member page in the group.
        ListView list = messages(chat);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        Intent info = TestSupport.nextStarted(MemberInfoActivity.class);
        assertEquals(gid, info.getStringExtra("groupID"));
        assertTrue(info.getBooleanExtra("isCreator", false));
        assertEquals(uidA, ((MemberModel) info.getSerializableExtra("member")).getUID());

        // To the other member the group's creator is a member too: her avatar opens a chat with her.
        TestSupport.freshStart();
        AtomicBoolean in = new AtomicBoolean();
        AccountHelper.getInstance(chat).login(phoneB, "secret1", done(in));
        TestSupport.waitFor(in::get);
        Robolectric.buildActivity(Main.class).setup();
        TestSupport.waitFor(() -> groups().size() == 1);
        ListView received = messages(openGroupChat());
        TestSupport.waitFor(() -> received.getAdapter().getCount() > 0);
        received.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        received.layout(0, 0, 480, 800);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((ViewGroup) received.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(uidA, TestSupport.nextStarted(IMChatActivity.class).getStringExtra("friend"));
    }

    @Test
    public void choosingAGroupGivesItBack() throws Exception {
        ChatListActivity chooser = Robolectric.buildActivity(ChatListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatListActivity.class).putExtra("from", ChatListActivity.Companion.getTypeChooseGroup()))
                .setup().get();
        RecyclerView list = chooser.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        assertTrue(chooser.isFinishing());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(gid, result.getStringExtra("GID"));
        assertEquals("Family", result.getStringExtra("GNAME"));
    }

    @Test
    public void chatInfoListsTheMembersAndClearsTheChatAtTheServer() throws Exception {
        IMChatActivity chat = openGroupChat();
        TextView input = chat.findViewById(R.id.et_sendmessage);
        input.setText("To be cleared");
        chat.findViewById(R.id.btn_send).performClick();
        TestSupport.waitFor(() -> sent().size() == 1);

        IMChatInfoActivity info = Robolectric.buildActivity(IMChatInfoActivity.class,
                new Intent(chat, IMChatInfoActivity.class).putExtra("fid", gid)).setup().get();
        GridView members = info.findViewById(R.id.cgv);
        // the user, the other member and the watch, then "add"
        TestSupport.waitFor(() -> members.getAdapter().getCount() == 4);
        info.findViewById(R.id.tv_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        assertEquals(info.getString(R.string.tip_clear_sus), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, messages(chat).getAdapter().getCount());

        // The cleared chat is empty when opened again, and stays so after the server is asked again.
        IMChatActivity again = openGroupChat();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TestSupport.waitFor(() -> ChatController.getInstance(again).getOneChats(gid, 0).getData().isEmpty());
        assertEquals(0, messages(again).getAdapter().getCount());
    }

    @Test
    public void chatInfoAddTileOpensAddingToThisGroup() throws Exception {
        IMChatInfoActivity info = Robolectric.buildActivity(IMChatInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IMChatInfoActivity.class).putExtra("fid", gid)).setup().get();
        GridView members = info.findViewById(R.id.cgv);
        TestSupport.waitFor(() -> members.getAdapter().getCount() == 4);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        members.getAdapter().getView(3, null, members).performClick();
        assertEquals(gid, TestSupport.nextStarted(ChooseAddTypeActivity.class).getStringExtra("GID"));
    }

    @Test
    public void plusMakesAGroupThatTheServerThenLists() throws Exception {
        groupChats().findViewById(R.id.ib_function).performClick();
        LoginAddGroupActivity add = TestSupport.follow(LoginAddGroupActivity.class);
        add.findViewById(R.id.ll_friend).performClick();
        String name = ((TextView) add.findViewById(R.id.tv_friend)).getText().toString();
        add.findViewById(R.id.tv_function).performClick();
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        TestSupport.nextStarted(Main.class);
        JSONArray listed = DeviceTestSupport.callList(ApiClient.getInstance(RuntimeEnvironment.getApplication()), "group/list");
        assertEquals(2, listed.length());
        assertTrue(listed.toString().contains("\"GName\":\"" + name + "\""));
    }
}
