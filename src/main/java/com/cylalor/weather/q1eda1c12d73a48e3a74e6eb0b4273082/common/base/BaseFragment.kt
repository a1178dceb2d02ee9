/*
 * Base for fragments that pair a view binding with a ViewModel. onCreateView creates both, and
 * onViewCreated runs the init hooks once the view exists. Hide/show changes and resumes are folded
 * into a single visibility callback.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding

/**
 * Fragment 基类：onViewCreated 依次调用 initData、initObserver、initClick
 */
abstract class BaseFragment<VB : ViewBinding, VM : BaseViewModel> : Fragment() {
    lateinit var binding: VB
    lateinit var viewModel: VM
    val mContext: Context get() = requireContext()
    /** 页面根视图（binding 的根） */
    val rootView: View get() = binding.root

    abstract fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB
    abstract fun getViewModelClass(): Class<VM>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = getViewBinding(inflater, container)
        // The ViewModel is scoped to this fragment, so it is separate from any ViewModel the host
        // activity holds.
        viewModel = ViewModelProvider(this)[getViewModelClass()]
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initObserver()
        initClick()
    }

    open fun initData() {}

    open fun initObserver() {}

    open fun initClick() {}

    /** 可见性变化：显示 / 隐藏（onHiddenChanged）与回到前台（onResume）时回调 */
    open fun onFragmentVisibilityChanged(isVisible: Boolean) {}

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        onFragmentVisibilityChanged(!hidden)
    }

    override fun onResume() {
        super.onResume()
        // A resume reports visible only when the fragment is not hidden; pausing reports nothing.
        if (!isHidden) onFragmentVisibilityChanged(true)
    }
}
