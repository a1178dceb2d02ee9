package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.adaction.IntersAdStateDelegate
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel

/**
 * 聊天页面 解锁聊天弹窗 关闭 插屏广告
 */
class ChatUnlockCloseDelegate(model: AdsViewModel, adPosition: String) :
    IntersAdStateDelegate(model, adPosition)
