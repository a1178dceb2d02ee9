/*
 * Backs the membership package, coin package and checkout screens. Package lists come from
 * ContentRepository and CoinRepository. Payment methods, payment start and result checks come from
 * ContentRepository. Each result goes to its own LiveData through request from BaseViewModel.
 * Nothing is kept between calls, so the page must hold the chosen price id and channel and the
 * order number it later passes to queryPaymentResult.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.PaymentV3Data
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member.CoinPackageData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member.MemberPackageData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member.PayEntranceMethodData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.CoinRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ContentRepository

/**
 * 会员套餐、心动币套餐与收银台：支付方式、发起支付、查询支付结果
 */
class PayViewModel : BaseViewModel() {
    private val contentRepository by lazy { ContentRepository() }
    private val coinRepository by lazy { CoinRepository() }

    val memberPackageListResult = MutableLiveData<List<MemberPackageData>>()
    val coinPackagesResult = MutableLiveData<List<CoinPackageData>>()
    val getPaymentMethodV3Result = MutableLiveData<List<PayEntranceMethodData>>()
    val initiationOfPaymentsV3Result = MutableLiveData<PaymentV3Data>()
    val queryPaymentResultResult = MutableLiveData<String>()

    /**
     * packageCode is passed on unchanged, null included.
     */
    fun memberPackageList(packageCode: String?) = request(memberPackageListResult) { contentRepository.memberPackageList(packageCode) }

    fun coinPackages() = request(coinPackagesResult) { coinRepository.packages() }

    fun getPaymentMethodV3() = request(getPaymentMethodV3Result) { contentRepository.getPaymentMethodV3() }

    /**
     * All three arguments are nullable and forwarded untouched, so the request is built from
     * whatever the page supplies, nulls included.
     */
    fun initiationOfPaymentsV3(priceId: String?, payChannel: String?, purchaseSource: String?) =
        request(initiationOfPaymentsV3Result) { contentRepository.initiationOfPaymentsV3(priceId, payChannel, purchaseSource) }

    /**
     * The payment status comes back as a plain String, not a typed model, so the page must
     * interpret the text itself.
     */
    fun queryPaymentResult(orderNo: String) = request(queryPaymentResultResult) { contentRepository.queryPaymentResult(orderNo) }
}
