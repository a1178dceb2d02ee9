package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model

/**
 * 行为埋点触发点：value 为上报编码，desc 为说明
 */
enum class BehaviorTrigger(val value: String, val desc: String) {
    AI_APP_START("ai_app_start", "启动APP"),
    AI_ADS_DIALOG_SHOW("ai_ads_dialog_show", "弹出前置广告"),
    AI_CLICK_FLOAT_BTN("ai_click_float_btn", "点击前置广告悬浮按钮"),
    AI_FORCE_AD_COMPLETE("ai_force_ad_complete", "前置广告完成进入付费引导"),
    AI_FORCE_ENTER_HOME("ai_force_enter_home", "付费引导图进入首页"),
    AI_SQUARE_EVENT("ai_square_event", "广场事件"),
    PAGE_EVENT_MORE_TAG_SELECT("page_event_more_tag_select", "兴趣标签选择"),
    AI_INTO_MAINCHAT("ai_into_mainchat", "进入单人聊天页"),
    AI_MAIN_CHAT_CLICK_EVENT("ai_main_chat_click_event", "单人聊天页点击"),
    AI_MESSAGE_SEND_SUCCESS("ai_message_send_success", "消息发送成功"),
    AI_MESSAGE_SEND_FAIL("ai_message_send_fail", "消息发送失败"),
    AI_WORD_INTERCEPTION("ai_word_interception", "敏感词拦截"),
    AI_RENEW_ADS_DIALOG_SHOW("ai_renew_ads_dialog_show", "续费解锁弹窗展示"),
    AI_RENEW_ADS_DIALOG_CLICK("ai_renew_ads_dialog_click", "续费解锁弹窗点击"),
    AI_RENEW_ADS_DIALOG_CLOSE("ai_renew_ads_dialog_close", "续费解锁弹窗关闭"),
    AI_RENEW_ADS_DIALOG_COMPLETE("ai_renew_ads_dialog_complete", "续费解锁视频完成"),
    AI_RENEW_ADS_DIALOG_FAIL("ai_renew_ads_dialog_fail", "续费解锁失败"),
    AI_RENEW_ADS_DIALOG_UNLOCK("ai_renew_ads_dialog_unlock", "续费解锁成功"),
    AI_GIFT_SHOW("ai_gift_show", "礼物"),
    AI_PUNISHMENT_GAME_EVENT("ai_punishment_game_event", "惩罚游戏"),
    AI_LOVE_RECORD_EVENT("ai_love_record_event", "恋爱记录"),
    AI_MODEL_CHANGE_EVENT("ai_model_change_event", "更换模式"),
    AI_CHAT_INTIMACY_LOOK_ADS_CLICK("ai_chat_intimacy_look_ads_click", "亲密度说明看视频点击"),
    AI_CHAT_INTIMACY_VIP_CLICK("ai_chat_intimacy_vip_click", "亲密度说明开通会员点击"),
    AI_CHAT_GUIDE_MSG_SEND("ai_chat_guide_msg_send", "聊天引导消息发送"),
    AI_CHAT_GUIDE_THRESHOLD("ai_chat_guide_threshold", "聊天引导达到阈值"),
    AI_CHAT_GUIDE_DIALOG_SHOW("ai_chat_guide_dialog_show", "聊天引导弹窗展示"),
    AI_CHAT_GUIDE_VIP_CLICK("ai_chat_guide_vip_click", "聊天引导开通会员点击"),
    AI_CHAT_GUIDE_PAY_SUCCESS("ai_chat_guide_pay_success", "聊天引导支付成功")
}
