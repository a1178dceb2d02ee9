package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.extensions.dpToPx
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.FontManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.SpUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.GiftConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityMainChatBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.chat.InspirationSuggestionAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.chat.MainChatAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.chat.ChatViewModel

class MainChatActivity : BaseActivity<ActivityMainChatBinding, ChatViewModel>() {

    companion object

    private var guideHoleRect: RectF? = null



    private var mainChatAdapter: MainChatAdapter? = null
    private var inspirationAdapter: InspirationSuggestionAdapter? = null
    private var giftConfigList: GiftConfigData? = null
    private var aiAdConfigId: String = ""


    override fun initData() {
        super.initData()
        // A missing extra becomes an empty string and is still passed to both config requests.
        aiAdConfigId = intent.getStringExtra("aiAdConfigId") ?: ""

        // 初始化 RecyclerView
        mainChatAdapter = MainChatAdapter(this, 1)

        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = mainChatAdapter

        // 注册 RecyclerView 高度变化监听器，确保在键盘弹出时滚动到最后一条
        // 监听 RecyclerView 本身的高度变化，而不是 root 的
        binding.recyclerView.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val bottomChanged = bottom < oldBottom
            // Only a shrinking bottom edge, as when the keyboard opens, scrolls to the last
            // message. Growth leaves the scroll position alone.
            if (bottomChanged) {
                // 当高度变小（键盘弹出），滚动到底部
                // 使用 post 确保在布局完成后执行滚动
                binding.recyclerView.post {
                    val itemCount = mainChatAdapter?.itemCount ?: 0
                    // The count is read when the posted block runs, and an empty list is skipped
                    // so position -1 is never requested.
                    if (itemCount > 0) {
                        binding.recyclerView.scrollToPosition(itemCount - 1)
                    }
                }
            }
        }

        // 存储原始的 margin 值
        val originalGuideMargin = (binding.bottomInputLayout.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
        // These base margins are read once, before any insets arrive, so each insets pass sets
        // margin = base + inset instead of adding to the previous result.
        val originalToolMarginTop = (binding.topLayout.layoutParams as ViewGroup.MarginLayoutParams).topMargin

        // Every insets change, such as the keyboard opening or closing, also closes the bottom
        // menu and the inspiration panel and resets their icons.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, windowInsets ->
            binding.bottomMenu.visibility=View.GONE
            binding.inspiration.setImageResource(R.drawable.ic_more_send)
            binding.inspirationLayout.visibility=View.GONE
            // 更新右下角图片
            updateMoreMenuIcon()
            // 获取输入法（键盘）的Insets
            val imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
            // 获取系统栏的Insets（导航栏）
            val systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

            // 计算需要额外增加的底部间距：
            // 如果键盘高度大于导航栏高度，取两者之差；
            // 否则为 0。
            val bottomPadding = if (imeInsets.bottom > systemBarsInsets.bottom) {
                // The root already gets the navigation bar height as bottom padding, so only the
                // part of the keyboard above it is added. For example, a 900 px keyboard over a
                // 126 px bar adds 774 px.
                imeInsets.bottom - systemBarsInsets.bottom
            } else {
                0
            }

            // 更新 bottomInputLayout 的 margin，保持原始 margin 值并增加底部间距
            val layoutParams = binding.bottomInputLayout.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.bottomMargin = originalGuideMargin + bottomPadding
            binding.bottomInputLayout.layoutParams = layoutParams

            // 仅设置根视图的左、右、下内边距
            view.setPadding(
                systemBarsInsets.left,
                0, // 顶部由 topLayout 的 margin 处理
                systemBarsInsets.right,
                systemBarsInsets.bottom // 底部留出导航栏的空间
            )

            // 更新 topLayout 的 margin，保持原始 margin 值并增加顶部间距
            val toolLayoutParams = binding.topLayout.layoutParams as ViewGroup.MarginLayoutParams
            toolLayoutParams.topMargin = originalToolMarginTop + systemBarsInsets.top
            binding.topLayout.layoutParams = toolLayoutParams
            // 返回原始的insets，以便它们可以继续向子视图分发
            windowInsets
        }
        // 加载广告配置
        viewModel.getAiAdConfig(aiAdConfigId)
        // 获取未完成任务数量
        viewModel.getUndoneCount(aiAdConfigId)
        // 获取自定义角色列表
        requestCustomRoleListIfNeeded()
        // 初始化灵感推荐适配器
        inspirationAdapter = InspirationSuggestionAdapter { suggestion ->
            // 点击灵感推荐后直接发送消息
            sendMessageDirectly(suggestion)
            // 隐藏灵感推荐布局
            binding.inspirationLayout.visibility = View.GONE
            binding.inspiration.setImageResource(R.drawable.ic_more_send)
        }
        binding.inspirationRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.inspirationRecyclerView.adapter = inspirationAdapter


