/*
 * Shows the user's avatar frames in a two-column grid and lets them equip, unequip, buy or unlock
 * the selected frame from a bottom bar. The list is fetched on every resume. It is fetched again
 * after each equip or purchase result, so the adapter and bottom bar follow server state. The
 * bottom bar's labels and the button's action both branch on the using, usable, type and price
 * fields.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.backpack.AvatarFrameData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.cosmetic.CosmeticEquipData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.cosmetic.CosmeticPurchaseData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityBackpackBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.backpack.AvatarFrameAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.backpack.BackpackViewModel
import java.util.UUID

class BackpackActivity : BaseActivity<ActivityBackpackBinding, BackpackViewModel>() {
    override fun getViewBinding(): ActivityBackpackBinding {
        return ActivityBackpackBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<BackpackViewModel> {
        return BackpackViewModel::class.java
    }

    /**
     * Created in initData; until then every safe call on it does nothing.
     */
    private var avatarFrameAdapter: AvatarFrameAdapter? = null

    override fun initObserver() {
        super.initObserver()
        viewModel.avatarFrameListResult.observe(this) { list ->
            avatarFrameAdapter?.setData(list)
            // Redraws the bottom bar from the adapter's current selection after new data, so a
            // just-bought frame's labels change to the owned state.
            avatarFrameAdapter?.selectedItem?.let { updateBottomBar(it) }
        }
        viewModel.equipResult.observe(this) { data: CosmeticEquipData ->
            ToastUtil.showMessage(if (data.equipped) "装扮成功" else "已取消装扮")
            // Reloads the list so the changed using flags reach the grid and bottom bar.
            viewModel.getAvatarFrameList()
        }
        viewModel.purchaseResult.observe(this) { data: CosmeticPurchaseData ->
            ToastUtil.showMessage(if (data.replayed) "该装扮已购买" else "购买成功")
            // The replayed flag picks the already-bought message instead of the success one; both
            // paths reload the list.
            viewModel.getAvatarFrameList()
        }
    }

    override fun initData() {
        super.initData()
        avatarFrameAdapter = AvatarFrameAdapter()
        binding.recyclerView.layoutManager = GridLayoutManager(this, 2)
        binding.recyclerView.adapter = avatarFrameAdapter
    }

    override fun initClick() {
        super.initClick()
        binding.ivBack.setOnClickListener { finish() }
        // Depends on the adapter created in initData; if it were still null, this listener would
        // never be attached.
        avatarFrameAdapter?.setOnItemClick { item, _ ->
            updateBottomBar(item)
        }
        binding.btnEquip.setOnClickListener {
            val selected = avatarFrameAdapter?.selectedItem
            if (selected == null) {
                ToastUtil.showMessage("请选择头像框")
                return@setOnClickListener
            }
            when {
                selected.using -> viewModel.unequipAvatarFrame()
                selected.usable -> viewModel.equipAvatarFrame(selected.id)
                selected.type == 4 || selected.type == 1 -> {
                    startActivity(Intent(this, VipNewActivity::class.java))
                }
                selected.type == 0 && selected.price > 0 -> {
                    // A new random UUID is made on each tap and sent with the purchase request.
                    viewModel.purchaseAvatarFrame(selected.id, UUID.randomUUID().toString())
                }
                else -> ToastUtil.showMessage("该装扮暂不可获取")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing here also covers returning from the membership screen.
        viewModel.getAvatarFrameList()
    }

    private fun updateBottomBar(item: AvatarFrameData) {
        binding.tvDetailName.text = item.name
        val usable = item.usable
        // True only for unowned type 0 frames with a positive price, e.g. price 30 shows the coin
        // icon and a buy label.
        val hasPrice = !usable && item.type == 0 && item.price > 0
        // Ownership wins over type; a type 3 frame shows its tag, or a default label when the tag
        // is null.
        binding.tvDetailPrice.text = when {
            usable -> "已拥有"
            item.type == 1 -> "会员免费"
            item.type == 2 -> "免费"
            item.type == 4 -> "开通会员免费使用"
            item.type == 3 -> item.tag ?: "限定"
            item.price > 0 -> "${item.price}心动币"
            else -> "免费"
        }
        binding.ivDetailCoin.visibility = if (hasPrice) View.VISIBLE else View.GONE
        binding.tvEquip.text = when {
            item.using -> "取消装扮"
            usable -> "装扮"
            item.type == 4 || item.type == 1 -> "开通会员"
            hasPrice -> "购买"
            else -> "获取"
        }
    }
}
