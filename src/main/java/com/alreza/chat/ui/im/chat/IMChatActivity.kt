/*
 * Runs a single chat screen, either with one member or with a group, chosen by chatType (2 looks
 * up a member, any other value a group). onCreate takes the target id from saved state or the
 * launching intent, initViews sets up the input bar and registrations, and initToolbar loads the
 * initial messages into chatsModel through ChatController before bindMessageList hands that model
 * to the ChatMessageList view. Outgoing text, image and voice messages all pass through
 * sendChatMessage, which writes a recent entry, appends to chatsModel and sends through
 * sendToServer, whose callbacks update sendType and refresh the view. Incoming messages arrive as
 * EventBus events, a CHAT_CLEAR broadcast empties the list, and a Handler runs a periodic sync
 * plus delayed scroll-and-refresh steps.
 */
package com.alreza.chat.ui.im.chat

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.ClipboardManager
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.koushikdutta.async.http.AsyncHttpResponse
import com.umeng.analytics.MobclickAgent
import com.alreza.chat.R
import com.alreza.main.ui.dialog.GuideDialog
import com.alreza.chat.ui.im.ChatExtension
import com.alreza.chat.ui.im.VoicePlayer
import com.alreza.chat.ui.im.emoji.IMEmojiIcon
import com.alreza.chat.ui.im.imutils.ContextMenu
import com.alreza.chat.ui.im.imutils.EmojiSpanFactory
import com.alreza.chat.widget.PasteEditText
import com.alreza.common.AppRecord
import com.alreza.common.base.BaseApplication
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.db.dao.ContactDao
import com.alreza.common.db.dao.GroupDbManager
import com.alreza.common.db.model.GroupModel
import com.alreza.common.db.model.MemberModel
import com.alreza.common.db.model.RecentMsgModel
import com.alreza.common.db.model.V3ChatMsg
import com.alreza.common.device.DeviceAdder
import com.alreza.common.device.RouteTable
import com.alreza.common.dialog.DialogBuilder
import com.alreza.common.event.chat.ChatDeletedEvent
import com.alreza.common.event.chat.ChatMsgListEvent
import com.alreza.common.sp.UserGuideSp
import com.alreza.common.group.ChatController
import com.alreza.common.group.GroupApi
import com.alreza.common.model.chat.ChatsModel
import com.alreza.common.network.http.ResponseCallback
import com.alreza.common.utils.AppUtils
import com.alreza.common.utils.DeviceStateUtils
import com.alreza.common.utils.FileUtils
import com.alreza.common.utils.ImagePicker
import com.alreza.common.utils.LogUtils
import com.alreza.common.utils.MaxLengthFilter
import com.alreza.common.utils.TextImageUtils
import com.alreza.common.utils.ToastUtils
import java.io.File
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pub.devrel.easypermissions.EasyPermissions

/**
 * Activity opened through the router path below; it also receives EasyPermissions callbacks, which
 * onRequestPermissionsResult passes on.
 */
