package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat

import android.content.Context
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.GiftData

/**
 * 惩罚游戏：按角色性别给出的惩罚项，点选与解锁同礼物列表
 */
class ChatInteractionDialog(context: Context, val gender: Int, aiId: String, punish: List<GiftData>?) :
    ChatGiftDialog(context, aiId, punish)
