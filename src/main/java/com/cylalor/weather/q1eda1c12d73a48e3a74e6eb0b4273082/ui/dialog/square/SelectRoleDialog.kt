/*
 * Collects the roles for a multi-person scene. Tapping a locked role only asks the listener for an
 * ad; lookAds then unlocks the role and selects it. Picks are capped at needCount, and the sure
 * button returns a copy of scene whose chats hold them in pick order. setTipListener must be
 * called before show(), since onCreate hands over the ad view.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.square

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.MultiSceneData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.DialogSelectRoleBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ItemSelectRoleBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.BindingAdapter

/**
 * 多人场景选角色：mode 0 为双人场景（选 1 个角色），mode 1 为三人场景（选 2 个）。
 * 角色先看广告解锁（[TipListener.lookAds]，解锁后调用 [lookAds]），选够人数后“进入场景”回调 [TipListener.sure]（选中的角色在场景的 chats 里）；
 * 没有角色时用 onRefresh 让调用方重新拉取，结果经 [onRoleListUpdated] 传回。
 */
class SelectRoleDialog(
    private val activity: Activity,
    private val scene: MultiSceneData,
    roles: List<AIDetailsData>,
    mode: Int,
    private val onRefresh: () -> Unit
) : Dialog(activity, R.style.FullScreenDialog) {

    interface TipListener {
        fun sure(dataBean: MultiSceneData)
        fun role(dataBean: AIDetailsData?, position: Int)
        fun lookAds(dataBean: AIDetailsData?, position: Int)
        fun close()
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }

    private lateinit var binding: DialogSelectRoleBinding
    private var tipListener: TipListener? = null
    /**
     * Mode 1 needs two roles; any other mode, not only 0, needs one.
     */
    private val needCount = if (mode == 1) 2 else 1
    /**
     * Ids unlocked in this dialog. They are kept by id, so they survive onRoleListUpdated
     * replacing the list.
     */
    private val unlockedIds = mutableSetOf<Int>()
    /**
     * Insertion-ordered, so keys.first() is the oldest pick and the chats order matches the pick
     * order.
     */
    private val selected = linkedMapOf<Int, AIDetailsData>()

    private val roleAdapter = object : BindingAdapter<AIDetailsData, ItemSelectRoleBinding>(ItemSelectRoleBinding::inflate) {
        override fun bind(binding: ItemSelectRoleBinding, item: AIDetailsData, position: Int) {
            binding.tvRoleName.text = item.aiName.orEmpty()
            // in on a map checks its keys, so a selected role shows 已选择 even though it is also
            // unlocked.
            binding.tvRoleAction.text = when (item.id) {
                in selected -> "已选择"
                in unlockedIds -> "选择"
                else -> "看广告解锁"
            }
            binding.root.setOnClickListener { onRoleClick(item, position) }
        }
    }

    init {
        roleAdapter.setData(roles)
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogSelectRoleBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tvSceneName.text = scene.sceneName.orEmpty()
        binding.tvNeed.text = "请选择${needCount}个角色入场"
        binding.rvRoles.layoutManager = LinearLayoutManager(activity)
        binding.rvRoles.adapter = roleAdapter
        binding.btnSure.setOnClickListener {
            // selected never exceeds needCount, so passing this check means exactly needCount
            // picks.
            if (selected.size < needCount) {
                ToastUtil.showMessage("请选择${needCount}个角色")
                return@setOnClickListener
            }
            dismiss()
            val picked = selected.values.map { MultiSceneData.Chat(it.id, it.aiName) }
            tipListener?.sure(scene.copy(chats = picked))
        }
        binding.btnClose.setOnClickListener {
            dismiss()
            tipListener?.close()
        }
        // Runs at creation, so a listener set after show() misses the ad view.
        tipListener?.showNativeAdView(binding.nativeAdView)
        // An empty list at creation asks the caller to fetch again; the results come back through
        // onRoleListUpdated.
        if (roleAdapter.itemCount == 0) onRefresh()
    }

    private fun onRoleClick(role: AIDetailsData, position: Int) {
        if (role.id !in unlockedIds) {
            tipListener?.lookAds(role, position)
            return
        }
        // A non-null result from remove means the role was already picked, so the tap deselects
        // it. Otherwise the role is added, and the oldest pick is evicted when the list is full:
        // with needCount 2 and picks A, B, tapping C leaves B, C.
        if (selected.remove(role.id) == null) {
            if (selected.size >= needCount) selected.remove(selected.keys.first())
            selected[role.id] = role
        }
        // Every row is rebound, because the evicted row's label changes too.
        roleAdapter.notifyItemRangeChanged(0, roleAdapter.itemCount)
        tipListener?.role(role, position)
    }

    /**
     * 广告看完（会员直接）后解锁该角色并选中
     */
    fun lookAds(dataBean: AIDetailsData?, position: Int) {
        // After unlocking, runs the normal click path, which selects a role not already picked. A
        // null role does nothing.
        val role = dataBean ?: return
        unlockedIds.add(role.id)
        onRoleClick(role, position)
    }

    fun onRoleListUpdated(list: List<AIDetailsData>) {
        roleAdapter.setData(list)
    }
}
