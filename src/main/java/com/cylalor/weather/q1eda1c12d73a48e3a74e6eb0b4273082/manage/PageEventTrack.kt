package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger

/**
 * 页面事件上报统一入口。
 *
 * 业务页面只需要传入当前页面类型和触发基类即可。
 */
object PageEventTrack {

    private const val DEFAULT_REFERER = "启动页"

    /**
     * 上报页面事件。
     *
     * @param page 当前页面类型
     * @param trigger 入口或按钮基类
     * @param behaviorType 页面事件类型
     * @param referer 来源页
     * @param extra 页面内补充信息，其中的 ";" 替换为 "|" 后拼接到 locationInfo
     */
    fun track(
        page: TrackPage,
        trigger: BehaviorTrigger,
        behaviorType: String,
        referer: String = DEFAULT_REFERER,
        extra: String = ""
    ) {
        // Parts are joined with "|". For example, page RECOMMEND with extra "a=1;b=2" gives
        // "<desc>|event=<value>|target=recommend|a=1|b=2". A blank extra adds nothing, not even a
        // trailing separator.
        val locationInfo = buildString {
            append(trigger.desc)
            append("|event=").append(trigger.value)
            append("|target=").append(page.target)
            if (extra.isNotBlank()) {
                append("|").append(extra.replace(";", "|"))
            }
        }
        BehaviorTracker.track(
            trigger,
            behaviorType,
            page.pageName,
            locationInfo,
            referer
        )
    }
}
