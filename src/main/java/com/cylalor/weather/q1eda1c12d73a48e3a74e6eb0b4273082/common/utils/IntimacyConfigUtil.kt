/*
 * Maps an intimacy value onto the stage list held in AppDataManager. Every call copies and
 * re-sorts that list, and the level, current-stage and next-stage lookups all compare the value
 * with each threshold, treating a null threshold as 0.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.config.AppDataManager

/**
 * 亲密度阶段：阶段配置（AppDataManager.intimacyConfigList）按门槛升序，亲密度达到门槛即进入该阶段
 */
object IntimacyConfigUtil {
    data class Stage(val name: String?, val threshold: Int?)

    /**
     * Sorting puts null thresholds first. With thresholds 0, 100 and 300, a value of 150 gives
     * level 2, the 100 stage as current and the 300 stage as next. A value of 300 gives level 3
     * and no next stage.
     */
    private fun stages(): List<Stage> =
        AppDataManager.intimacyConfigList.sortedBy { it.intimacyValue }.map { Stage(it.name, it.intimacyValue) }

    /** 当前阶段序号，从 1 起；还没有配置时为 0 */
    fun getCurrentStageLevel(value: Int): Int = stages().count { (it.threshold ?: 0) <= value }

    /** 当前所处阶段 */
    fun getIntimacyConfig(value: Int): Stage? = stages().lastOrNull { (it.threshold ?: 0) <= value }

    /** 下一阶段；已在最高阶段时为 null */
    fun getNextStage(value: Int): Stage? = stages().firstOrNull { (it.threshold ?: 0) > value }

    /** 第 index 个阶段（从 0 起） */
    fun getStageByIndex(index: Int): Stage? = stages().getOrNull(index)
}
