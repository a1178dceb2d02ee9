/*
 * Lists the occupied slots from the harem overview as checkboxes and keeps the checked character
 * ids. Once at least two are chosen, it opens GroupPhotoActivity with those ids.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.harem

import android.content.Intent
import android.widget.CheckBox
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityHaremGroupPhotoSelectBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.GroupPhotoActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.harem.HaremViewModel

/**
 * 御园合影：从后宫里勾选至少两位角色，下一步选模板合成
 */
class HaremGroupPhotoSelectActivity : BaseActivity<ActivityHaremGroupPhotoSelectBinding, HaremViewModel>() {
    /**
     * A linked set keeps ids in the order they were checked and holds each id only once, however
     * often a box is toggled.
     */
    private val selected = linkedSetOf<Int>()

    override fun getViewBinding() = ActivityHaremGroupPhotoSelectBinding.inflate(layoutInflater)

    override fun getViewModelClass() = HaremViewModel::class.java

    override fun initData() {
        viewModel.haremOverview()
    }

    override fun initObserver() {
        viewModel.haremOverviewResult.observe(this) { data ->
            binding.llItems.removeAllViews()
            // Empty slots and slots with aiId 0 get no checkbox. Each overview result rebuilds the
            // list from scratch.
            data.slots.filter { it.occupied && it.aiId != 0 }.forEach { slot ->
                binding.llItems.addView(CheckBox(this).apply {
                    text = slot.aiName
                    setOnCheckedChangeListener { _, checked -> if (checked) selected += slot.aiId else selected -= slot.aiId }
                })
            }
        }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
        viewModel.apiException.observe(this) { ToastUtil.showMessage(it.msg) }
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
        binding.btnNext.setOnClickListener {
            if (selected.size < 2) {
                ToastUtil.showMessage("请至少选择2位角色")
                return@setOnClickListener
            }
            // Ids are sent as an IntArray in check order; for example, checking ids 7 then 3 sends
            // [7, 3].
            startActivity(Intent(this, GroupPhotoActivity::class.java).putExtra(GroupPhotoActivity.EXTRA_AI_ROLE_IDS, selected.toIntArray()))
        }
    }
}
