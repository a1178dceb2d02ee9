package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage

import android.app.Activity
import android.content.Intent

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.AdventureActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.ChatRecordActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.CurrencyActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.InviteActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.LuckyWheelActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.MainActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role.PostUpdateActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.SearchActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.TaskActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VideoActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity

/**
 * 公告等引导按 jumpType 统一跳转。
 */
object AnnouncementJumpManage {

    private const val TYPE_ADVENTURE = "ADVENTURE"
    private const val TYPE_CLASSROOM = "CLASSROOM"
    private const val TYPE_COIN_RECHARGE = "COIN_RECHARGE"
    private const val TYPE_HAREM = "HAREM"
    private const val TYPE_INVITE = "INVITE"
    private const val TYPE_MEMBER_RECHARGE = "MEMBER_RECHARGE"
    private const val TYPE_HEART_TASK = "HEART_TASK"
    private const val TYPE_MESSAGE = "MESSAGE"
    private const val TYPE_PERSONA_SELECT = "PERSONA_SELECT"
    private const val TYPE_POPULARITY = "POPULARITY"
    private const val TYPE_SEARCH = "SEARCH"
    private const val TYPE_SEED_PLAN = "SEED_PLAN"
    private const val TYPE_WHEEL = "WHEEL"

    /**
     * Banner 展示位。
     */
    const val BANNER_POSITION_INVITE = "invite"
    const val BANNER_POSITION_MEMBER_RECHARGE = "member_recharge"
    const val BANNER_POSITION_POPULARITY = "popularity"
    const val BANNER_POSITION_SEARCH = "search"
    const val BANNER_POSITION_SEED_PLAN = "seed_plan"
    const val BANNER_POSITION_CLASSROOM = "classroom"

    private const val JUMP_PENDING_TIP = "该功能暂未开放"

    /**
     * 已预留但尚未开放的跳转类型：提示与默认分支一致。
     */
    private val pendingTypes = setOf(TYPE_PERSONA_SELECT)

    /**
     * Matching is exact and case-sensitive, so "popularity" or a null type falls through to the
     * toast. BANNER_POSITION values are not jump types either.
     */
    fun jump(activity: Activity, jumpType: String?) {
        LogUtil.d("AnnouncementJumpManage", "jumpType: $jumpType")
        if (jumpType == TYPE_POPULARITY) {
            //跳转到首页心动值
            if (activity is MainActivity) {
                // Already on MainActivity, switch tabs in place instead of starting another
                // MainActivity.
                activity.switchToHomePopularityTab()
            } else {
                val it = Intent(activity, MainActivity::class.java)
                // Outside MainActivity, the tab choice travels as a boolean extra on a new
                // MainActivity intent.
                it.putExtra("extra_go_to_home_popularity", true)
                activity.startActivity(it)
            }
            return
        }

        if (jumpType == TYPE_MESSAGE) {
            //跳转到消息页
            val it = Intent(activity, ChatRecordActivity::class.java)
            activity.startActivity(it)
            return
        }

        if (jumpType == TYPE_SEARCH) {
            // 跳转搜索页
            val it = Intent(activity, SearchActivity::class.java)
            // Tags this search screen's source as announcement.
            it.putExtra("source", "announcement")
            activity.startActivity(it)
            return
        }
        if (jumpType == TYPE_MEMBER_RECHARGE) {
            // 跳转会员充值
            val it = Intent(activity, VipNewActivity::class.java)
            activity.startActivity(it)
            return
        }

        if (jumpType == TYPE_INVITE) {
            // 跳转邀请
            val it = Intent(activity, InviteActivity::class.java)
            activity.startActivity(it)
            return
        }

        // CLASSROOM opens VideoActivity.
        if (jumpType == TYPE_CLASSROOM) {
            // 跳转教室
            val it = Intent(activity, VideoActivity::class.java)
            activity.startActivity(it)
            return
        }

        if (jumpType == TYPE_HEART_TASK) {
            // 跳转心动任务
            val it = Intent(activity, TaskActivity::class.java)
            activity.startActivity(it)
            return
        }
        if (jumpType == TYPE_COIN_RECHARGE) {
            // 跳转心动币
            val it = Intent(activity, CurrencyActivity::class.java)
            activity.startActivity(it)
            return
        }

        if (jumpType == TYPE_WHEEL) {
            val it = Intent(activity, LuckyWheelActivity::class.java)
            activity.startActivity(it)
            return
        }

        if (jumpType == TYPE_ADVENTURE) {
            val it = Intent(activity, AdventureActivity::class.java)
            activity.startActivity(it)
            return
        }

        // SEED_PLAN opens PostUpdateActivity.
        if (jumpType == TYPE_SEED_PLAN) {
            // 发布动态
            val it = Intent(activity, PostUpdateActivity::class.java)
            activity.startActivity(it)
            return
        }

        if (jumpType == TYPE_HAREM) {
            // Same pattern as POPULARITY, with the extra_go_to_harem flag.
            if (activity is MainActivity) {
                activity.switchToHaremFragment()
            } else {
                val it = Intent(activity, MainActivity::class.java)
                it.putExtra("extra_go_to_harem", true)
                activity.startActivity(it)
            }
            return
        }

        // PERSONA_SELECT ends in the same toast as an unknown type.
        if (jumpType in pendingTypes) {
            ToastUtil.showMessage(JUMP_PENDING_TIP)
            return
        }

        ToastUtil.showMessage(JUMP_PENDING_TIP)
    }
}
