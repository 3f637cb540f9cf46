/*
 * Shows a list of daily coin tasks and a separate timed reward box, and lets the user claim coins
 * for each. Each onResume calls loadTaskList, which fetches a DayTaskList. Its other part drives
 * the timed box through showPart and countdownHandler, and its data rows fill taskList, which
 * TaskAdapter reads directly. A row moves from status 0 (not done) to 1 (claimable) to 2
 * (claimed): sign-in reaches 1 through requestSignIn, and claimReward moves a row to 2 and
 * restarts the countdown when the timed part is claimed. After a claim, ConfirmDialog either arms
 * the market icon animation for the next onResume or plays it at once.
 */
package com.alreza.main.ui.function.daytask

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.koushikdutta.async.http.AsyncHttpResponse
import com.umeng.analytics.MobclickAgent
import com.alreza.common.base.BaseApplication
import com.alreza.common.base.BaseMeActivity
import com.alreza.common.group.CoinController
import com.alreza.common.group.ImageController
import com.alreza.common.group.account.AccountHelper
import com.alreza.common.model.coins.DayTaskList
import com.alreza.common.model.sign.SignModel
import com.alreza.common.network.http.ResponseCallback
import com.alreza.common.utils.DateUtils
import com.alreza.common.utils.RouteUtil
import com.alreza.common.utils.ToastUtils
import com.alreza.main.R
import com.alreza.main.ui.dialog.coin.ClaimDialog
import com.alreza.main.ui.dialog.coin.ConfirmDialog

import kotlinx.android.synthetic.main.main_activity_fun_day_task_list.*
import kotlinx.android.synthetic.main.main_item_fun_day_task_list.view.*

import org.json.JSONObject

@Route(path = "/main/fun/dayTask")
class DayTaskListActivity : BaseMeActivity() {
    /**
     * Reward interval in seconds, 4 × 60 × 60 = 14400 by default. showPart overwrites it only when
     * a part has no cTime, so parts with a cTime use the last value set.
     */
    private var intervalSeconds = 4 * 60 * 60
    /**
     * Seconds left before the timed part can be claimed. countdownHandler lowers it by one on each
     * tick.
     */
    private var countdownSeconds = 0L
    /**
     * Set after a confirmed claim so that the next onResume plays the market icon animation once.
     */
    private var pendingMarketAnim = false
    private var adVideoPosition = 0

    private lateinit var coinController: CoinController
    private lateinit var imageController: ImageController
    /**
     * Timed part last shown by showPart. fl_open claims it, and claimReward compares actions
     * against it to decide whether to restart the countdown.
     */
    private var currentPart: DayTaskList.DayTaskPart? = null

    /**
     * Backing list for TaskAdapter. It is cleared and refilled on each load, and single rows are
     * edited in place, followed by notifyItemChanged.
     */
    private val taskList = arrayListOf<DayTaskList.DayTaskPart>()
    private lateinit var adapter: TaskAdapter

