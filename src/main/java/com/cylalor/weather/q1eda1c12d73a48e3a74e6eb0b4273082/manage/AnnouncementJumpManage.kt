/*
 * Sends the user from an announcement or guide to the screen named by a jumpType string. jump
 * compares the string against a fixed set of type constants in order, and the first match wins.
 * Most matches start a new activity. POPULARITY and HAREM switch tabs inside MainActivity when the
 * caller already is one; otherwise they start MainActivity with a boolean extra. An unmatched or
 * reserved type only shows a "not yet open" toast. The banner position strings are public
 * constants for other callers and play no part in jump.
 */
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

    /**
     * Matching is exact and case-sensitive. For example, "search" does not equal "SEARCH" and ends
     * in the toast branch.
     */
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
    /**
     * These lowercase position names differ from the uppercase jump types, so passing one of them
     * to jump falls through to the toast.
     */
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
     * A null jumpType is not equal to any constant and reaches the final toast without throwing.
     */
    fun jump(activity: Activity, jumpType: String?) {
        LogUtil.d("AnnouncementJumpManage", "jumpType: $jumpType")
        // A caller that is already in MainActivity switches tab in place. Any other caller
        // launches MainActivity, which is expected to read the extra and open the popularity tab
        // itself.
        if (jumpType == TYPE_POPULARITY) {
            //跳转到首页心动值
            if (activity is MainActivity) {
                activity.switchToHomePopularityTab()
            } else {
                val intent = Intent(activity, MainActivity::class.java)
                intent.putExtra("extra_go_to_home_popularity", true)
                activity.startActivity(intent)
            }
            return
        }

        if (jumpType == TYPE_MESSAGE) {
            //跳转到消息页
            activity.startActivity(Intent(activity, ChatRecordActivity::class.java))
            return
        }

        if (jumpType == TYPE_SEARCH) {
            // 跳转搜索页
            val intent = Intent(activity, SearchActivity::class.java)
            // Tags the search page with the "announcement" source so it can tell where the launch
            // came from.
            intent.putExtra("source", "announcement")
            activity.startActivity(intent)
            return
        }
        if (jumpType == TYPE_MEMBER_RECHARGE) {
            // 跳转会员充值
            activity.startActivity(Intent(activity, VipNewActivity::class.java))
            return
        }

        if (jumpType == TYPE_INVITE) {
            // 跳转邀请
            activity.startActivity(Intent(activity, InviteActivity::class.java))
            return
        }

        if (jumpType == TYPE_CLASSROOM) {
            // 跳转教室
            activity.startActivity(Intent(activity, VideoActivity::class.java))
            return
        }

        if (jumpType == TYPE_HEART_TASK) {
            // 跳转心动任务
            activity.startActivity(Intent(activity, TaskActivity::class.java))
            return
        }
        if (jumpType == TYPE_COIN_RECHARGE) {
            // 跳转心动币
            activity.startActivity(Intent(activity, CurrencyActivity::class.java))
            return
        }

        if (jumpType == TYPE_WHEEL) {
            activity.startActivity(Intent(activity, LuckyWheelActivity::class.java))
            return
        }

        if (jumpType == TYPE_ADVENTURE) {
            activity.startActivity(Intent(activity, AdventureActivity::class.java))
            return
        }

        // SEED_PLAN opens PostUpdateActivity.
        if (jumpType == TYPE_SEED_PLAN) {
            // 发布动态
            activity.startActivity(Intent(activity, PostUpdateActivity::class.java))
            return
        }

        // HAREM follows the same in-place-or-relaunch pattern as POPULARITY, with its own extra
        // key.
        if (jumpType == TYPE_HAREM) {
            if (activity is MainActivity) {
                activity.switchToHaremFragment()
            } else {
                val intent = Intent(activity, MainActivity::class.java)
                intent.putExtra("extra_go_to_harem", true)
                activity.startActivity(intent)
            }
            return
        }

        // For now this branch and the fallback below show the same message. The separate check
        // keeps reserved types apart from unknown ones.
        if (jumpType in pendingTypes) {
            ToastUtil.showMessage(JUMP_PENDING_TIP)
            return
        }

        ToastUtil.showMessage(JUMP_PENDING_TIP)
    }
}
