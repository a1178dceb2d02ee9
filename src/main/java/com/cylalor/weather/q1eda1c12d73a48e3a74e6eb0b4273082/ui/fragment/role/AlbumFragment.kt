/*
 * Shows a character's private album as a three-column grid and lets the user open or unlock its
 * images. initData reads the character id and name from the arguments and asks AlbumViewModel for
 * the album list. The observers in initObserver feed that list into AlbumAdapter and react to
 * unlock results and errors. initClick builds the grid and the tap handler. Unlocked images open
 * ImageActivity; locked ones log a behavior event and run V5UnlockManager, whose grant either
 * reloads the list or leads to an unlock request carrying the grant's operation id.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment.role

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ad.AdTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.BehaviorTrigger
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.role.AlbumListData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.FragmentAlbumBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity.role.ImageActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.role.AlbumAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.dialog.chat.SpacesItemDecoration
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.role.AlbumViewModel
import kotlin.text.toIntOrNull

/**
 * The fragment keeps no album data itself: the adapter holds the current list and each refresh
 * replaces it.
 */
class AlbumFragment : BaseFragment<FragmentAlbumBinding, AlbumViewModel>() {
    private val TAG="IntimacyFragment"
    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentAlbumBinding {
        return FragmentAlbumBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<AlbumViewModel> {
        return AlbumViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        // Each result replaces the whole adapter list and redraws every cell. Because the adapter
        // is only created in initClick, the safe calls skip the update while it is still null.
        viewModel.privateAlbumListResult.observe(this) {
            LogUtil.d(TAG, "initObserver: $it")
            albumAdapter?.setData(it)
            albumAdapter?.notifyDataSetChanged()
        }
        // A true result fetches the list again so the just-unlocked image shows as unlocked.
        // Either way the loading dialog shown before privateAlbumUnlock is dismissed.
        viewModel.privateAlbumUnlockResult.observe(this) {
            LogUtil.d(TAG, "initObserver: $it")
            (activity as? BaseActivity<*, * >)?.loadingDialog?.dismiss()
            if (it) {
                viewModel.privateAlbumList( aiId)
            } else {
                ToastUtil.showMessage("解锁失败，请稍后重试")
            }
        }
        // The error path also dismisses the loading dialog, so it is not left covering the screen
        // after a failed request.
        viewModel.privateAlbumUnlockError.observe(this) {
            (activity as? BaseActivity<*, * >)?.loadingDialog?.dismiss()
            ToastUtil.showMessage("解锁失败，请稍后重试")
        }
    }

    private var albumAdapter:AlbumAdapter?=null


    /**
     * Both fields stay empty strings until initData reads the arguments. The id is reused for
     * every list and unlock request, and both appear in event labels.
     */
    private var aiId: String = ""
    private var aiName: String = ""

    companion object {
        private const val ARG_AI_ID = "aiId"
        private const val ARG_AI_NAME = "aiName"
        /**
         * The values go into the fragment arguments rather than fields, so Android restores them
         * when it recreates the fragment. The name is optional and defaults to empty.
         */
        fun newInstance(aiId: String, aiName: String = ""): AlbumFragment {
            return AlbumFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_AI_ID, aiId)
                    putString(ARG_AI_NAME, aiName)
                }
            }
        }
    }

    override fun initData() {
        super.initData()
        // When arguments or keys are missing, the id becomes an empty string and the list request
        // is still sent with it.
        aiId = arguments?.getString(ARG_AI_ID) ?: ""
        aiName = arguments?.getString(ARG_AI_NAME) ?: ""
        viewModel.privateAlbumList( aiId)
    }

    override fun initClick() {
        super.initClick()
        albumAdapter = AlbumAdapter(mContext)
        // Three columns, scrolling vertically, not reversed.
        val gridLayoutManager = GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false)

        binding.recyclerView.run {
            adapter = albumAdapter
            layoutManager = gridLayoutManager
        }
        //设置间隔
        val spacing = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8f,
            mContext.resources.displayMetrics
        ).toInt()

        val bottomline = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8f,
            mContext.resources.displayMetrics
        ).toInt()
        // Both gaps are 8dp here and are passed to SpacesItemDecoration.
        binding.recyclerView.addItemDecoration(SpacesItemDecoration(spacing, bottomline))

        albumAdapter?.setOnItemClickListener(object :
            AlbumAdapter.OnItemClickListener {
            override fun onItemClick(
                itemView: View,
                position: Int,
                data: AlbumListData
            ) {
                // The unlocked flag on each item decides between viewing the image and starting
                // the unlock flow.
                if (data.unlocked) {
                    requireActivity().startActivity(
                        Intent(
                            requireActivity(),
                            ImageActivity::class.java
                        ).apply {
                            putExtra("url", data.imageUrl)
                        }
                    )
                } else {
                    // 人物详情页-解锁相册事件
                    viewModel.behaviorAdd(
                        BehaviorTrigger.AI_ALBUM_EVENT.value,
                        "other",
                        "userClick",
                        "人物详情页",
                        BehaviorTrigger.AI_ALBUM_EVENT.desc,
                        BehaviorTrigger.AI_ALBUM_EVENT.desc,
                        "点击解锁相册-$aiId-$aiName",
                        "启动页",
                        ""
                    )

                    // A non-numeric id such as "" becomes null here. If the ad does not finish,
                    // the gift dialog is offered, but only while the fragment is still attached to
                    // an activity.
                    com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.V5UnlockManager.unlock(
                        activity = requireActivity(),
                        point = com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.unlock.V5UnlockPoint.AI_V5_PRIVATE_ALBUM,
                        aiId = aiId.toIntOrNull(),
                        resourceId = data.id.toString(),
                        adTrigger = AdTrigger.AI_ALBUM_UNLOCK.value,
                        onAdNotFinished = {
                            activity?.let { act ->
                                com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.NewUserGiftManage.showGiftDialogIfPurchasable(
                                    act,
                                    "ad_fail_album"
                                )
                            }
                        }
                    ) { grant ->
                        // 人物详情页-解锁相册成功
                        viewModel.behaviorAdd(
                            BehaviorTrigger.AI_ALBUM_EVENT.value,
                            "other",
                            "userClick",
                            "人物详情页",
                            BehaviorTrigger.AI_ALBUM_EVENT.desc,
                            BehaviorTrigger.AI_ALBUM_EVENT.desc,
                            "点击解锁相册成功-$aiId-$aiName",
                            "启动页",
                            ""
                        )

                        // With a blank operation id, the list is only reloaded and no unlock
                        // request is made. return@unlock leaves just this lambda.
                        if (grant.operationId.isBlank()) {
                            viewModel.privateAlbumList(aiId)
                            return@unlock
                        }

                        (activity as? BaseActivity<*, *>)?.loadingDialog?.show()
                        // Here a non-numeric id falls back to 0 (for example "abc" becomes 0),
                        // unlike the null passed to unlock above. The observers dismiss the dialog
                        // when the result or error arrives.
                        viewModel.privateAlbumUnlock(aiId.toIntOrNull() ?: 0, data.id, grant.operationId)
                    }
                }
            }

        })
    }
}
