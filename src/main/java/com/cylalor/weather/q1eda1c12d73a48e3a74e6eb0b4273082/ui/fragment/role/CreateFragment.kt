/*
 * Shows the user's own roles as a horizontal list, plus buttons that open role creation, settings,
 * currency details, orders and backpack screens. CreateViewModel.myRoleList loads the roles, and
 * the myRoleListResult observer pushes each result into MineAdapter and shows or hides the title
 * and list together. Whenever the fragment becomes visible, it first drops a role id reported
 * deleted by RoleCenterActivity from the adapter's current data, then reloads the list. Tapping a
 * role opens the chat screen with that role's id.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.role

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.MyRoleListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.FragmentCreateBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.BackpackActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.CurrencyDetailsActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.OrderListActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.SettingActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.MainChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role.RoleCenterActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.square.CreateRoleActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.mine.MineAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.square.CreateViewModel

class CreateFragment : BaseFragment<FragmentCreateBinding, CreateViewModel>() {

    /**
     * Nullable until initRoleList builds it, so every use goes through ?. or an early return.
     */
    private var mineAdapter : MineAdapter? = null
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentCreateBinding {
        return FragmentCreateBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<CreateViewModel> {
        return CreateViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()

        viewModel.myRoleListResult.observe(this){
            // A null or empty result hides both the title and the list and gives the adapter an
            // empty list, so earlier rows are not left on screen.
            val isEmpty = it.isNullOrEmpty()

            binding.tvRoleListTitle.visibility = if (isEmpty) View.GONE else View.VISIBLE
            binding.recyclerView.visibility = if (isEmpty) View.GONE else View.VISIBLE
            mineAdapter?.setData(it ?: mutableListOf())
            mineAdapter?.notifyDataSetChanged()
        }
        
    }

    override fun initData() {
        super.initData()
        setupImmersiveStatusBar()
        initRoleList()
        // Initial load; the same request is repeated on every visibility change.
        viewModel.myRoleList()
    }

    private fun initRoleList(){
        mineAdapter = MineAdapter(mContext)
        // A horizontal, non-reversed layout, so the roles scroll sideways in a single row.
        binding.recyclerView.layoutManager = LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false)
        binding.recyclerView.adapter = mineAdapter
    }

    private fun setupImmersiveStatusBar() {
        // Pads only the top of the title bar by the status bar height so its content sits below
        // the bar. The paddingTop comparison skips setPadding when the inset has not changed,
        // which avoids a redundant layout pass.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, windowInsets ->
            val top = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            if (binding.titleBar.paddingTop != top) {
                binding.titleBar.setPadding(0, top, 0, 0)
            }
            // The insets are returned unconsumed, so other views in the hierarchy still receive
            // them.
            windowInsets
        }
        // Requests a fresh inset dispatch so the listener runs even if the insets were already
        // applied before it was attached.
        ViewCompat.requestApplyInsets(rootView)
    }
    
    override fun initClick() {
        super.initClick()
        
        binding.createBtn.setOnClickListener {
            val context = requireContext()
            context.startActivity(Intent(context, CreateRoleActivity::class.java))
        }
        // 我的页入口：设置、心动币明细、会员订单、头像框
        binding.settingBtn.setOnClickListener { startActivity(Intent(requireContext(), SettingActivity::class.java)) }
        binding.currencyDetailsBtn.setOnClickListener { startActivity(Intent(requireContext(), CurrencyDetailsActivity::class.java)) }
        binding.orderListBtn.setOnClickListener { startActivity(Intent(requireContext(), OrderListActivity::class.java)) }
        binding.backpackBtn.setOnClickListener { startActivity(Intent(requireContext(), BackpackActivity::class.java)) }

        mineAdapter?.setOnItemClickListener(object : MineAdapter.OnItemClickListener{
            override fun onItemClick(
                view: View?,
                position: Int,
                dataBean: MyRoleListData?
            ) {
                // context is null once the fragment is detached, and in that case the tap does
                // nothing.
                context?.let {
                    Intent(it,MainChatActivity::class.java).apply {
                        // The id is sent as a string. A null bean or id becomes the text "null"
                        // through Kotlin's nullable toString.
                        putExtra("aiAdConfigId",dataBean?.id.toString())
                        it.startActivity(this)
                    }
                }
            }
        })
    }

    override fun onFragmentVisibilityChanged(isVisible: Boolean) {
        super.onFragmentVisibilityChanged(isVisible)
        // 当Fragment可见时，刷新数据
        if (isVisible) {
            // The local removal runs before the reload, so the deleted entry leaves the screen
            // without depending on the refreshed result.
            removeDeletedRoleFromList()
            viewModel.myRoleList()
        }
    }

    /**
     * 若角色中心刚删除了某个角色，直接从当前列表中移除该项。
     */
    private fun removeDeletedRoleFromList() {
        // With no pending deleted id there is nothing to remove.
        val deletedRoleId = RoleCenterActivity.consumeDeletedRoleId() ?: return
        val adapter = mineAdapter ?: return
        // Works on a copy of the adapter's data, so the adapter only sees the change through
        // setData.
        val currentRoles = adapter.dataBean.toMutableList()
        // Ids are compared as strings, e.g. a role with id 42 matches a deleted id of "42". Every
        // matching entry is removed.
        val removed = currentRoles.removeAll { it.id?.toString() == deletedRoleId }
        // If no entry matched, the adapter and the visibility are left untouched.
        if (!removed) return

        adapter.setData(currentRoles)
        adapter.notifyDataSetChanged()

        // Uses the same visibility rule as the observer, so removing the last role hides the title
        // and the list.
        val isEmpty = currentRoles.isEmpty()
        binding.tvRoleListTitle.visibility = if (isEmpty) View.GONE else View.VISIBLE
        binding.recyclerView.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }
    
}
