/*
 * Lets the user pick a chat bubble style for one role from a two-column grid, preview it, and then
 * buy or apply it. Selecting an item in the adapter calls renderBubbleSelection, which fills the
 * two preview images and the price label. The dress button then opens the scope dialog, the coin
 * purchase dialog or the membership prompt, depending on the selected item's flags. The view
 * model's three results feed back into the screen: a list result re-renders the selection, a
 * purchase reloads the list and opens the scope dialog, and an equip clears pendingEquipCode and
 * reloads. The dress button must set pendingEquipCode before either dialog opens, because the
 * dialogs' confirm callbacks read that field rather than the item.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.NativeAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.FontManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.ChatBubbleItemData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityChatBubbleSettingBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.VipNewActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.ChatBubbleAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.TipDialog3
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.BubbleBuyDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.BubbleScopeDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.chat.ChatBubbleSettingViewModel

class ChatBubbleSettingActivity : BaseActivity<ActivityChatBubbleSettingBinding, ChatBubbleSettingViewModel>() {

    private lateinit var bubbleAdapter: ChatBubbleAdapter
    /**
     * Role id sent with every list, purchase and equip request; it stays 0 when the intent gives
     * none.
     */
    private var roleId: Long = 0
    /**
     * Code of the bubble waiting to be bought or equipped. The dress button sets it, the dialog
     * confirm callbacks read it, and only a successful equip clears it. A purchase keeps it, so
     * the scope dialog shown after buying equips the bubble that was just bought.
     */
    private var pendingEquipCode: String? = null

    override fun getViewBinding() = ActivityChatBubbleSettingBinding.inflate(layoutInflater)

    override fun getViewModelClass() = ChatBubbleSettingViewModel::class.java

    override fun initData() {
        super.initData()
        FontManager.applyFont(binding.tvHeaderTitle, 2)
        FontManager.applyFont(binding.tvBottomName, 2)
        FontManager.applyFont(binding.btnDress, 1)

        val idStr = intent.getStringExtra("aiAdConfigId")
        // The id arrives as a string extra; "42" gives 42, while a missing or non-numeric value
        // such as "abc" gives 0.
        roleId = idStr?.toLongOrNull() ?: 0

        bubbleAdapter = ChatBubbleAdapter()
        bubbleAdapter.setOnItemClick { data, _ ->
            renderBubbleSelection(data)
        }
        bubbleAdapter.setOnLockedItemClick {
            showMemberGuideDialog()
        }

        binding.rvBubble.layoutManager = GridLayoutManager(this, 2)
        binding.rvBubble.isNestedScrollingEnabled = false
        binding.rvBubble.adapter = bubbleAdapter

        // After each list load, the adapter's selected item, if any, is rendered again so the
        // preview and price match the refreshed owned and equipped flags; with no selection, the
        // preview keeps its old content.
        viewModel.chatBubbleListResult.observe(this) { list ->
            bubbleAdapter.setData(list)
            bubbleAdapter.getSelectedItem()?.let { renderBubbleSelection(it) }
        }

        // A purchase reloads the list and opens the scope dialog at once, still using the code
        // saved by the dress button.
        viewModel.purchaseResult.observe(this) {
            ToastUtil.showMessage("购买成功")
            viewModel.chatBubbleList(roleId)
            showScopeDialog()
        }

        viewModel.equipResult.observe(this) {
            ToastUtil.showMessage("装扮成功")
            pendingEquipCode = null
            viewModel.chatBubbleList(roleId)
        }

        // Initial list load for roleId, started after all three observers are attached.
        viewModel.chatBubbleList(roleId)
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
        binding.llGoVip.setOnClickListener {
            startActivity(Intent(this, VipNewActivity::class.java))
        }

        binding.btnDress.setOnClickListener {
            // Does nothing when no item is selected or when its code is null or blank.
            val item = bubbleAdapter.getSelectedItem() ?: return@setOnClickListener
            val code = item.cosmeticCode
            if (code.isNullOrBlank()) return@setOnClickListener

            // 已应用 / 已拥有 / 可用 → 直接弹出作用范围
            if (item.equipped || item.usable || item.owned) {
                pendingEquipCode = code
                showScopeDialog()
                return@setOnClickListener
            }

            // 不可用：按计费类型分流
            when (item.priceType) {
                "COIN" -> {
                    pendingEquipCode = code
                    showBuyDialog(item)
                }
                else -> showMemberGuideDialog() // 未解锁 → 引导开通会员
            }
        }
    }

    /**
     * Each preview side loads its URL, or is cleared when the URL is null or empty, and its
     * caption is shown only when the URL is non-empty.
     */
    private fun renderBubbleSelection(item: ChatBubbleItemData) {
        val aiUrl = item.aiPreview
        val userUrl = item.userPreview
        if (!aiUrl.isNullOrEmpty()) {
            GlideUtil.loadImage(this, aiUrl, binding.ivPreviewAi)
        } else {
            binding.ivPreviewAi.setImageDrawable(null)
        }
        binding.tvPreviewAiText.visibility = if (!aiUrl.isNullOrEmpty()) View.VISIBLE else View.GONE
        if (!userUrl.isNullOrEmpty()) {
            GlideUtil.loadImage(this, userUrl, binding.ivPreviewUser)
        } else {
            binding.ivPreviewUser.setImageDrawable(null)
        }
        binding.tvPreviewUserText.visibility = if (!userUrl.isNullOrEmpty()) View.VISIBLE else View.GONE
        binding.tvBottomName.text = item.name ?: ""

        // 底部价格文案分支
        when {
            // Branches are tested in order and the first match wins, so an item in use shows
            // "使用中√" even if it is owned. Owned comes before the free flags, and usable plus
            // memberAccessible comes before plain usable. Example: owned=false, usable=false,
            // priceType "COIN", priceCoin 30 shows "30心动币" with the coin icon.
            bubbleAdapter.isUsing(item) -> {
                binding.bottomPriceRow.visibility = View.VISIBLE
                binding.ivBottomCoin.visibility = View.GONE
                binding.tvBottomPrice.text = "使用中√"
            }
            item.owned -> {
                binding.bottomPriceRow.visibility = View.VISIBLE
                binding.ivBottomCoin.visibility = View.GONE
                binding.tvBottomPrice.text = "已拥有"
            }
            item.usable && item.memberAccessible -> {
                binding.bottomPriceRow.visibility = View.VISIBLE
                binding.ivBottomCoin.visibility = View.GONE
                binding.tvBottomPrice.text = "会员免费"
            }
            item.usable -> {
                binding.bottomPriceRow.visibility = View.VISIBLE
                binding.ivBottomCoin.visibility = View.GONE
                binding.tvBottomPrice.text = "免费"
            }
            item.priceType == "COIN" -> {
                binding.bottomPriceRow.visibility = View.VISIBLE
                binding.ivBottomCoin.visibility = View.VISIBLE
                binding.tvBottomPrice.text = "${item.priceCoin}心动币"
            }
            else -> { // 未解锁 → 会员免费
                binding.bottomPriceRow.visibility = View.VISIBLE
                binding.ivBottomCoin.visibility = View.GONE
                binding.tvBottomPrice.text = "会员免费"
            }
        }
    }

    /**
     * Shows the item name (empty when null) and priceCoin. Confirming buys pendingEquipCode, not
     * the item passed in, and sends nothing when no code is pending.
     */
    private fun showBuyDialog(item: ChatBubbleItemData) {
        BubbleBuyDialog(
            this,
            item.name ?: "",
            item.priceCoin
        ).apply {
            setOnConfirm {
                pendingEquipCode?.let { viewModel.purchase(it, roleId) }
            }
            // A native ad is placed only when the dialog supplies a layout, and VIP status is
            // passed along with it.
            setShowNativeAdView { layout ->
                layout?.let {
                    AdShowManager.showNativeAd(this@ChatBubbleSettingActivity, it, object : NativeAdStateDelegate(App.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value) {
                    }, App.isVIP())
                }
            }
        }.show()
    }

    /**
     * Confirming equips the pending code with the chosen scope type; if no code is pending,
     * confirming does nothing.
     */
    private fun showScopeDialog() {
        BubbleScopeDialog(this).apply {
            setOnConfirm { scopeType ->
                pendingEquipCode?.let { viewModel.equip(it, scopeType, roleId) }
            }
        }.show()
    }

    /**
     * Confirming closes the prompt before opening the VIP screen. The ad slot uses the same
     * trigger value as the buy dialog.
     */
    private fun showMemberGuideDialog() {
        val dialog = TipDialog3(this, "开通会员解锁全部气泡装饰", "开通会员")
        dialog.setTipListener(object : TipDialog3.TipListener {
            override fun confirm() {
                dialog.dismiss()
                startActivity(Intent(this@ChatBubbleSettingActivity, VipNewActivity::class.java))
            }

            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                nativeAdView?.let {
                    AdShowManager.showNativeAd(this@ChatBubbleSettingActivity, it, object : NativeAdStateDelegate(App.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value) {
                    }, App.isVIP())
                }
            }
        })
        dialog.show()
    }
}
