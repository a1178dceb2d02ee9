/*
 * Lets the user write a scene description, pick roles and create a multi-role chat scene once an
 * unlock step grants it. initData builds a vertical list of candidate roles and a horizontal list
 * of chosen ones, then requests the roles. The result comes back through the intimacyListResult
 * observer set up in initObserver. Tapping a candidate copies it into or out of the chosen list,
 * and that list supplies the character ids sent on create. On success the returned scene and room
 * ids are stored on SquareFragment and the group chat opens for that room.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.square

import android.content.Intent
import android.util.TypedValue
import android.view.View
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.FontManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.chat.AIDetailsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockPoint
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityCreateSceneBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.V5UnlockManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.chat.GroupChatActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.square.SceneRoleAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.square.SelectRoleAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.SpacesItemDecoration
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.square.SquareFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.square.CreateViewModel

class CreateSceneActivity : BaseActivity<ActivityCreateSceneBinding, CreateViewModel>() {

    private var sceneRoleAdapter: SceneRoleAdapter? = null
    private var selectRoleAdapter: SelectRoleAdapter? = null

    companion object {
        private const val TASK_TYPE_CUSTOM_SCENE = "CUSTOM_SCENE"
    }

    override fun getViewBinding(): ActivityCreateSceneBinding {
        return ActivityCreateSceneBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<CreateViewModel> {
        return CreateViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.intimacyListResult.observe(this) {
            // The whole list is replaced and redrawn rather than updated item by item.
            sceneRoleAdapter?.setData(it)
            sceneRoleAdapter?.notifyDataSetChanged()
        }
        viewModel.multiSceneCreateResult.observe(this) {
            // Closes the loading dialog that the create button opens just before sending the
            // request.
            loadingDialog.dismiss()
            // Both ids are written to SquareFragment's shared fields, so they remain set after
            // this activity finishes.
            SquareFragment.sceneId = it.sceneId
            SquareFragment.roomId = it.roomId
            startActivity(
                Intent(this, GroupChatActivity::class.java)
                    .putExtra("roomId", it.roomId.toString())
            )
            // Finishing removes the create screen, so going back from the chat does not return to
            // it.
            finish()
        }
        viewModel.multiSceneCreateError.observe(this) {
            // On failure the description and selections stay in place, so the user can tap create
            // again.
            loadingDialog.dismiss()
            ToastUtil.showMessage("创建失败，请稍后重试")
        }
    }

    override fun initData() {
        super.initData()
        sceneRoleAdapter = SceneRoleAdapter(this)
        binding.roleRecyclerView.adapter = sceneRoleAdapter
        binding.roleRecyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this, androidx.recyclerview.widget.RecyclerView.VERTICAL, false);

        selectRoleAdapter = SelectRoleAdapter(this)
        binding.selectRecyclerView.adapter = selectRoleAdapter
        binding.selectRecyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this, androidx.recyclerview.widget.RecyclerView.HORIZONTAL, false);

        // 0dp gives 0 px of vertical space, and 8dp at a density of 2.0 gives 16 px horizontally;
        // toInt drops any fraction.
        val verticalSpacing = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            0f,
            resources.displayMetrics
        ).toInt()

        val horizontalSpacing = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8f,
            resources.displayMetrics
        ).toInt()
        binding.selectRecyclerView.addItemDecoration(SpacesItemDecoration(verticalSpacing, horizontalSpacing))

        // The returned roles reach sceneRoleAdapter through the intimacyListResult observer.
        viewModel.intimacyList("", null)

        // Logs that the page was shown; the later call inside the unlock callback logs the success
        // step with "other" in the third argument.
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_CREATE_MULTI_CHAT_EVENT.value,
            "other",
            "userInto",
            "创建多人场景",
            BehaviorTrigger.AI_CREATE_MULTI_CHAT_EVENT.desc,
            BehaviorTrigger.AI_CREATE_MULTI_CHAT_EVENT.desc,
            "创建场景页面展示",
            "首页",
            ""
        )
        FontManager.applyFont(binding.title, 2)
    }


    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener {
            finish()
        }
        // The listener goes onto the adapter created in initData, so it is attached only if
        // initData has already run.
        sceneRoleAdapter?.setOnItemClickListener(object : SceneRoleAdapter.OnItemClickListener {
            override fun onItemClick(
                view: View?,
                position: Int,
                dataBean: AIDetailsData?
            ) {
                dataBean ?: return

                // The adapter's selected positions decide the direction: if this position is in
                // the set the role is appended, otherwise it is removed. This relies on the
                // adapter updating the set before calling back.
                val isSelected = sceneRoleAdapter?.getSelectedPositions()?.contains(position) ?: false
                selectRoleAdapter?.getDataBean()?.let { selectedList ->
                    if (isSelected) {
                        selectedList.add(dataBean)
                    } else {
                        // Removal matches by AIDetailsData equality, and nothing happens if no
                        // element matches.
                        selectedList.remove(dataBean)
                    }
                    // getDataBean is changed in place, so the adapter must be told to redraw.
                    selectRoleAdapter?.notifyDataSetChanged()
                }
            }

        })

        binding.button.setOnClickListener {
            // A description of only spaces counts as empty.
            if (binding.sceneDesc.text.isNullOrBlank()) {
                ToastUtil.showMessage("请输入场景描述")
                return@setOnClickListener
            }

            // Ids are counted here only to check the minimum. With one role chosen, or no adapter,
            // the size is 1 or 0 and the prompt is shown.
            val characterIds = selectRoleAdapter?.getDataBean()?.map { it.id.toString() } ?: emptyList()
            if (characterIds.size < 2) {
                ToastUtil.showMessage("请选择角色")
                return@setOnClickListener
            }
            // Creation happens only inside the grant callback, using the operation and resource
            // ids it supplies.
            V5UnlockManager.unlock(
                this,
                V5UnlockPoint.AI_V5_MULTI_SCENE_CREATE,
                null,
                null,
                AdTrigger.AI_CREATE_SCENE_UNLOCK.value,
            ) { grant ->
                if (grant.operationId.isBlank()) {
                    // A blank operationId stops the flow before the success log and before any
                    // request.
                    ToastUtil.showMessage("解锁信息已失效，请退出重进")
                    return@unlock
                }
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_CREATE_MULTI_CHAT_EVENT.value,
                    "other",
                    "other",
                    "创建多人场景",
                    BehaviorTrigger.AI_CREATE_MULTI_CHAT_EVENT.desc,
                    BehaviorTrigger.AI_CREATE_MULTI_CHAT_EVENT.desc,
                    "场景创建成功",
                    "首页",
                    ""
                )
                // The chosen list is read again when the grant arrives, passing the raw ids rather
                // than the strings counted above.
                val characterIds = selectRoleAdapter?.getDataBean()?.map { it.id } ?: emptyList()
                // Either the result or the error observer dismisses this dialog.
                loadingDialog.show()
                viewModel.multiSceneCreate(
                    binding.sceneDesc.text.toString(),
                    characterIds,
                    grant.operationId,
                    grant.resourceId,
                )
            }
        }
    }
}
