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
    PAGE_EVENT_INVITE_COPY_CODE("page_event_invite_copy_code", "复制邀请码"),
    PAGE_EVENT_INVITE_CLAIM_REWARD("page_event_invite_claim_reward", "领取邀请奖励"),
    PAGE_EVENT_INVITE_ENTER_SHARE_DETAIL("page_event_invite_enter_share_detail", "进入分享面板"),
    PAGE_EVENT_SEARCH_PAGE_VIEW("page_event_search_page_view", "进入搜索页")
}
