/*
 * Shows a single record as a banner: its big image is loaded into the layout's image view through
 * GlideUtil, and a tap anywhere on the root view hands that record to an optional listener.
 * Callers set the record and the listener from outside through plain mutable fields.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseFragment
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.GlideUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.user.RecordsData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ViewBannerBinding

class BannerFragment : BaseFragment<ViewBannerBinding, BaseViewModel>() {

    var recordsData: RecordsData? = null
    var onBannerClickListener: OnBannerClickListener? = null

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ViewBannerBinding {
        return ViewBannerBinding.inflate(inflater,container,false)
    }

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java
    override fun initData() {
        super.initData()
        // The image is loaded only here. The record must therefore be set before this runs. If it
        // is null at that point, the image stays empty, and a later setData call does not load it.
        recordsData?.let {
            GlideUtil.loadImage(mContext, it.bigImage, binding.img)
        }

    }

    override fun initObserver() {
        super.initObserver()
    }
    override fun initClick() {
        super.initClick()
        // The listener and the record are read when the tap happens, so values assigned after this
        // point still take effect. A tap with no listener does nothing.
        binding.root.setOnClickListener {
            onBannerClickListener?.onBannerClick(recordsData)
        }
    }
    fun setData(data : RecordsData?){
        recordsData = data
    }

    interface OnBannerClickListener{
        fun onBannerClick(data: RecordsData?)
    }
}
