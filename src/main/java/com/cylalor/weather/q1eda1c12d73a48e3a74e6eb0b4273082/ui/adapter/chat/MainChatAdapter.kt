/*
 * Builds each chat row in code from the message's role. Each row is one vertical LinearLayout that
 * is emptied and refilled on every bind. User rows align to the end and all other rows to the
 * start. Two local helpers add text bubbles and colored action labels, and every tap goes to one
 * OnItemClickListener. Bubble backgrounds come from optional color strings, set separately for the
 * AI side and the user side through setChatBubbleStyle.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.chat

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.MessageListRequest

/**
 * 单人聊天消息列表。每行按 role 画：system 角色简介（可点专属称呼）、details 角色资料与玩法提示、
 * user 用户消息（转账、语音）、assistant 角色回复（收到的转账、图片、播放语音、生成图片）
 */
class MainChatAdapter(private val context: Context, private val type: Int) : RecyclerView.Adapter<MainChatAdapter.Holder>() {
    private var data: List<MessageListRequest> = emptyList()
    private var listener: OnItemClickListener? = null
    /**
     * These are color strings parsed on every bind. A null value, or one that fails to parse,
     * leaves the bubble without a background.
     */
    private var aiBubbleStyle: String? = null
    private var userBubbleStyle: String? = null

    class Holder(val row: LinearLayout) : RecyclerView.ViewHolder(row)

    fun setData(list: List<MessageListRequest>) {
        data = list
    }

    /**
     * Rebinds all rows, because any visible bubble may need the new color.
     */
    fun setChatBubbleStyle(ai: String?, user: String?) {
        aiBubbleStyle = ai
        userBubbleStyle = user
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(24, 12, 24, 12)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        val row = holder.row
        // Holders are reused, so the views from the message bound earlier must be removed first,
        // or they would stack up.
        row.removeAllViews()
        row.gravity = if (item.role == "user") Gravity.END else Gravity.START
        // The position is captured at bind time and passed as is when the row is tapped.
        row.setOnClickListener { listener?.onItemClick(it, position, item) }
        when (item.role) {
            "system" -> {
                row.addText(item.content)
                row.addAction("专属称呼") { listener?.onClickChangeName() }
            }
            "details" -> {
                row.addText(item.content)
                val tips = LinearLayout(context)
                // Adds one action label per PlayTipType constant, in declaration order. The labels
                // sit inside a horizontal scroller, so the twelve of them scroll sideways instead
                // of wrapping.
                PlayTipType.values().forEach { tip -> tips.addAction(tip.label) { listener?.onPlayTipClick(tip, item) } }
                row.addView(HorizontalScrollView(context).apply { addView(tips) })
            }
            "user" -> row.addText(
                when {
                    // A transfer (type 2) is checked before voice (messageType 2). A missing
                    // amount prints as 0.0, and trim removes the trailing space when there is no
                    // remark. For example, an amount of 5.0 with no remark gives "转账 ¥5.0".
                    item.type == 2 -> "转账 ¥${item.transferAmount ?: 0.0} ${item.transferRemark.orEmpty()}".trim()
                    item.messageType == 2 -> "[语音] ${item.content.orEmpty()}"
                    else -> item.content
                }, userBubbleStyle
            )
            else -> {
                // Every role other than system, details and user ends up here. For a received
                // transfer, only the transfer line is shown, and the early return skips the
                // content, image and voice actions.
                if (item.messageType == 3) {
                    row.addText("收到转账 ¥${item.transferAmount ?: 0.0} ${item.transferRemark.orEmpty()}".trim(), aiBubbleStyle)
                    return
                }
                if (!item.content.isNullOrEmpty()) row.addText(item.content, aiBubbleStyle)
                // With an image URL, a 300×300 pixel image is shown. Without one, a "生成图片" label
                // is shown instead. Both trigger the same onChatPictureClick callback.
                if (!item.imageUrl.isNullOrEmpty()) {
                    val image = ImageView(context)
                    row.addView(image, 300, 300)
                    GlideUtil.loadImage(context, item.imageUrl, image)
                    image.setOnClickListener { listener?.onChatPictureClick(position, item) }
                } else {
                    row.addAction("生成图片") { listener?.onChatPictureClick(position, item) }
                }
                // Every assistant row that is not a transfer gets the voice action, even when the
                // content is empty.
                row.addAction("播放语音") { listener?.onPlayVoiceClick(position, item) }
            }
        }
    }

    private fun LinearLayout.addText(content: String?, bubbleStyle: String? = null) {
        addView(TextView(context).apply {
            text = content
            // parseColor throws on a malformed string. runCatching swallows that, so a bad style
            // just leaves the bubble uncolored.
            bubbleStyle?.let { runCatching { setBackgroundColor(Color.parseColor(it)) } }
        })
    }

    private fun LinearLayout.addAction(label: String, onClick: (View) -> Unit) {
        addView(TextView(context).apply {
            text = label
            setTextColor(Color.parseColor("#FF4F8B"))
            setPadding(0, 8, 24, 8)
            setOnClickListener(onClick)
        })
    }

    /** 玩法提示（角色资料行下的快捷入口） */
    enum class PlayTipType(val label: String) {
        /**
         * The declaration order here is the order of the labels on screen.
         */
        HAREM("加入后宫"), INTIMATE_SCENE("亲密场景"), PHOTO("合照"), PUNISHMENT_GAME("惩罚游戏"),
        CHANGE_MODEL("切换对话模式"), OUTFIT_CHANGE("换装"), MOMENTS("朋友圈"), LOVE_RECORD("恋爱记录"),
        INTIMACY("看视频涨亲密"), PRIVATE_ALBUM("私密相册"), VIP("开通会员"), RANKING("排行榜")
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, dataBean: MessageListRequest?)
        fun onChatPictureClick(position: Int, dataBean: MessageListRequest?)
        /**
         * This is the only method with an empty default body, so implementers may skip the name
         * action.
         */
        fun onClickChangeName() {}
        fun onPlayTipClick(type: PlayTipType, dataBean: MessageListRequest?)
        fun onPlayVoiceClick(position: Int, dataBean: MessageListRequest?)
    }
}
