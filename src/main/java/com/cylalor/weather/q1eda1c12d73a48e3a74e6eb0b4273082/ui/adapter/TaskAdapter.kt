/*
 * Lists heart tasks with a title, coin reward, progress and an action button that reports the task
 * to an optional callback.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.task.TaskData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ItemTaskBinding

/**
 * 心动任务条目：进度未满时可点“去完成”
 */
class TaskAdapter : BindingAdapter<TaskData, ItemTaskBinding>(ItemTaskBinding::inflate) {
    private var onActionClick: ((TaskData) -> Unit)? = null

    fun setOnActionClick(block: (TaskData) -> Unit) {
        onActionClick = block
    }

    override fun bind(binding: ItemTaskBinding, item: TaskData, position: Int) {
        // A task is done once its count reaches the target. For example, 3 of 3 and 4 of 3 are
        // done, but 2 of 3 is not.
        val done = item.doneCount >= item.needCount
        binding.tvTitle.text = item.title.orEmpty()
        binding.tvReward.text = "+${item.rewardCoin}心动币"
        binding.tvProgress.text = "${item.doneCount}/${item.needCount}"
        binding.tvAction.text = if (done) "已完成" else "去完成"
        // A done task's button is disabled, so taps reach the callback only for unfinished tasks.
        binding.tvAction.isEnabled = !done
        binding.tvAction.setOnClickListener { onActionClick?.invoke(item) }
    }
}
