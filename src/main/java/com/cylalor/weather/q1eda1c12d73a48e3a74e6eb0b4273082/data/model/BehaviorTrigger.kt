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
    AI_ADS_PROGRESS_UPDATE("ai_ads_progress_update", "前置进度更新"),
    AI_ADS_FAIL("ai_ads_fail", "解锁失败"),
    AI_HOME_EXPOSURE("ai_home_exposure", "首页图片曝光"),
    AI_All_SHOW("ai_all_show", "精选页展示"),
    AI_ALL_CARD_EVENT("ai_all_card_event", "精选页卡片点击"),
    AI_RANK_ADS_DIALOG_UNLOCK("ai_rank_ads_dialog_unlock", "解锁弹窗解锁成功"),
    AI_GIFT_POPUP_SHOW("ai_gift_popup_show", "新人礼包弹窗展示"),
    AI_GIFT_POPUP_CLOSE("ai_gift_popup_close", "新人礼包弹窗关闭"),
    AI_GIFT_BUY_CLICK("ai_gift_buy_click", "新人礼包购买点击"),
    AI_GIFT_PAY_INVOKE("ai_gift_pay_invoke", "新人礼包拉起支付"),
    AI_GIFT_PAY_RESULT("ai_gift_pay_result", "新人礼包支付结果"),
    AI_GIFT_RIGHTS_UNLOCK("ai_gift_rights_unlock", "新人首购权益解锁"),
    AI_GIFT_PAY_SUCCESS_JUMP("ai_gift_pay_success_jump", "新人礼包支付成功跳转聊天"),
    PAGE_EVENT_INVITE_COPY_CODE("page_event_invite_copy_code", "复制邀请码"),
    PAGE_EVENT_INVITE_CLAIM_REWARD("page_event_invite_claim_reward", "领取邀请奖励"),
    PAGE_EVENT_INVITE_ENTER_SHARE_DETAIL("page_event_invite_enter_share_detail", "进入分享面板"),
    PAGE_EVENT_SEARCH_PAGE_VIEW("page_event_search_page_view", "进入搜索页"),
    AI_CREATE_MULTI_CHAT_EVENT("ai_create_multi_chat_event", "创建多人场景"),
    AI_CREATE_PLOT_CHAT_EVENT("ai_create_plot_chat_event", "创建剧情聊天")
}
