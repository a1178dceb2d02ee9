/*
 * Requests one coin-flow page at a time from UserRepository, and the result LiveData allows null.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.coin.CoinFlowPageData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.UserRepository

/**
 * 心动币流水分页
 */
class CurrencyDetailsViewModel : BaseViewModel() {
    private val userRepository by lazy { UserRepository() }

    val coinFlowPageResult = MutableLiveData<CoinFlowPageData?>()

    /**
     * pageNum and pageSize pass through unchanged, so the caller tracks which page comes next.
     */
    fun coinFlowPage(pageNum: Int, pageSize: Int) = request(coinFlowPageResult) { userRepository.coinFlowPage(pageNum, pageSize) }
}
