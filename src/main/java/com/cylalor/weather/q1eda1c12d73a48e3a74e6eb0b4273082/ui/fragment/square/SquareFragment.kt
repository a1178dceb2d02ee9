/*
 * Shows a list of multi-person scenes and a create-role button. initData builds the adapter and
 * starts three requests, and initObserver routes each result into the adapter, the roles field,
 * the open role dialog or createPermission. A scene tap opens a SelectRoleDialog wired to a
 * SquareRoleTipListener. A create-role tap either opens CreateRoleActivity or shows a reward ad
 * whose callback counts toward an unlock request. initClick must run after initData, because the
 * null-safe call on sceneAdapter would otherwise set no item listener.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.square

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.App
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdIdGenerator
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdShowManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.config.AppDataManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.CustomCreatePermissionData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.MultiSceneData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.square.MultiSceneListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.FragmentSquareBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.square.CreateRoleActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.square.SquareSceneAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.square.SelectRoleDialog
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ads.AdsViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.square.SquareViewModel

/**
 * 广场：多人场景列表（点场景在 SelectRoleDialog 里看广告选角，再经 V5 解锁进房间）与“自创角色”（看够广告解锁后进创建页）
 */
class SquareFragment : BaseFragment<FragmentSquareBinding, SquareViewModel>() {
    companion object {
        /** 最近一次创建的多人场景与其房间，由 CreateSceneActivity 写入 */
        var sceneId: Int = 0
        var roomId: Int = 0
    }

    /** 全局共用的广告 ViewModel */
    val adsViewModel: AdsViewModel by lazy { App.adsViewModel }

    private var sceneAdapter: SquareSceneAdapter? = null
    /**
     * This is the latest role list, empty until intimacyListResult first fires. Each new dialog
     * gets the list as it stands at tap time.
     */
    private var roles: List<AIDetailsData> = emptyList()
    /**
     * The dialog currently open, or null; only it receives role list updates.
     */
    private var selectRoleDialog: SelectRoleDialog? = null
    /**
     * It starts false, so until a permission result arrives a tap on create role goes through the
     * ad path.
     */
    private var createPermission = false
    private var roleAdsNum = 0
    /**
     * It is read once at construction and falls back to 1 when the config or its adCount is null.
     * With adCount 3, two callbacks only count and the third requests the unlock.
     */
    private val createRoleNum = AppDataManager.getUnlockConfigByCode("CUSTOM_ROLE_CREATE")?.adCount ?: 1

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentSquareBinding.inflate(inflater, container, false)

    override fun getViewModelClass(): Class<SquareViewModel> = SquareViewModel::class.java

    override fun initData() {
        super.initData()
        sceneAdapter = SquareSceneAdapter(mContext)
        binding.recyclerView.layoutManager = LinearLayoutManager(mContext)
        binding.recyclerView.adapter = sceneAdapter
        viewModel.multiSceneList(null, 1, 10)
        viewModel.intimacyList("", null)
        viewModel.customCreatePermission()
    }

    @Suppress("UNCHECKED_CAST")
    override fun initObserver() {
        super.initObserver()
        // The result is cast to MultiSceneListData, so any other type throws ClassCastException.
        viewModel.multiSceneListResult.observe(viewLifecycleOwner, ObserverFunctionAdapter {
            sceneAdapter?.setData((it as MultiSceneListData).records)
            sceneAdapter?.notifyDataSetChanged()
        })
        // 选角弹窗开着时把新取到的角色交给它
        viewModel.intimacyListResult.observe(viewLifecycleOwner, ObserverFunctionAdapter {
            roles = it as List<AIDetailsData>
            selectRoleDialog?.onRoleListUpdated(roles)
        })
        viewModel.customCreatePermissionResult.observe(viewLifecycleOwner, ObserverFunctionAdapter {
            createPermission = !(it as CustomCreatePermissionData).needUnlock
        })
        viewModel.customRoleUnlockResult.observe(viewLifecycleOwner, ObserverFunctionAdapter {
            // Comparing with true makes a null or false result do nothing.
            if (it == true) {
                createPermission = true
                startActivity(Intent(requireContext(), CreateRoleActivity::class.java))
            }
        })
    }

    override fun initClick() {
        super.initClick()
        sceneAdapter?.setOnItemClickListener(object : SquareSceneAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, dataBean: MultiSceneData) {
                // sceneType 末位 2 为双人（选 1 个角色），3 为三人（选 2 个）；其余不开弹窗
                val mode = when (dataBean.sceneType?.takeLast(1)) {
                    "2" -> 0
                    "3" -> 1
                    else -> return
                }
                // The trailing lambda re-requests the role list, and its result comes back through
                // the intimacyListResult observer to this dialog.
                val dialog = SelectRoleDialog(requireActivity(), dataBean, roles, mode) { viewModel.intimacyList("", null) }
                dialog.setTipListener(SquareRoleTipListener(this@SquareFragment, dialog))
                // The identity check stops a late dismiss of an older dialog from clearing a newer
                // one that has since been opened.
                dialog.setOnDismissListener { if (selectRoleDialog === dialog) selectRoleDialog = null }
                selectRoleDialog = dialog
                dialog.show()
            }
        })
        // 自创角色：已有权限直接进创建页，否则每看完一个广告计一次，够数后以本次广告组解锁
        binding.createRole.setOnClickListener {
            if (createPermission) {
                startActivity(Intent(requireContext(), CreateRoleActivity::class.java))
                return@setOnClickListener
            }
            val groupId = AdIdGenerator.generateIdForAdGroupId()
            // The host activity must be a BaseActivity for the loadingDialog cast. The trailing
            // false is the flag SquareRoleTipListener passes as isVIP.
            AdShowManager.showRewardAd(
                requireActivity(),
                CreateRoleRewardAdDelegate(
                    this, adsViewModel, AdTrigger.AI_SQUARE_CREATE_ROLE_UNLOCK.value, groupId,
                    (activity as BaseActivity<*, *>).loadingDialog
                ) {
                    // Once the count reaches createRoleNum, this and each later callback request
                    // the unlock with that click's group id.
                    roleAdsNum++
                    if (roleAdsNum >= createRoleNum) viewModel.customRoleUnlock(groupId)
                },
                false
            )
        }
    }
}