        FontManager.applyFont(binding.hotNum)
        FontManager.applyFont(binding.messageInput)

        viewModel.giftConfigList()
        
        // 首次进入时显示切换模型引导
        showChatModelDialogOnFirstEnter()
    }


    /**
     * VIP and normal users have separate date keys, so a change of VIP status can show the guide
     * again on the same day.
     */
    private fun showChatModelDialogOnFirstEnter() {
        val isVip = App.isVIP()
        // 根据VIP状态使用不同的key
        val dateKey = if (isVip) "chat_model_guide_shown_date_vip" else "chat_model_guide_shown_date_normal"
        
        // 检查是否已经显示过今天的引导
        if (isGuideShownToday(dateKey)) return
        
        // 延迟显示，确保布局已完成
        binding.root.post {
            // The posted block runs later, when the activity may already be closing.
            if (!isFinishing && !isDestroyed) {
                // The date is checked again here because the shown flag is written only after the
                // guide actually appears.
                showChangeModelGuideIfNeeded(dateKey)
            }
        }
    }

    private fun showChatModelGuideDialogOnce() {
        // 检查是否已经显示过弹窗
        val dialogKey = "chat_model_dialog_shown_date"
        // The date is saved before the dialog opens, so it counts as shown for today even if it is
        // dismissed at once.
        if (isGuideShownToday(dialogKey)) return
        
        // 记录已显示弹窗
        SpUtil.putString(this, dialogKey, todayDate())
        
        showChatModelGuideDialog()
    }



    /**
     * 展示“切换模型”功能引导（底部左)
     * 每天最多展示一次
     */
    private fun showChangeModelGuideIfNeeded(dateKey: String) {
        // 检查是否已经显示过今天的引导
        if (isGuideShownToday(dateKey)) return

        // INVISIBLE rather than GONE keeps the layer in layout, so it gets a real height and the
        // listener below can fire.
        binding.guideLayout.visibility = View.INVISIBLE
        binding.guideLayout.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val target = binding.changeModel2
                    // This runs only once both views have a nonzero height. The listener is
                    // removed before the finishing check, so it never fires again, even when
                    // nothing is shown.
                    if (binding.guideLayout.height > 0 && target.height > 0) {
                        binding.guideLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        // Activity已销毁时不显示
                        if (isFinishing || isDestroyed) return

                        // 1) 计算目标视图在 guideLayout 中的位置
                        val targetLoc = IntArray(2)
                        target.getLocationInWindow(targetLoc)
                        val rootLoc = IntArray(2)
                        binding.guideLayout.getLocationInWindow(rootLoc)

// Step 1: Calculate the center of the target view in guideLayout coordinates
                        val targetLeft = (targetLoc[0] - rootLoc[0]).toFloat()
                        val targetTop = (targetLoc[1] - rootLoc[1]).toFloat()

                        val holeCenterX = targetLeft + target.width / 2f
                        val holeCenterY = targetTop + target.height / 2f
// Step 2: Calculate the hole bounds in Guide coordinates
                        val holeRadius = (Math.max(target.width, target.height) / 2f) + dpToPx(8)
                        val holeLeft = holeCenterX - holeRadius
                        val holeTop = holeCenterY - holeRadius
                        val holeRight = holeCenterX + holeRadius
                        val holeBottom = holeCenterY + holeRadius
                        val holeRectF = RectF(holeLeft, holeTop, holeRight, holeBottom)

                        // Step 3: Set Hole in Mask
                        binding.guideMask.setHole(holeRectF)
                        guideHoleRect = holeRectF

                        // Step 4: Position TextView (bottom-left-ish)
                        // 将文字放在镂空区域上方
                        val tv = binding.guideText
                        tv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

                        val lp = tv.layoutParams as FrameLayout.LayoutParams
                        // With bottom-start gravity, leftMargin counts from the left edge and
                        // bottomMargin counts up from the bottom.
                        lp.gravity =Gravity.BOTTOM or Gravity.START
                            
                            // 水平偏左
                            lp.leftMargin = (holeCenterX - dpToPx(20)).toInt()//往左边靠一点
                            
                            // 垂直位置：底部

                        val tvMarginTop=dpToPx(8) // 文字与镂空区域之间的间隙
                        // This is the distance from the top of the hole to the bottom of
                        // guideLayout. With a height of 2000 and holeTop of 1800, the text's
                        // bottom sits 200 px + 8 dp above the layout's bottom, just over the hole.
                        val tvBottomMargin=binding.guideLayout.height - holeTop // 镂空区域顶部到底部的距离

                        lp.bottomMargin = tvBottomMargin.toInt() + tvMarginTop
                        tv.layoutParams = lp

                        // 3) 显示引导层
                        binding.guideLayout.visibility = View.VISIBLE

                        // 4) 记录已展示
                        SpUtil.putString(this@MainChatActivity, dateKey, todayDate())
                    }
                }
            }
        )
    }
}
