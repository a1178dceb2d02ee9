/*
 * Shows coin records one page at a time. initData sets up the list and the refresh layout, then
 * asks for page 1. The view model's coinFlowPageResult then either replaces the adapter rows or
 * adds to them, depending on pageNum. Pull-to-refresh sets pageNum back to 1 and turns load-more
 * back on, while load-more adds one to pageNum before asking. Failures from apiException or
 * errorState take back that step and stop both spinners.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.FontManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.TimeUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.coin.CoinFlowRecordData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityCurrencyDetailsBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.CurrencyDetailsAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.CurrencyDetailsBean
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.CurrencyDetailsViewModel

/**
 * 金币记录
 */
class CurrencyDetailsActivity :
    BaseActivity<ActivityCurrencyDetailsBinding, CurrencyDetailsViewModel>() {

    private var currencyDetailsAdapter: CurrencyDetailsAdapter? = null
    /**
     * The 1-based page being asked for or shown. The observer reads it to choose between replacing
     * rows and adding them.
     */
    private var pageNum = 1
    /**
     * Also used to detect the end of the data. A page with fewer than 20 records marks the footer
     * as having no more data.
     */
    private val pageSize = 20

    override fun getViewBinding(): ActivityCurrencyDetailsBinding =
        ActivityCurrencyDetailsBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<CurrencyDetailsViewModel> =
        CurrencyDetailsViewModel::class.java

    override fun initData() {
        super.initData()
        // 适配顶部状态栏
        setupWindowInsetsForTopBar()
        FontManager.applyFont(binding.title, 2)
        initDetailsList()
        initRefresh()
        loadDetails()
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.coinFlowPageResult.observe(this) { coinFlowPageData ->
            if (coinFlowPageData == null) return@observe
            val records = coinFlowPageData.records ?: return@observe
            val list = buildDetailsList(records)
            if (pageNum == 1) {
                currencyDetailsAdapter?.setData(list)
            } else {
                currencyDetailsAdapter?.addData(list)
            }
            // The empty view shows only when the first page is empty. An empty later page leaves
            // the earlier rows on screen.
            binding.emptyLayout.visibility = if (pageNum == 1 && list.isEmpty()) View.VISIBLE else View.GONE
            // For example, 13 records on page 3 is below 20, so load-more offers no further pages
            // until a refresh turns it back on.
            if (records.size < pageSize) {
                binding.classicsFooter.setNoMoreData(true)
            }
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()
        }

        viewModel.apiException.observe(this) { _ -> onRequestFailed() }
        viewModel.errorState.observe(this) { _ -> onRequestFailed() }
    }

    private fun initDetailsList() {
        currencyDetailsAdapter = CurrencyDetailsAdapter()
        binding.recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.recyclerView.adapter = currencyDetailsAdapter
    }

    private fun initRefresh() {
        binding.refreshLayout.setOnRefreshListener {
            pageNum = 1
            binding.classicsFooter.setNoMoreData(false)
            loadDetails()
        }
        binding.refreshLayout.setOnLoadMoreListener {
            pageNum++
            loadDetails()
        }
    }

    private fun loadDetails() {
        viewModel.coinFlowPage(pageNum, pageSize)
    }

    private fun onRequestFailed() {
        // Takes back the step made by load-more, so the next try asks for the same page again.
        // Page 1 never goes below 1.
        if (pageNum > 1) pageNum--
        binding.refreshLayout.finishRefresh()
        binding.refreshLayout.finishLoadMore()
    }

    private fun buildDetailsList(records: List<CoinFlowRecordData>): List<CurrencyDetailsBean> {
        // The title is sceneDesc when present, otherwise bizTypeDesc, or an empty string. flowId
        // and coinType are turned into strings.
        return records.map { record ->
            CurrencyDetailsBean(
                record.flowId.toString(),
                record.sceneDesc ?: record.bizTypeDesc.orEmpty(),
                formatCreateTime(record.createTime),
                record.changeAmount,
                record.coinType.toString()
            )
        }
    }

    private fun formatCreateTime(createTime: String?): String {
        // If formatting throws, the raw createTime is used instead, or an empty string when it is
        // null.
        return try {
            TimeUtil.formatToFullDateTime(createTime)
        } catch (e: Exception) {
            createTime.orEmpty()
        }
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
    }
}
