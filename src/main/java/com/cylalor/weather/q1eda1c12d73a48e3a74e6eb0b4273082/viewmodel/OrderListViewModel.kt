/*
 * Pages through membership orders. memberOrderPage forwards a page number and size to
 * ContentRepository, and the page arrives in memberOrderPageResult. No page counter is kept here,
 * so the caller supplies each page number itself.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member.V5MemberOrderPageData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ContentRepository

/**
 * 会员订单分页
 */
class OrderListViewModel : BaseViewModel() {
    private val contentRepository by lazy { ContentRepository() }

    val memberOrderPageResult = MutableLiveData<V5MemberOrderPageData>()

    fun memberOrderPage(pageNum: Int, pageSize: Int) =
        request(memberOrderPageResult) { contentRepository.memberOrderPage(pageNum, pageSize) }
}