    /**
     * Message 0 is the once-a-second countdown tick, and message 1 puts back the still market
     * icon.
     */
    private val countdownHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                // At zero the box switches to claimable and no further tick is posted, which ends
                // the tick chain.
                if (countdownSeconds <= 0) {
                    showOpenState(1)
                } else {
                    tv_status.text = DateUtils.formatSeconds(countdownSeconds.toInt())
                    // The value is decremented after it is shown, so the first tick shows the full
                    // remaining time, e.g. 13400 before it drops to 13399.
                    countdownSeconds--
                    sendEmptyMessageDelayed(0, 1000)
                }
            } else if (msg.what == 1) {
                // Posted five seconds after showMarketIcon starts the GIF, replacing it with the
                // still image.
                iv_right.setImageResource(R.drawable.main_icon_day_task_market)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity_fun_day_task_list)
        initViews()
    }

    override fun onFunctionClick() {

    }

    private fun initViews() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_DAY_TASK_PAGE")
        coinController = CoinController.getInstance(this)
        imageController = ImageController.getInstance(this)

        rv_task.layoutManager = LinearLayoutManager(this)
        adapter = TaskAdapter()
        rv_task.adapter = adapter

        // 返回
        ib_back.setOnClickListener {
            finish()
        }
        iv_right.setOnClickListener {
            val intent = Intent(this@DayTaskListActivity, DayTaskMarketActivity::class.java)
            startActivity(intent)
        }
        // Does nothing until a load has supplied a timed part.
        fl_open.setOnClickListener {
            if(currentPart != null)
                claimReward(currentPart!!.action, currentPart!!.coins.toString())
        }
    }

    override fun onResume() {
        super.onResume()

        // Reloaded on every resume, so rows and the timer reflect the server again after returning
        // from screens opened here.
        loadTaskList()

        // The flag is cleared before animating, so the animation runs once per confirmed claim.
        if (pendingMarketAnim) {
            pendingMarketAnim = false
            showMarketIcon()
        }
    }

    override fun onDestroy() {
        // Drops pending ticks and the icon reset so that no message touches views after
        // destruction.
        countdownHandler.removeMessages(0)
        countdownHandler.removeMessages(1)
        super.onDestroy()
    }

    /**
     * State 0 shows the waiting box with the countdown text; any other value shows the claimable
     * box.
     */
    private fun showOpenState(state: Int) {
        if (state == 0) {
            fl_no.visibility = View.VISIBLE
            fl_open.visibility = View.GONE
        } else {
            fl_no.visibility = View.GONE
            fl_open.visibility = View.VISIBLE
            tv_status.text = "可领取"
        }
    }

    private fun showPart(part: DayTaskList.DayTaskPart?) {
        if (part == null) {
            return
        }
        currentPart = part
        tv_num1.text = part.coins.toString()
        tv_num2.text = part.coins.toString()
        tv_status.visibility = View.VISIBLE

        // Current time in seconds, the unit in which cTime is compared.
        val curTimestamp = System.currentTimeMillis() / 1000
        var state = 0
        // A cTime of zero starts a full countdown from itvl minutes; for example, itvl 240 gives
        // 14400 seconds.
        if (part.cTime == 0) {
            intervalSeconds = part.itvl * 60
            countdownSeconds = intervalSeconds.toLong()
            state = 0
        } else {
            // Elapsed seconds since cTime. For example, 1000 seconds elapsed out of 14400 leaves
            // 13400 to count down.
            countdownSeconds = curTimestamp - part.cTime
            // The comparison is strict: elapsed time equal to the interval takes the countdown
            // branch with 0 left, and the first tick then shows the claimable state.
            state = if (countdownSeconds > intervalSeconds) {
                1
            } else {
                countdownSeconds = intervalSeconds - countdownSeconds
                0
            }
        }

        when (state) {
            0 -> {
                showOpenState(0)
                // Removing pending ticks first keeps only one tick chain alive. Otherwise each
                // call would add another chain, and the countdown would fall faster than once a
                // second.
                countdownHandler.removeMessages(0)
                countdownHandler.sendEmptyMessage(0)
            }
            1 -> {
                showOpenState(1)
            }
        }
    }

    private fun loadTaskList() {
        coinController.getDayTaskList(object : ResponseCallback<DayTaskList>() {
            override fun onSuccess(
                    exception: Exception?,
                    response: AsyncHttpResponse?,
                    statusCode: Int,
                    obj: DayTaskList?,
                    url: String?,
                    rawResult: String?
            ) {
                // A null body changes nothing on screen.
                obj?.run {
                    // showPart returns early on a null part and leaves the previous timed part
                    // showing.
                    showPart(other)
                    taskList.clear()
                    taskList.addAll(obj.data)
                    adapter.notifyDataSetChanged()
                }
            }

            override fun onFailure(
                    exception: Exception?,
                    response: AsyncHttpResponse?,
                    statusCode: Int,
                    result: String?,
                    url: String?,
                    rawResult: String?
            ) {
                ToastUtils.show(this@DayTaskListActivity, result)
            }
        })
    }

    /**
     * Claims the coins for one action. The coins string is only passed on for display in the
     * confirm dialog.
     */
    private fun claimReward(action: Int, coins: String) {
        showProgress(true)
        coinController.claim(action, 0, object : ResponseCallback<JSONObject>() {
            override fun onSuccess(
                    exception: Exception?,
                    response: AsyncHttpResponse?,
                    statusCode: Int,
                    obj: JSONObject?,
                    url: String?,
                    rawResult: String?
            ) {
                showProgress(false)
                // Only a Status of 0 counts as success. Any other value, or a null body, shows the
                // not-completed toast.
                if (obj?.optInt("Status") == 0) {
                    logCoinEvent(action)
                    showConfirmDialog(action, coins)

                    // Marks the first row with this action as claimed. An action that is not in
                    // the list changes no row.
                    val index = taskList.indexOfFirst { it.action == action }
                    if (index > -1) {
                        taskList[index].status = 2
                        adapter.notifyItemChanged(index)
                    }

                    // Claiming the timed part restarts its countdown at the full interval on this
                    // screen, without reloading.
                    if (currentPart != null && action == currentPart?.action) {
                        // The response may arrive while the activity is finishing, so the view is
                        // checked before it is touched.
                        if(tv_status != null && !isFinishing){
                            countdownSeconds = intervalSeconds.toLong()
                            showOpenState(0)
                            countdownHandler.removeMessages(0)
                            countdownHandler.sendEmptyMessage(0)
                        }
                    }
                } else {
                    ToastUtils.show(this@DayTaskListActivity, "任务未完成")
                }
            }

            override fun onFailure(
                    exception: Exception?,
                    response: AsyncHttpResponse?,
                    statusCode: Int,
                    result: String?,
                    url: String?,
                    rawResult: String?
            ) {
                showProgress(false)
                ToastUtils.show(this@DayTaskListActivity, result)
            }
        })
    }

    /**
     * Actions without a branch log no event.
     */
    private fun logCoinEvent(action: Int) {
        when (action) {
            0 -> MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_DAY_TASK_SIGN_COIN_GET")
            1 -> MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_DAY_TASK_REFRESH_COIN_GET")
            2 -> MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_DAY_TASK_FOOTPRINT_COIN_GET")
            3 -> MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_DAY_TASK_CHAT_COIN_GET")
            4 -> MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_DAY_TASK_SHARE_COIN_GET")
        }
    }

    /**
     * On success, the sign-in row (action 0) becomes claimable and the claim dialog opens;
     * confirming that dialog calls claimReward for action 0.
     */
    private fun requestSignIn() {
        showProgress(true)
        AccountHelper.getInstance(this).signIn(object : ResponseCallback<SignModel.ScoreModel>() {
            override fun onSuccess(
                    exception: Exception?,
                    response: AsyncHttpResponse?,
                    statusCode: Int,
                    obj: SignModel.ScoreModel?,
                    url: String?,
                    rawResult: String?
            ) {
                showProgress(false)
                MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_DAY_TASK_SIGN_DONE")
                // Status 1 makes the row show the claim button, and the row moves to 2 after
                // claimReward succeeds.
                val index = taskList.indexOfFirst { it.action == 0 }
                if (index > -1) {
                    taskList[index].status = 1
                    adapter.notifyItemChanged(index)
                }
                showClaimDialog()
            }

            override fun onFailure(
                    exception: Exception?,
                    response: AsyncHttpResponse?,
                    statusCode: Int,
                    result: String?,
                    url: String?,
                    rawResult: String?
            ) {
                showProgress(false)
                ToastUtils.show(this@DayTaskListActivity, result)
            }
        })
    }

    /**
     * Plays the GIF with the still image as its fallback. Message 1 then sets the still image
     * after 5000 ms.
     */
    private fun showMarketIcon() {
        imageController.loadGif(R.drawable.main_icon_day_task_market_gif, iv_right, R.drawable.main_icon_day_task_market)
        countdownHandler.sendEmptyMessageDelayed(1, 5000)
    }

    /**
     * Confirming arms the icon animation for the next resume, while cancelling runs it
     * immediately.
     */
    private fun showConfirmDialog(action: Int, coins: String) {
        ConfirmDialog(this, coins, object : ConfirmDialog.ConfirmListener {
            override fun onConfirm(dialog: Dialog) {
                dialog.dismiss()
                onAdVideoPlayed(action)
            }

            override fun onCancel(dialog: Dialog) {
                showMarketIcon()
            }
        }).build().show()
    }

    /**
     * 弹出领取奖励对话框
     */
    private fun showClaimDialog() {
        ClaimDialog(this, object : ClaimDialog.ClaimListener {
            override fun onConfirm(dialog: Dialog) {
                dialog.dismiss()
                // first throws NoSuchElementException when no row in taskList has action 0.
                claimReward(0, taskList.first { it.action == 0 }.coins.toString())
            }
        }).build().show()
    }

    /**
     * 记录广告视频播放，返回页面时播放商城图标动画
     */
    private fun onAdVideoPlayed(position: Int) {
        // Sets the flag that onResume reads to play the market icon animation.
        adVideoPosition = position
        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_DAY_TASK_AD_VIDEO_PLAY")
        pendingMarketAnim = true
    }

    class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Binds taskList rows by position. Each bind sets the button's listener again, so a recycled
     * view does not keep the previous row's click action.
     */
    inner class TaskAdapter : RecyclerView.Adapter<TaskViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
            val view = LayoutInflater.from(this@DayTaskListActivity)
                    .inflate(R.layout.main_item_fun_day_task_list, parent, false)
            return TaskViewHolder(view)
        }

        override fun getItemCount(): Int {
            return taskList.size
        }

        override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
            val part = taskList[position]
            holder.itemView.tv_num.text = "X${part.coins}"
            // 任务状态
            when (part.status) {
                // For status 0, the sign-in row offers sign-in and every other row offers to go to
                // the task.
                0 -> {
                    holder.itemView.tv_ctrl.setBackgroundResource(R.drawable.main_bg_day_task_status_get)
                    if (part.action == 0) {
                        holder.itemView.tv_ctrl.text = "签到"
                    } else {
                        holder.itemView.tv_ctrl.text = "前往"
                    }
                }
                1 -> {
                    holder.itemView.tv_ctrl.setBackgroundResource(R.drawable.main_bg_day_task_status_do)
                    holder.itemView.tv_ctrl.text = "领取奖励"
                }
                2 -> {
                    holder.itemView.tv_ctrl.setBackgroundResource(R.drawable.main_bg_day_task_status_done)
                    holder.itemView.tv_ctrl.text = "已领奖"
                }
            }
            // 任务项
            when (part.action) {
                0 -> {
                    holder.itemView.tv_title.text = "今日签到"
                    holder.itemView.iv_icon.setImageResource(R.drawable.main_icon_day_task_checkin)
                }
                1 -> {
                    holder.itemView.tv_title.text = "刷新位置"
                    holder.itemView.iv_icon.setImageResource(R.drawable.main_icon_day_task_refresh)
                }
                2 -> {
                    holder.itemView.tv_title.text = "查看足迹"
                    holder.itemView.iv_icon.setImageResource(R.drawable.main_icon_day_task_footprint)
                }
                3 -> {
                    holder.itemView.tv_title.text = "语音微聊"
                    holder.itemView.iv_icon.setImageResource(R.drawable.main_icon_day_task_audio)
                }
                4 -> {
                    holder.itemView.tv_title.text = "分享轨迹"
                    holder.itemView.iv_icon.setImageResource(R.drawable.main_icon_day_task_share)
                }
            }
            // 操作按钮
            holder.itemView.tv_ctrl.setOnClickListener {
                if (part.status == 0) {
                    when (part.action) {
                        0 -> requestSignIn()
                        // Actions 1 and 2 open the main page with no index extra, while actions 3
                        // and 4 pass index 1 and 3.
                        1, 2 -> {
                            startActivity(Intent(this@DayTaskListActivity, RouteUtil.classForPath("/main/page")))
                        }
                        3 -> {
                            val intent = Intent(this@DayTaskListActivity, RouteUtil.classForPath("/main/page"))
                            intent.putExtra("index", 1)
                            startActivity(intent)
                        }
                        4 -> {
                            val intent = Intent(this@DayTaskListActivity, RouteUtil.classForPath("/main/page"))
                            intent.putExtra("index", 3)
                            startActivity(intent)
                        }
                    }
                } else if (part.status == 1) {
                    claimReward(part.action, part.coins.toString())
                }
            }

            // Claimed rows have their listener removed, so the done button does nothing.
            if (part.status == 2) {
                holder.itemView.tv_ctrl.setOnClickListener(null)
            }
        }
    }
}
