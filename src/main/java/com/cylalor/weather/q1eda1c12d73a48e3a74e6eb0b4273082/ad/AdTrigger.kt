package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad

/**
 * 广告触发点，value 随广告行为上报
 */
enum class AdTrigger(val value: String) {
    AI_TIME_INTERS("ai_time_inters"),
    AI_LOAD_SPLASH("ai_load_splash"),
    AI_FIRST_REWARDED("ai_first_rewarded"),
    AI_SQUARE_CREATE_ROLE_UNLOCK("ai_square_create_role_unlock"),
    AI_HAREM_GAME_UNLOCK("ai_harem_game_unlock"),
    AI_ALL_FIRST_UNLOCK("ai_all_first_unlock"),
    AI_ALL_ADD_HAREM_UNLOCK("ai_all_add_harem_unlock"),
    AI_ALL_ADD_PALACE_UNLOCK("ai_all_add_palace_unlock"),
    AI_TIP_DIALOG_BOTTOM("ai_tip_dialog_bottom"),
    AI_DIALOG_CLOSE_SHOW_INTERS("ai_dialog_close_show_inters"),
    AI_NEW_TASK_REWARD("ai_new_task_reward"),
    AI_MAIN_CHAT_LOVE_RECORD_UNLOCK("ai_main_chat_love_record_unlock"),
    AI_SCENE_PEOPLE_UNLOCK("ai_scene_people_unlock"),
    AI_TASK_REWARD("ai_task_reward"),
    AI_TASK_REFERRAL_REWARD("ai_task_referral_reward"),
    AI_LUCKY_WHEEL_REWARD("ai_lucky_wheel_reward"),
    AI_AGAIN_LOOK("ai_again_look"),
    AI_AGAIN_UNLOCK("ai_again_unlock"),
    AI_INTIMACY_EXPLAIN("ai_intimacy_explain"),
    AI_MAIN_CHAT_ADD_HAREM_ADS("ai_main_chat_add_harem_ads"),
    AI_MAIN_CHAT_ADD_PALACE_UNLOCK("ai_main_chat_add_palace_unlock"),
    AI_MAIN_CHAT_CHANGE_CLOTHES_UNLOCK("ai_main_chat_change_clothes_unlock"),
    AI_MAIN_CHAT_GIFT_UNLOCK("ai_main_chat_gift_unlock"),
    AI_MAIN_CHAT_IMAGE_UNLOCK("ai_main_chat_image_unlock"),
    AI_MAIN_CHAT_PUNISHMENT_GAME_UNLOCK("ai_main_chat_punishment_game_unlock"),
    AI_MAIN_CHAT_TRANSFER_UNLOCK("ai_main_chat_transfer_unlock"),
    AI_MAIN_CHAT_UP_INTIMACY("ai_main_chat_up_intimacy"),
    AI_SELECT_FIRST_UNLOCK("ai_select_first_unlock"),
    AI_SQUARE_ADD_HAREM_UNLOCK("ai_square_add_harem_unlock"),
    AI_CREATE_SCENE_UNLOCK("ai_create_scene_unlock"),
    AI_CREATE_PLOT_UNLOCK("ai_create_plot_unlock")
}