@Route(path = "/chat/activity")
class IMChatActivity : com.alreza.common.base.BaseMeActivity(), pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

    /**
     * Fields here live on the class, not the instance, so every open chat screen shares them and a
     * newer screen overwrites the values set by an older one.
     */
    companion object {
        /**
         * Set true in onCreate and back to false in onDestroy.
         */
        private var chatVisible = false
        @JvmField
        var messageFlag = 0

        private val logTag = "IMChatActivity"

        private val MSG_REFRESH = 11
        private val MENU_CANCEL = 12
        private val MENU_COPY = 13
        private val MENU_DELETE = 14
        /**
         * Request code for the ContextMenu activity opened from a message; onActivityResult checks
         * it outside the RESULT_OK branch, because that menu replies with result codes 1 and 2.
         */
        private var menuRequestCode = 14
        /**
         * MORE_LABELS and MORE_ICONS are read by the same position in MoreAdapter, so they must
         * keep the same length and order; initMoreMenu maps position 0 to the gallery and 1 to the
         * camera.
         */
        private val MORE_LABELS = intArrayOf(R.string.ctrl_photos, R.string.ctrl_camera)
        private val MORE_ICONS = intArrayOf(R.drawable.ic_photos, R.drawable.ic_cameras)
        private val TYPE_TEXT = 1
        private val TYPE_IMAGE = 2

        /**
         * Results for REQ_PICK_LOCAL and REQ_CAMERA_PAGE are accepted by onActivityResult but lead
         * to no action.
         */
        private val REQ_PICK_LOCAL = 5
        private val REQ_CAMERA_PAGE = 7

        /**
         * Has the same value, 11, as MSG_REFRESH. There is no clash, because one is an activity
         * request code and the other a Handler message code.
         */
        private val REQ_PASTE = 11
        //        拍照
        private val REQ_CAMERA = 18
        //        选取
        private val REQ_GALLERY = 19

        /**
         * Prefix that marks clipboard text as carrying an image path; onActivityResult removes it
         * and sends what remains as an image.
         */
        private val IMG_MARK = "EASEMOBIMG"

        /**
         * Builds the intent as an anonymous Intent subclass whose init block fills the extras that
         * onCreate reads. FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context.
         */
        fun launch(context: Context, id: String, name: String?, type: Int, canChat: Boolean) {
            context.startActivity(object : Intent(context, IMChatActivity::class.java) {
                init {
                    putExtra("friend", id)
                    putExtra("name", name)
                    putExtra("type", type)
                    putExtra("canChat", canChat)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            })
        }
    }

    private val pageSize = 20

    private var canChat = true

    /**
     * Limit given to MaxLengthFilter. onCreate derives it as tNum * 2, and the input hint shows it
     * halved: tNum 15 gives 30 here and a hint of 15. A computed 0 is reset to 30.
     */
    private var maxInputLength = 30      // 输入的最大长度

    /**
     * Becomes true at the end of bindMessageList; sendChatMessage and the send callbacks refresh
     * the view only once it is set.
     */
    private var ready = false

    private lateinit var chatController: ChatController
    private lateinit var groupController: GroupApi
    private var chatType: Int = 0
    private var friendId: String? = null
    private var friendName: String? = null
    private var imgId: String? = null
    /**
     * Handles clicks and menus raised by the message list; setupMessageListener forwards to it
     * through getActionListener.
     */
    private var listener: ChatActionListener? = object : ChatActionListener {
        override fun onUserClick(userId: String) {
            if (TextUtils.isEmpty(userId)) {
                return
            }
            // Clicking one's own avatar builds a MemberModel from the stored user preferences
            // instead of looking the user up in ContactDao.
            if (userId == mUserPreference.userId()) {
                // 点击自己时打开自己的成员信息
                val member = MemberModel()
                member.uid = mUserPreference.userId()
                member.name = mUserPreference.userName()
                member.tag = mUserPreference.userTag()
                member.wid = mUserPreference.wid()
                member.imgID = mUserPreference.imgId()
                member.sim = mUserPreference.sim()
                member.vip = mUserPreference.vip()
                val intent = Intent(this@IMChatActivity, RouteTable.classFor("/main/memberInfo"))
                // In a group chat the group must still exist in ContactDao; if it does not, the
                // method returns and nothing opens. In a one-to-one chat isCreator is always
                // false.
                if (chatType != 2) {
                    val group = ContactDao.getInstance().findGroup(friendId) ?: return
                    intent.putExtra("groupID", group.gid)
                    intent.putExtra("isCreator", isCreator(group))
                } else {
                    intent.putExtra("isCreator", false)
                }
                intent.putExtra("member", member)
                startActivity(intent)
            } else {
                // For another user, a member whose d is 2 is opened through DeviceAdder, and any
                // other member gets a new one-to-one chat (type 2) while this screen finishes. A
                // member not found in ContactDao causes no action.
                val member = ContactDao.getInstance().getMember(userId)
                if (member != null) {
                    if (member.d == 2) {
                        DeviceAdder.openMember(member.uid)
                    } else {
                        launch(this@IMChatActivity, userId, member.name, 2, true)
                        finish()
                    }
                }
            }
        }

        // Opens ContextMenu with the message type. Its result comes back to onActivityResult under
        // menuRequestCode and acts on selectedMsg, which setupMessageListener stores before
        // calling here.
        override fun onMessageMenu(msg: V3ChatMsg) {
            startActivityForResult(Intent(this@IMChatActivity, ContextMenu::class.java)
                    .putExtra("mType", msg.mType), menuRequestCode)
        }

        // Returns null, which bindMessageList passes straight to ChatMessageList.setup.
        override fun getChatExtension(): ChatExtension? {
            return null
        }

        // Called by sendChatMessage after every send; this listener does nothing with it.
        override fun onMessageSelected(msg: V3ChatMsg) {
        }

        override fun onMessageLongClick(msg: V3ChatMsg): Boolean {
            return false
        }
    }
    private var pageName: String? = null

    private lateinit var recentDao: GroupDbManager

    private var inputFilters: Array<InputFilter>? = null

    /**
     * Message the context menu acts on. It is set in setupMessageListener and read with !! in
     * onActivityResult when the menu returns 1 (copy) or 2 (delete).
     */
    private var selectedMsg: V3ChatMsg? = null

    /**
     * 拍照文件
     */
    private var cameraFile: File? = null

    private lateinit var listView: ListView

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * The list shown by ChatMessageList is passed to it in bindMessageList. The adds, removes and
     * clears here change what it displays after refresh or reload.
     */
    private var chatsModel: ChatsModel? = null

    /**
     * Time of the oldest loaded message, used as the boundary when pull-to-refresh loads older
     * messages. It keeps its previous value while the list is empty.
     */
    private var lastPageTime: Long = 0

    //用于清空聊天
    private val receiver = object : BroadcastReceiver() {
        // Handles the CHAT_CLEAR broadcast registered in initViews: it empties chatsModel and asks
        // the message view to redraw.
        override fun onReceive(context: Context, intent: Intent) {
            clearMessages()

            if (findViewById<com.alreza.chat.ui.im.chat.ChatMessageList>(R.id.message_list) != null) {
                findViewById<com.alreza.chat.ui.im.chat.ChatMessageList>(R.id.message_list).refresh()
            }
        }
    }

    /**
     * Created while the activity is built on the main thread, so it uses the main looper. Code 10
     * scrolls to a row and schedules that row's refresh, MSG_REFRESH redraws one visible row, and
     * 20 syncs and reschedules itself; onDestroy removes all three.
     */
    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // obj carries the list position. The row is refreshed 500 ms after the scroll through
            // a follow-up MSG_REFRESH rather than straight away.
            if (msg.what == 10) {
                // 如果聊天内容超过的话，处理未读的显示
                val index = msg.obj as Int
                findViewById<com.alreza.chat.ui.im.chat.ChatMessageList>(R.id.message_list).listView.setSelection(index)
                val handlerMsg = obtainMessage()
                handlerMsg.what = MSG_REFRESH
                handlerMsg.obj = index
                sendMessageDelayed(handlerMsg, 500L)
            } else if (msg.what == MSG_REFRESH) {
                val index = msg.obj as Int
                // ListView keeps child views only for visible rows, so the position becomes a
                // child index by subtracting firstVisiblePosition: position 12 with first visible
                // 9 gives child 3. A row off screen gives null, which the type check skips.
                val listItem = findViewById<com.alreza.chat.ui.im.chat.ChatMessageList>(R.id.message_list).listView.getChildAt(index - findViewById<com.alreza.chat.ui.im.chat.ChatMessageList>(R.id.message_list).listView.firstVisiblePosition)
                if (listItem is ChatItemView) {
                    listItem.refresh()
                }
            } else if (msg.what == 20) {
                // Polling loop: onCreate sends the first message, then it repeats every 10 000 ms
                // until onDestroy removes it.
                chatController.sync(null, null)
                sendEmptyMessageDelayed(20, (10 * 1000).toLong())
            }
        }
    }

    /**
     * Order of setup: target id and type, then limits and title data from ContactDao, then
     * initViews (registrations and input bar), initToolbar (loads messages and binds the list),
     * then the menus and voice input, and last the sync loop.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        layoutInflater.inflate(R.layout.activity_friend_chat_new, container, true)

        chatController = ChatController.getInstance(this)
        groupController = GroupApi.getInstance(this)
        recentDao = GroupDbManager.getInstance()

        AppRecord.chatScreenOpen = true

        // Restored state wins over the intent, so a recreated screen reopens the same chat; a
        // missing type means 2.
        if (savedInstanceState != null && savedInstanceState.containsKey("IMChatActivity:fid")) {
            friendId = savedInstanceState.getString("IMChatActivity:fid")
            friendName = savedInstanceState.getString("IMChatActivity:name")
            chatType = savedInstanceState.getInt("IMChatActivity:type", 2)
        }

        // The intent is used only when no id was restored; a missing type extra again means 2.
        if (TextUtils.isEmpty(friendId)) {
            friendId = intent.getStringExtra("friend")
            friendName = intent.getStringExtra("name")
            chatType = intent.getIntExtra("type", 2)
        }

        // With no target id nothing can be loaded, so the screen closes before any view, receiver
        // or EventBus registration.
        if (TextUtils.isEmpty(friendId)) {
            finish()
            return
        }

        // canChat always comes from the intent, never from saved state; a missing extra allows
        // chatting.
        canChat = intent.getBooleanExtra("canChat", true)
        if (chatType == 2) {
            val friend = ContactDao.getInstance().getMember(friendId)
            if (friend != null) {
                friendName = friend.name
                imgId = friend.imgID
                // Name, image, limit and messageFlag are updated only when the member is found in
                // ContactDao; otherwise the intent's name and the default limit stay.
                maxInputLength = friend.tNum * 2
                messageFlag = friend.sBit
                LogUtils.debug("CHAT_MEMBER_NUM", friend.tNum.toString())
            }
            pageName = "ACTION_HOME_CHAT_ONE_TO_ONE"
        } else {
            // For groups a name given in the intent is kept, and the group name fills it only when
            // it is empty. imgId is never set on this path.
            val group = ContactDao.getInstance().getGroup(friendId)
            if (group != null) {
                if (TextUtils.isEmpty(friendName)) {
                    friendName = group.gName
                }
                maxInputLength = group.tNum * 2
                messageFlag = group.sBit
                LogUtils.debug("CHAT_GROUP_NUM", group.tNum.toString())
            }
            pageName = "ACTION_HOME_CHAT_ONE_TO_GROUP"
        }

        // A member or group with tNum 0 would give a zero limit, so the default of 30 is restored.
        if (maxInputLength == 0) {
            maxInputLength = 30
        }
        inputFilters = arrayOf<InputFilter>(MaxLengthFilter(maxInputLength))

        // An empty name after both lookups shows a long deletion toast and finishes the screen.
        if (TextUtils.isEmpty(friendName)) {
            toast = Toast.makeText(applicationContext, getString(R.string.tip_chat_del), Toast.LENGTH_LONG)
            toast!!.show()
            finish()
        }


        chatVisible = true
        initViews()

        initToolbar()
        initEmojiMenu()
        initMoreMenu()
        initVoiceTouch()
        val sp = UserGuideSp.getInstance()
        // The guide dialog appears only when UserGuideSp reports a show count of 0 and the launch
        // count is also 0.
        if (sp.showCount == 0) {
            if (AppUtils.getLaunchCount() == 0) {
                val guideDialog = GuideDialog(this)
                guideDialog.build().show()
            }
        }
        // Starts the 10-second sync loop handled by message code 20.
        handler.sendEmptyMessage(20)
    }

    override fun onStop() {
        super.onStop()
        // Clears the AppRecord flag that onCreate sets.
        AppRecord.chatScreenOpen = false
    }

    /**
     * Marks the chat read again through markChatRead, then removes every pending handler message
     * so no scroll, refresh or sync runs after destruction.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        markChatRead()
        chatVisible = false
        handler.removeMessages(10)
        handler.removeMessages(MSG_REFRESH)
        handler.removeMessages(20)

        // unregisterReceiver throws when the receiver was never registered, as when onCreate
        // closed early for a missing id; the exception is swallowed.
        try {
            unregisterReceiver(receiver)
        } catch (e: Exception) {
        }

        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("ACTION_HOME_CHAT")
        MobclickAgent.onPageStart(pageName)
        // chatCanUse(null) checks on each resume that the chat is still in the recent list, and
        // closes the screen without a toast if it is not.
        chatCanUse(null)
    }

    override fun onPause() {
        // Stops voice playback when the screen leaves the foreground; the isPlaying check comes
        // with a null check before the !! on currentPlayer.
        if (VoicePlayer.currentPlayer != null && VoicePlayer.isPlaying) {
            VoicePlayer.currentPlayer!!.stop()
        }
        super.onPause()
        MobclickAgent.onPageEnd("ACTION_HOME_CHAT")
        MobclickAgent.onPageEnd(pageName)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chatObservable(resp: ChatMsgListEvent?) {
        if (resp != null && resp.chatMsgList != null) {
            var msgs = resp.chatMsgList
            val last = chatsModel!!.data
            // A batch of 50 or more first empties the shown list through clearMessages, which also
            // cancels pending scroll work.
            if (msgs.size >= 50) {
                clearMessages()
            }
            // targetTime is the time of the first entry after any clear, or 0 when the list is
            // empty. A message is kept when targetTime is 0 or not later than it: with the first
            // shown at 1000, an incoming 900 is dropped and 1000 or 1200 is added. There is no
            // duplicate check.
            var targetTime = if (last.size > 0) last[0].time else 0L
            for (msg in msgs) {
                if (msg.targetId == friendId) {
                    if (targetTime <= 0 || targetTime <= msg.time) {
                        chatsModel!!.data.add(msg)
                    }
                }
            }
            if (findViewById<com.alreza.chat.ui.im.chat.ChatMessageList>(R.id.message_list) != null) {
                findViewById<com.alreza.chat.ui.im.chat.ChatMessageList>(R.id.message_list).refresh()
            }
        }
    }

    /**
     * Called on an EventBus background thread for ChatDeletedEvent, and directly from onResume
     * with null. The recent-list check runs on the calling thread; the toast and finish go through
     * runOnUiThread because UI calls belong on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun chatCanUse(event: ChatDeletedEvent?) {
        // While the recent list still holds this chat for this type, the screen stays open.
        if (recentDao.hasChat(friendId, chatType)) {
            return
        }
        runOnUiThread {
            // Only a close caused by an event shows the deletion toast; the resume check closes
            // silently.
            if (event != null) {
                ToastUtils.showToast(this@IMChatActivity, getString(R.string.tip_chat_del))
            }
            finish()
        }
    }


    /**
     * Toolbar action. In a one-to-one chat it asks before clearing the history; otherwise it hands
     * the current group to DeviceAdder.addGroup.
     */
    override fun onFunctionClick() {
        if (chatType == 2) {
            DialogBuilder(this)
                    .setTitle(getString(R.string.tips))
                    .setMessage(getString(R.string.tip_whether_to_empty_all_chats))
                    .setListener(object : DialogBuilder.DialogClickListener {
                        override fun onPositiveClick(dialog: DialogBuilder) {
                            // Clears the stored messages through the controller, then the
                            // in-memory list the view shows, then reloads the view.
                            chatController.clearChat(friendId)
                            chatsModel!!.data.clear()
                            findViewById<com.alreza.chat.ui.im.chat.ChatMessageList>(R.id.message_list).reload()
                            dialog.dismiss()
                        }

                        override fun onNegativeClick(dialog: DialogBuilder) {
                            dialog.dismiss()
                        }
                    })
                    .create()
                    .show()
        } else {
            val dao = ContactDao.getInstance()
            val group = dao.getGroup(friendId!!)
            DeviceAdder.addGroup(group)
        }
    }

    /**
     * init views
     */
    private fun initViews() {
        // Registers for EventBus here, and onDestroy unregisters; from this point chatObservable
        // and chatCanUse can be called.
        EventBus.getDefault().register(this)
        // From TIRAMISU on, registerReceiver takes an export flag. RECEIVER_NOT_EXPORTED limits
        // CHAT_CLEAR delivery to broadcasts sent by this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, android.content.IntentFilter("CHAT_CLEAR"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, android.content.IntentFilter("CHAT_CLEAR"))
        }

        findViewById<android.widget.ImageView>(R.id.iv_emoticons_normal).visibility = View.VISIBLE
        findViewById<android.widget.ImageView>(R.id.iv_emoticons_checked).visibility = View.INVISIBLE

        findViewById<android.widget.RelativeLayout>(R.id.edittext_layout).requestFocus()
        findViewById<com.alreza.chat.widget.PasteEditText>(R.id.et_sendmessage).onFocusChangeListener = NoOpFocusListener

        // Tapping the input closes the more panel, the emoji menu and the button grid, and puts
        // the emoji toggle back to its normal icon.
        findViewById<com.alreza.chat.widget.PasteEditText>(R.id.et_sendmessage).setOnClickListener {
            findViewById<android.widget.LinearLayout>(R.id.more).visibility = View.GONE
            findViewById<android.widget.ImageView>(R.id.iv_emoticons_normal).visibility = View.VISIBLE
            findViewById<android.widget.ImageView>(R.id.iv_emoticons_checked).visibility = View.INVISIBLE
            findViewById<com.alreza.chat.ui.im.emoji.IMEmojiIconMenu>(R.id.emoji_menu).visibility = View.GONE
            findViewById<android.widget.LinearLayout>(R.id.ll_btn_container).visibility = View.GONE
        }

        // 监听文字框
        findViewById<com.alreza.chat.widget.PasteEditText>(R.id.et_sendmessage).addTextChangedListener(object : TextWatcher {
            // Non-empty text swaps the more button for the send button; clearing the text swaps
            // them back.
            override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
            ) {
                if (!TextUtils.isEmpty(s)) {
                    findViewById<android.widget.ImageButton>(R.id.btn_more).visibility = View.GONE
                    findViewById<android.widget.Button>(R.id.btn_send).visibility = View.VISIBLE
                } else {
                    findViewById<android.widget.ImageButton>(R.id.btn_more).visibility = View.VISIBLE
                    findViewById<android.widget.Button>(R.id.btn_send).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {}
        })

        findViewById<com.alreza.chat.widget.PasteEditText>(R.id.et_sendmessage).filters = inputFilters
        // The hint shows half of maxInputLength, matching the tNum * 2 derivation in onCreate: a
        // limit of 30 shows 15.
        findViewById<com.alreza.chat.widget.PasteEditText>(R.id.et_sendmessage).hint = getString(R.string.chat_tip_input_hint, maxInputLength / 2)

        // Sender nicknames are shown only when chatType is 1.
        if (chatType == 1) {
            findViewById<com.alreza.chat.ui.im.chat.ChatMessageList>(R.id.message_list).setShowUserNick(true)
        } else {
            findViewById<com.alreza.chat.ui.im.chat.ChatMessageList>(R.id.message_list).setShowUserNick(false)
        }

        listView = findViewById<com.alreza.chat.ui.im.chat.ChatMessageList>(R.id.message_list).listView
        swipeRefreshLayout = findViewById<com.alreza.chat.ui.im.chat.ChatMessageList>(R.id.message_list).swipeRefreshLayout
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light)
        // Pull-to-refresh loads older messages after a fixed 1000 ms delay, posted through a new
        // Handler on the main thread.
        swipeRefreshLayout.setOnRefreshListener {
            Handler().postDelayed({
                // The message at index 0 is the oldest loaded, and its time becomes the boundary
                // passed to getOneChats.
                if (chatsModel!!.data.size > 0) {
                    lastPageTime = chatsModel!!.data[0].getTime()
                }
                // Older messages are fetched only when the list is scrolled to its top and a
                // boundary exists; otherwise the no-more toast shows.
                if (listView.firstVisiblePosition == 0 && lastPageTime > 0) {
                    // A failure while loading stops the spinner and leaves the list untouched.
                    val list = try {
                        val chatsModelInner = chatController.getOneChats(friendId, lastPageTime)
                        chatsModelInner.data
                    } catch (ex: Exception) {
                        swipeRefreshLayout.setRefreshing(false)
                        return@postDelayed
                    }
                    // The older page goes in front of the current list, then the view scrolls to
                    // the last inserted row so the previous first message sits just below it: 20
                    // older messages scroll to position 19. An empty page means nothing older is
                    // stored.
                    if (list.size > 0) {
                        chatsModel!!.data.addAll(0, list)
                        findViewById<com.alreza.chat.ui.im.chat.ChatMessageList>(R.id.message_list).scrollTo(list.size - 1)
                    } else {
                        showToast(getString(R.string.tip_no_more_messages))
                    }
                } else {
                    showToast(getString(R.string.tip_no_more_messages))
                }
                swipeRefreshLayout.setRefreshing(false)
            }, 1000)
        }

        val voice = findViewById<com.alreza.chat.ui.im.IMVoiceRecorderView>(R.id.recorder_view)
        // The recorder view receives the same SwipeRefreshLayout that the message list uses.
        voice.setSwipeRefreshLayout(swipeRefreshLayout)
        // The record hint is drawn as a bitmap by TextImageUtils, at 16 dp converted to pixels.
        findViewById<android.widget.ImageView>(R.id.iv_record_tip)
                .setImageBitmap(
                        TextImageUtils.create(
                                AppUtils.dipToPx(this, 16f),
                                getString(R.string.tip_device_voice_unclick_record)
                        )
                )


        // A chat that cannot be used hides the whole bottom input bar, and in chatType 1 also the
        // toolbar button.
        if (!canChat) {
            if (chatType == 1) {
                functionButton.visibility = View.GONE
            }
            findViewById<android.widget.LinearLayout>(R.id.bar_bottom).visibility = View.GONE
        }

        findViewById<android.widget.Button>(R.id.btn_send).setOnClickListener { onSendClick() }
        findViewById<android.widget.ImageView>(R.id.iv_emoticons_normal).setOnClickListener { showEmojiPanel() }
        findViewById<android.widget.ImageView>(R.id.iv_emoticons_checked).setOnClickListener { showTextInput() }
        findViewById<android.widget.ImageButton>(R.id.ib_im_voice).setOnClickListener { toggleVoiceInput() }
    }

    /**
     * init emoji menu
     */
    private fun initEmojiMenu() {
        val emojiGroups = ArrayList<com.alreza.chat.ui.im.emoji.EmojiCategory>()
        // A single category is built from every icon that EmojiSpanFactory supplies, with ee_1 as
        // its tab icon.
        emojiGroups.add(com.alreza.chat.ui.im.emoji.EmojiCategory(R.drawable.ee_1, java.util.Arrays.asList(*com.alreza.chat.ui.im.imutils.EmojiSpanFactory.getIcons())))
        findViewById<com.alreza.chat.ui.im.emoji.IMEmojiIconMenu>(R.id.emoji_menu).setEmojiIconGroups(emojiGroups)
        findViewById<com.alreza.chat.ui.im.emoji.IMEmojiIconMenu>(R.id.emoji_menu).setEmojiconMenuListener(object : com.alreza.chat.ui.im.emoji.IMEmojiIconMenuBase.EmojiconMenuListener {
            override fun onEmojiSelected(emojicon: com.alreza.chat.ui.im.emoji.IMEmojiIcon) {
                // Icons of type BIG_EXPRESSION and icons without text are ignored; the rest are
                // inserted into the input as spans.
                if (emojicon.getType() !== com.alreza.chat.ui.im.emoji.IMEmojiIcon.Type.BIG_EXPRESSION) {
                    if (emojicon.getText() != null) {
                        insertEmojiIcon(emojicon)
                    }
                }
            }

            override fun onDeleteClick() {
                deleteLastEmoji()
            }
        })
    }

    private fun initMoreMenu() {
        findViewById<GridView>(R.id.gv_more).adapter = MoreAdapter()
        // Positions follow MORE_LABELS. 0 picks from the gallery; 1 takes a photo only once CAMERA
        // is granted, and otherwise an explanation dialog asks first.
        findViewById<GridView>(R.id.gv_more).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            when (position) {
                0 -> pickPhotoFromLocal()
                1 -> if (EasyPermissions.hasPermissions(this@IMChatActivity, CAMERA)) {
                    pickPhotoFromCamera()
                } else {
                    showCameraPermissionTip()
                }
            }
        }
    }

    private fun showCameraPermissionTip() {
        AlertDialog.Builder(this)
                .setTitle(R.string.common_tip_permission_dialog_tip)
                .setMessage(getString(R.string.common_tip_permission_dialog_camera, AppUtils.getAppName(this)))
                .setPositiveButton(getString(com.alreza.common.R.string.ctrl_ok)) { dialog, which ->
                    dialog.dismiss()
                    // The request code 18 + 184 = 202 is the one onPermissionsGranted checks
                    // before opening the camera.
                    EasyPermissions.requestPermissions(this, getString(R.string.tip_permission_camera), REQ_CAMERA + 184, CAMERA)
                }
                .setNegativeButton(getString(com.alreza.common.R.string.ctrl_cancel), DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
                .setCancelable(false)
                .create()
                .show()
    }

    private fun initVoiceTouch() {
        // Touches on the voice area reach IMVoiceRecorderView only when RECORD_AUDIO is granted. A
        // finished recording is sent with its path and its length in seconds.
        findViewById<android.widget.LinearLayout>(R.id.ll_im_voice_click).setOnTouchListener { v, event ->
            LogUtils.verbose(logTag, "voice touch : " + event.action)
            var consumed = false

            if (EasyPermissions.hasPermissions(this@IMChatActivity, RECORD_AUDIO)) {
                val recorder = findViewById<com.alreza.chat.ui.im.IMVoiceRecorderView>(R.id.recorder_view)
                if (recorder != null) {
                    consumed = recorder.handleTouch(v, event, object : com.alreza.chat.ui.im.IMVoiceRecorderView.OnVoiceRecordListener {
                        override fun onRecordFinished(path: String, durationSeconds: Int) {
                            sendVoice(path, durationSeconds)
                        }
                    })
                }
            } else {
                showAudioPermissionTip()
            }
            // Stays false when the permission is missing or the recorder view is absent, so the
            // touch is not consumed.
            consumed
        }
    }

    private fun showAudioPermissionTip() {
        AlertDialog.Builder(this)
                .setTitle(R.string.common_tip_permission_dialog_tip)
                .setMessage(getString(R.string.common_tip_permission_dialog_audio, AppUtils.getAppName(this)))
                .setPositiveButton(getString(com.alreza.common.R.string.ctrl_ok)) { dialog, which ->
                    dialog.dismiss()
                    // Request code 19 + 185 = 204. onPermissionsGranted does not act on it, so
                    // recording starts with the next touch after the grant.
                    EasyPermissions.requestPermissions(this, getString(R.string.tip_permission_mic), REQ_GALLERY + 185, RECORD_AUDIO)
                }
                .setNegativeButton(getString(com.alreza.common.R.string.ctrl_cancel), DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
                .setCancelable(false)
                .create()
                .show()
    }

    private fun initToolbar() {
        // The clipboard and input-method services stored here are used with !! by onActivityResult
        // and hideKeyboard, so this must run before either is reached.
        clipboardManager = this@IMChatActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        inputMethodManager = this@IMChatActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // setSoftInputMode replaces the whole mode set in onCreate, including its ADJUST_RESIZE
        // flag, with STATE_ALWAYS_HIDDEN.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        titleView.text = friendName
        // One-to-one chats show a text button for clearing; group chats set up the icon button but
        // keep it hidden.
        if (chatType == 2) {
            functionView.visibility = View.VISIBLE
            functionView.setText(R.string.ctrl_setting_clear)
        } else {
            functionButton.visibility = View.GONE
            functionButton.setImageResource(R.drawable.common_icon_title_more)
            var lp = functionButton.layoutParams as RelativeLayout.LayoutParams
            lp.setMargins(0, 0, AppUtils.dipToPx(this, 10f), 0)
            functionButton.layoutParams = lp
        }

        // Messages must be loaded before bindMessageList, which passes chatsModel to the view.
        loadChats()

        bindMessageList()
    }

    private fun loadChats() {
        // Boundary 0 loads the initial messages; the chat is then marked read in both the
        // controller and the recent list.
        chatsModel = chatController.getOneChats(friendId, 0L)
        markChatRead()
    }

    private fun markChatRead() {
        chatController.markRead(friendId)
        recentDao.clearUnread(friendId)
    }

    private fun bindMessageList() {
        // Binds the view, installs the item callbacks and a touch handler, and only then sets
        // ready.
        findViewById<com.alreza.chat.ui.im.chat.ChatMessageList>(R.id.message_list).setup(friendId, listener!!.getChatExtension(), chatsModel)
        setupMessageListener()
        // Touching the list hides the keyboard and any open panel. Returning false leaves the
        // touch to the list, so it still scrolls and handles clicks.
        findViewById<com.alreza.chat.ui.im.chat.ChatMessageList>(R.id.message_list).listView.setOnTouchListener { _, _ ->
            hideKeyboard()
            findViewById<android.widget.LinearLayout>(R.id.more)?.let {
                it.visibility = View.GONE
                findViewById<android.widget.ImageView>(R.id.iv_emoticons_normal).visibility = View.VISIBLE
                findViewById<android.widget.ImageView>(R.id.iv_emoticons_checked).visibility = View.INVISIBLE
                findViewById<com.alreza.chat.ui.im.emoji.IMEmojiIconMenu>(R.id.emoji_menu).visibility = View.GONE
                findViewById<android.widget.LinearLayout>(R.id.ll_btn_container).visibility = View.GONE
            }
            false
        }
        ready = true
    }

    /**
     * Routes item events from ChatMessageList. User clicks, context menus and long clicks go to
     * the action listener, a resend asks for confirmation first, and unread-voice scrolling is
     * handled here.
     */
    private fun setupMessageListener() {
        findViewById<com.alreza.chat.ui.im.chat.ChatMessageList>(R.id.message_list).setItemClickListener(object : ChatMessageList.ItemClickListener {
            override fun onUserClick(username: String) {
                getActionListener()?.onUserClick(username)
            }

            override fun onResendRequest(msg: V3ChatMsg) {
                val dialog = AlertDialog.Builder(this@IMChatActivity)
                dialog.setTitle(getString(R.string.tip_resend))
                dialog.setMessage(getString(R.string.tip_confirm_resend))
                dialog.setIcon(R.mipmap.ic_launcher)
                dialog.setPositiveButton(getString(R.string.ctrl_ok)) { di, which ->
                    di.dismiss()
                    resendMessage(msg)
                }
                dialog.setNegativeButton(getString(R.string.ctrl_cancel), DialogInterface.OnClickListener { dialog1, which -> dialog1.dismiss() })
                dialog.create().show()
            }

            override fun onMessageMenu(msg: V3ChatMsg) {
                setSelectedMsg(msg)
                getActionListener()?.onMessageMenu(msg)
            }

            override fun onMessageLongClick(msg: V3ChatMsg): Boolean {
                // A null listener counts as not handled.
                return getActionListener()?.onMessageLongClick(msg) == true
            }

            // Only the backward case (forward false) acts. It finds the first message after msg
            // whose mType is 1 and that is not clickRead, refreshes that row when it is visible
            // (MSG_REFRESH) or scrolls to it first (10), and stops after that one.
            override fun onScrollToUnread(msg: V3ChatMsg, forward: Boolean) {
                val list = chatsModel!!.data
                // When msg is not in the list, indexOf gives -1 and the search starts at position
                // 0.
                val index = list.indexOf(msg)
                if (!forward) {
                    val size = list.size
                    for (i in index + 1 until size) {
                        if (list[i].mType == 1 && !list[i].clickRead) {
                            val hdMsg = handler.obtainMessage()
                            hdMsg.obj = i
                            val messageList = findViewById<ChatMessageList>(R.id.message_list)

                            if (messageList != null && messageList.listView != null) {
                                val firstPosition = messageList.listView.firstVisiblePosition
                                val lastPostion = messageList.listView.lastVisiblePosition

                                // With rows 10 to 18 visible, a match at 15 is refreshed directly;
                                // a match at 25 is scrolled to first and refreshed 500 ms later.
                                if (i >= firstPosition && i <= lastPostion) {
                                    hdMsg.what = MSG_REFRESH
                                } else {
                                    hdMsg.what = 10
                                }
                                handler.sendMessage(hdMsg)
                            }
                            break
                        }
                    }
                }
            }
        })
    }

    /**
     * Reuses the same message object. sendType goes back to 4 as for a new send, sendToServer's
     * callbacks update it, and no new entry is added to chatsModel.
     */
    fun resendMessage(msg: V3ChatMsg) {
        msg.sendType = 4
        sendToServer(msg)
        findViewById<com.alreza.chat.ui.im.chat.ChatMessageList>(R.id.message_list).reload()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with RESULT_OK are dispatched by request code. The menu check below is separate
        // because ContextMenu replies with 1 or 2, not RESULT_OK (-1).
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CAMERA) { // 发送照片
                // The camera file is sent only when it is set and exists on disk.
                if (cameraFile != null && cameraFile!!.exists()) {
                    sendImage(cameraFile!!.getAbsolutePath())
                }
            } else if (requestCode == REQ_GALLERY) {
                if (data != null) {
                    val uri = data.data
                    if (uri != null) {
                        handlePickedUri(uri)
                    }
                }
            } else if (requestCode == REQ_PICK_LOCAL || requestCode == REQ_CAMERA_PAGE) {
            } else if (requestCode == REQ_PASTE) {// 粘贴
                if (!TextUtils.isEmpty(clipboardManager!!.text)) {
                    val pasteText = clipboardManager!!.text.toString()
                    if (pasteText.startsWith(IMG_MARK)) {
                        sendImage(pasteText.replace(IMG_MARK, ""))
                    }
                }
            } else if (chatsModel != null && chatsModel!!.data.size > 0) {
                // Any other successful result reloads the view and returns RESULT_OK to this
                // screen's caller, but only when messages are loaded.
                findViewById<com.alreza.chat.ui.im.chat.ChatMessageList>(R.id.message_list).reload()
                setResult(Activity.RESULT_OK)
            }
        }

        if (requestCode == menuRequestCode) {
            when (resultCode) {
                1 -> {
                    // 1 copies the selected message's content to the clipboard; 2 deletes it from
                    // storage and from the shown list.
                    clipboardManager!!.text = selectedMsg!!.getContent()
                }
                2 -> {
                    chatController.deleteMessage(selectedMsg)
                    chatsModel!!.data.remove(selectedMsg)
                    findViewById<com.alreza.chat.ui.im.chat.ChatMessageList>(R.id.message_list).reload()
                }
            }
        }
    }

    /**
     * send text message
     * @param content 消息内容
     */
    protected fun sendText(content: String) {
        // Empty input is refused with a toast. The input is cleared only after the message is
        // handed to sendChatMessage.
        if (content.length > 0) {
            // Text messages use mType 0, with amrLen 0 because there is no audio.
            val msg = V3ChatMsg()
            msg.mType = 0
            msg.content = content
            msg.amrLen = 0
            sendChatMessage(msg)
            findViewById<PasteEditText>(R.id.et_sendmessage).setText("")
        } else {
            showToastResId(R.string.tip_msg_not_null)
        }
    }

    protected fun sendImage(imgLocPath: String?) {
        // A null or empty path shows a not-found toast instead of sending. Otherwise mType 2
        // carries the local path, with a localized placeholder as content.
        if (TextUtils.isEmpty(imgLocPath)) {
            ToastUtils.showToast(this@IMChatActivity, R.string.tip_cant_find_pictures)
        } else {
            val msg = V3ChatMsg()
            msg.mType = 2
            msg.imgLocPath = imgLocPath
            msg.amrLen = 0
            msg.content = getString(R.string.ctrl_chat_msg_photo)
            sendChatMessage(msg)
        }
    }

    protected fun sendVoice(filePath: String, amrLen: Int) {
        // The file must exist on disk; otherwise a failure toast shows and nothing is sent. Voice
        // uses mType 1 with its length in seconds.
        val messageFile = FileUtils.getFileIfExists(filePath)
        if (messageFile == null) {
            showToastResId(R.string.tip_send_chat_failure_sd)
        } else {
            val msg = V3ChatMsg()
            msg.mType = 1
            msg.amrLen = amrLen
            msg.amrLocPath = filePath
            msg.content = getString(R.string.ctrl_chat_msg_audio)
            sendChatMessage(msg)
        }
    }

    /**
     * Every outgoing message takes this path: it fills sender, target and state fields, writes a
     * recent entry, appends to the shown list, sends, then refreshes.
     */
    protected fun sendChatMessage(msg: V3ChatMsg) {
        msg.sendType = 4
        msg.user = mUserPreference.userId()
        msg.name = friendName
        msg.targetId = friendId
        msg.cType = chatType
        msg.read = true
        msg.clickRead = true
        // chatID and time come from two separate clock reads, so they can differ by a millisecond.
        msg.chatID = "" + System.currentTimeMillis()
        msg.time = System.currentTimeMillis()
        // One-to-one messages carry the target in uid; group messages carry it in gid.
        if (chatType == 2) {
            msg.uid = friendId
        } else {
            msg.gid = friendId
        }

        // The recent entry is saved with sendType 4, as set above. The send callbacks change only
        // the message, not this entry.
        saveRecentMsg(msg)

        chatsModel!!.data.add(msg)
        sendToServer(msg)
        listener?.onMessageSelected(msg)

        // ready becomes true only in bindMessageList. Before that, the message is stored but the
        // list is not refreshed.
        if (ready) {
            findViewById<com.alreza.chat.ui.im.chat.ChatMessageList>(R.id.message_list).refresh()
        }
    }

    private fun sendToServer(msg: V3ChatMsg) {

        // The callbacks change the same msg object that was added to chatsModel.data, so the new
        // sendType shows on the next refresh.
        chatController.sendMessage(msg, object : ResponseCallback<String>() {
            override fun onSuccess(
                    e: Exception?,
                    response: AsyncHttpResponse?,
                    statusCode: Int,
                    stringBody: String,
                    controller: String,
                    action: String
            ) {
                // Success sets sendType 2 and stores the message. Failure sets 3 without storing,
                // so the failed state is kept only in memory.
                msg.sendType = 2
                chatController.saveMessage(msg)
                if (ready && findViewById<com.alreza.chat.ui.im.chat.ChatMessageList>(R.id.message_list) != null) {
                    findViewById<com.alreza.chat.ui.im.chat.ChatMessageList>(R.id.message_list).refresh()
                }
            }

            override fun onFailure(
                    e: Exception?,
                    response: AsyncHttpResponse?,
                    statusCode: Int,
                    responseStringBody: String?,
                    controller: String?,
                    action: String?
            ) {
                msg.sendType = 3
                if (ready && findViewById<com.alreza.chat.ui.im.chat.ChatMessageList>(R.id.message_list) != null) {
                    findViewById<com.alreza.chat.ui.im.chat.ChatMessageList>(R.id.message_list).refresh()
                }
            }

        })
    }

    /**
     * delete the emoji or character before the cursor
     */
    private fun deleteLastEmoji() {
        // Deletes backwards from the cursor. If the text before it, from the last '[', is a tag
        // EmojiSpanFactory accepts, the whole tag goes; otherwise one character. For 'ab[xy' with
        // the cursor at 5, i is 2 and '[xy' is tested: if accepted, characters 2 to 5 go, else
        // only the one at 4.
        if (!TextUtils.isEmpty(findViewById<com.alreza.chat.widget.PasteEditText>(R.id.et_sendmessage).text)) {
            val selectionStart = findViewById<com.alreza.chat.widget.PasteEditText>(R.id.et_sendmessage).selectionStart
            if (selectionStart > 0) {
                val text = findViewById<com.alreza.chat.widget.PasteEditText>(R.id.et_sendmessage).text.toString()
                val substring = text.substring(0, selectionStart)
                val i = substring.lastIndexOf("[")
                if (i != -1) {
                    val tag = substring.substring(i, selectionStart)
                    if (EmojiSpanFactory.isEmojiTag(tag)) {
                        findViewById<com.alreza.chat.widget.PasteEditText>(R.id.et_sendmessage).editableText.delete(i, selectionStart)
                        return
                    }
                }
                findViewById<com.alreza.chat.widget.PasteEditText>(R.id.et_sendmessage).editableText.delete(selectionStart - 1,
                        selectionStart)
            }
        }
    }

    private fun insertEmojiIcon(icon: IMEmojiIcon?) {
        if (icon == null)
            return
        // Rejects an icon whose text is longer than the room left, which is maxInputLength minus
        // DeviceStateUtils.textLength of the current input. With a limit of 30 and a reported 26,
        // 4 remain, so a 5-character tag is refused.
        if (icon.getText().length > maxInputLength - DeviceStateUtils.textLength(findViewById<PasteEditText>(R.id.et_sendmessage).text.toString()))
            return
        findViewById<PasteEditText>(R.id.et_sendmessage).append(EmojiSpanFactory.createSpan(this, icon.getText()))
    }

    private fun handlePickedUri(uri: Uri) {
        // From Q on, the path comes from FileUtils.getFileFromUri. A null result reaches
        // sendImage, which shows the not-found toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val file = FileUtils.getFileFromUri(uri, this)
            val path = file?.absolutePath
            sendImage(path)
        } else {
            // Before Q, the path is the MediaStore DATA column of the first row. A missing column,
            // no rows or the literal text "null" shows a centered toast instead.
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = contentResolver.query(uri, proj, null, null, null)

            val cantFindFile = resources.getString(R.string.tip_cant_find_pictures)
            if (cursor != null) {
                val columnIndex = cursor.getColumnIndex(proj[0])
                val path = if (cursor.moveToFirst() && columnIndex >= 0) cursor.getString(columnIndex) else null // 获取照片路径
                cursor.close()

                if (path == null || path == "null") {
                    val toast = Toast.makeText(applicationContext, cantFindFile, Toast.LENGTH_SHORT)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                    return
                } else {
                    sendImage(path)
                }
            } else {
                // When the query returns no cursor at all, the URI path itself is taken as a file
                // path and must exist.
                val file = File(uri.path!!)
                if (!file.exists()) {
                    val toast = Toast.makeText(applicationContext, cantFindFile, Toast.LENGTH_SHORT)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                    return
                } else {
                    sendImage(file.absolutePath)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Writes exactly the keys that onCreate reads back, so a recreated screen reopens the same
        // chat.
        outState.putString("IMChatActivity:fid", friendId)
        outState.putString("IMChatActivity:name", friendName)
        outState.putInt("IMChatActivity:type", chatType)
        super.onSaveInstanceState(outState)
    }

    fun toggleVoiceInput() {
        // Switches between the hold-to-record area and the text field, swapping the toggle icon;
        // entering voice mode also hides the keyboard.
        if (findViewById<LinearLayout>(R.id.ll_im_voice_click).visibility == View.GONE) {
            findViewById<android.widget.LinearLayout>(R.id.ll_im_voice_click).visibility = View.VISIBLE
            findViewById<android.widget.RelativeLayout>(R.id.edittext_layout).visibility = View.GONE
            findViewById<android.widget.ImageButton>(R.id.ib_im_voice).setImageResource(R.drawable.ic_im_input)
            hideKeyboard()
        } else {
            findViewById<android.widget.LinearLayout>(R.id.ll_im_voice_click).visibility = View.GONE
            findViewById<android.widget.RelativeLayout>(R.id.edittext_layout).visibility = View.VISIBLE
            findViewById<android.widget.ImageButton>(R.id.ib_im_voice).setImageResource(R.drawable.ic_im_voice)
        }
    }

    /**
     * 点击发送按钮
     */
    fun onSendClick() {
        // Records the send event with MobclickAgent, then sends the current input text; sendText
        // refuses empty text.
        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_CHAT_SEND")
        sendText(findViewById<com.alreza.chat.widget.PasteEditText>(R.id.et_sendmessage).text.toString())
    }

    /**
     * 显示表情栏
     */
    fun showEmojiPanel() {
        // Opens the emoji menu inside the more panel, hiding the button grid and the keyboard.
        findViewById<android.widget.LinearLayout>(R.id.more).visibility = View.VISIBLE
        findViewById<android.widget.ImageView>(R.id.iv_emoticons_normal).visibility = View.INVISIBLE
        findViewById<android.widget.ImageView>(R.id.iv_emoticons_checked).visibility = View.VISIBLE
        findViewById<android.widget.LinearLayout>(R.id.ll_btn_container).visibility = View.GONE
        findViewById<com.alreza.chat.ui.im.emoji.IMEmojiIconMenu>(R.id.emoji_menu).visibility = View.VISIBLE
        hideKeyboard()
    }

    /**
     * 显示文字输入栏
     */
    fun showTextInput() {
        // Goes back to text input: the emoji menu and more panel close, and the button grid is
        // made visible for the next time the panel opens.
        findViewById<android.widget.ImageView>(R.id.iv_emoticons_normal).visibility = View.VISIBLE
        findViewById<android.widget.ImageView>(R.id.iv_emoticons_checked).visibility = View.INVISIBLE
        findViewById<android.widget.LinearLayout>(R.id.ll_btn_container).visibility = View.VISIBLE
        findViewById<com.alreza.chat.ui.im.emoji.IMEmojiIconMenu>(R.id.emoji_menu).visibility = View.GONE
        findViewById<android.widget.LinearLayout>(R.id.more).visibility = View.GONE
    }

    /**
     * 拍照按钮点击事件
     */
    fun pickPhotoFromCamera() {
        // Takes a photo through ImagePicker and sends it. The path comes from getFileFromUri from
        // Q on and from getPathFromUri before; an exception or an empty path sends nothing and
        // shows nothing.
        ImagePicker.fromCamera(this) { uri, files, msg ->
            var path: String? = ""
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    val file = FileUtils.getFileFromUri(uri, this)
                    path = file?.absolutePath
                } catch (e: Exception) {
                }
            } else {
                path = FileUtils.getPathFromUri(this, uri)
            }
            if (!TextUtils.isEmpty(path)) {
                sendImage(path)
            }
        }
    }

    /**
     * 图库按钮点击事件
     */
    fun pickPhotoFromLocal() {
        ImagePicker.fromGallery(this) { uri, files, msg ->
            if (uri != null) {
                handlePickedUri(uri)
            }
        }
    }

    fun toggleMore(v: View) {
        // Cycles the more panel: closed opens the button grid; open with the emoji menu switches
        // to the button grid; open with the buttons closes it.
        if (findViewById<LinearLayout>(R.id.more).visibility == View.GONE) {
            hideKeyboard()
            findViewById<View>(R.id.more).visibility = View.VISIBLE
            findViewById<View>(R.id.ll_btn_container).visibility = View.VISIBLE
            findViewById<com.alreza.chat.ui.im.emoji.IMEmojiIconMenu>(R.id.emoji_menu).visibility = View.GONE
        } else {
            if (findViewById<com.alreza.chat.ui.im.emoji.IMEmojiIconMenu>(R.id.emoji_menu).visibility == View.VISIBLE) {
                findViewById<com.alreza.chat.ui.im.emoji.IMEmojiIconMenu>(R.id.emoji_menu).visibility = View.GONE
                findViewById<android.widget.LinearLayout>(R.id.ll_btn_container).visibility = View.VISIBLE
                findViewById<android.widget.ImageView>(R.id.iv_emoticons_normal).visibility = View.VISIBLE
                findViewById<android.widget.ImageView>(R.id.iv_emoticons_checked).visibility = View.INVISIBLE
            } else {
                findViewById<android.widget.LinearLayout>(R.id.more).visibility = View.GONE
            }
        }

    }

    /**
     * 底下输入框点击事件
     * @param view
     */
    fun editClick(view: View) {
        // Scrolls the list to its last row, and closes the more panel if it is open, restoring the
        // emoji toggle.
        listView.setSelection(listView.count - 1)
        if (findViewById<android.widget.LinearLayout>(R.id.more).visibility == View.VISIBLE) {
            findViewById<View>(R.id.more).visibility = View.GONE
            findViewById<View>(R.id.iv_emoticons_normal).visibility = View.VISIBLE
            findViewById<View>(R.id.iv_emoticons_checked).visibility = View.INVISIBLE
        }

    }

    private fun hideKeyboard() {
        val winAttr = this.getWindow().attributes
        // Skipped when the window's soft input mode equals STATE_HIDDEN exactly or nothing has
        // focus; inputMethodManager must already be set by initToolbar.
        if (winAttr.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && getCurrentFocus() != null) {
            val focusView = getCurrentFocus()!!
            inputMethodManager!!.hideSoftInputFromWindow(focusView.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    protected fun setSelectedMsg(msg: V3ChatMsg) {
        // Must be set before the menu opens, because onActivityResult reads the stored message.
        this.selectedMsg = msg
    }

    protected fun getActionListener(): ChatActionListener? {
        return listener
    }

    private fun isCreator(group: GroupModel): Boolean {
        // The user is the creator when the group's creator equals the current user id.
        return group.creator == mUserPreference.userId()
    }

    /**
     * Carries only the friend id and canChat, so onCreate would take type 2 and no name from this
     * intent.
     */
    private class ChatLaunchIntent(id: String, canChat: Boolean, context: Context) : Intent(context, IMChatActivity::class.java) {
        init {
            putExtra("friend", id)
            putExtra("canChat", canChat)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
    }

    /**
     * Supplies the more grid from MORE_LABELS and MORE_ICONS by position.
     */
    private inner class MoreAdapter : BaseAdapter() {
        override fun getCount(): Int {

            return MORE_LABELS.size
        }

        override fun getItem(position: Int): Any {

            return MORE_LABELS[position]
        }

        override fun getItemId(position: Int): Long {

            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var viewHolder: MoreHolder? = null
            var itemView: View? = convertView
            // Reuses a recycled row only when its tag holds a MoreHolder; otherwise it inflates a
            // new row and tags it.
            if (convertView != null && convertView.tag is MoreHolder) {
                viewHolder = convertView.tag as MoreHolder
            } else {
                itemView = layoutInflater.inflate(R.layout.item_im_more_view, null)
                viewHolder = MoreHolder(itemView!!)
                itemView!!.tag = viewHolder
            }

            val imageView = viewHolder!!.getIconView()!!
            imageView.setImageResource(MORE_ICONS[position])
            val textView = viewHolder!!.getLabelView()!!
            textView.setText(MORE_LABELS[position])

            return itemView
        }
    }

    /**
     * Looks up the icon and label views once per row, so getView does not search again when the
     * row is reused.
     */
    class MoreHolder(view: View) {
        private val icon = view.findViewById(R.id.iv_more) as android.widget.ImageView?
        private val label = view.findViewById(R.id.tv_more) as android.widget.TextView?

        fun getIconView(): android.widget.ImageView? {
            return icon
        }

        fun getLabelView(): android.widget.TextView? {
            return label
        }
    }

    /**
     * Callbacks the screen uses for actions from the message list; this class supplies its own
     * implementation in listener.
     */
    interface ChatActionListener {
        fun getChatExtension(): ChatExtension?

        fun onUserClick(userId: String)

        fun onMessageSelected(msg: V3ChatMsg)

        fun onMessageLongClick(msg: V3ChatMsg): Boolean

        fun onMessageMenu(msg: V3ChatMsg)
    }

    /**
     * Single shared focus listener that ignores focus changes on the input.
     */
    private object NoOpFocusListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {}
    }

    /**
     * Assigned only in onCreate, when the chat has no name.
     */
    private var toast: Toast? = null

    /**
     * Both fields are filled in initToolbar.
     */
    private var inputMethodManager: InputMethodManager? = null
    private var clipboardManager: ClipboardManager? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes permission results to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Only the camera request code reopens the camera after a grant.
        if (requestCode == REQ_CAMERA + 184) {
            pickPhotoFromCamera()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

    }

    /**
     * Cancels pending scroll and refresh messages and stops any voice playback, then empties
     * chatsModel. Exceptions in the first part are swallowed, so the clear still happens.
     */
    private fun clearMessages() {
        try {
            //移除下标和滑动
            handler.removeMessages(10)
            handler.removeMessages(MSG_REFRESH)
            //停止播放中的声音
            if (VoicePlayer.isPlaying) {
                VoicePlayer.currentPlayer!!.stop()
            }
        } catch (ex: Exception) {
        }

        chatsModel!!.data.clear()
    }

    /**
     * Writes the entry for the recent-chat list, with an unread count of 0. targetImage is empty
     * for chatType 1 and otherwise imgId, which stays null unless onCreate found the member.
     */
    private fun saveRecentMsg(msg: V3ChatMsg) {
        // 保存该消息
        val recentMsgModel = RecentMsgModel()
        recentMsgModel.targetId = friendId
        recentMsgModel.chatID = msg.chatID
        recentMsgModel.content = msg.content
        recentMsgModel.cType = msg.cType
        recentMsgModel.targetImage = (if (chatType == 1) "" else imgId)
        recentMsgModel.mType = msg.mType
        recentMsgModel.sendType = msg.sendType
        recentMsgModel.time = msg.time
        recentMsgModel.user = msg.user
        recentMsgModel.unReadNum = (0)
        recentMsgModel.targetName = msg.name
        recentDao.saveRecent(recentMsgModel)

    }

}
