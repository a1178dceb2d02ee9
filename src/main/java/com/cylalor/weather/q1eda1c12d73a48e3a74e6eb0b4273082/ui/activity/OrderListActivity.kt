/*
 * Shows a paged list of member orders with pull-to-refresh and load-more. Every request goes
 * through loadOrders, which sets isLoading and asks the view model for page pageNum, with pageSize
 * items per page. The result observer clears the flag and either replaces the rows on page 1 or
 * appends them. It also sets the footer's no-more-data state. The error observer undoes the
 * load-more page increment so the same page can be retried. isLoading keeps at most one request in
 * flight and tells the error observer whether a request of this screen was pending.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.TimeUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.member.V5MemberOrderItemData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityOrderListBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.OrderBean
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.OrderListAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.OrderListViewModel

import java.util.Locale

class OrderListActivity : BaseActivity<ActivityOrderListBinding, OrderListViewModel>() {

    /**
     * Both the requested page size and the "page was full" fallback in hasMore use this value.
     */
    private val pageSize = 20
    private var pageNum = 1
    private var isLoading = false
    private var orderListAdapter: OrderListAdapter? = null

    override fun getViewBinding(): ActivityOrderListBinding =
        ActivityOrderListBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<OrderListViewModel> = OrderListViewModel::class.java

    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        initOrderList()
        initRefresh()
        loadOrders()
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.memberOrderPageResult.observe(this) { data ->
            isLoading = false
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()

            val list = data.records.map { it.toOrderBean() }
            if (pageNum == 1) {
                orderListAdapter?.setData(list.toMutableList())
            } else {
                orderListAdapter?.addData(list)
            }
            // The empty view shows only when page 1 comes back with no records. An empty later
            // page keeps the rows already shown.
            binding.emptyLayout.visibility = if (pageNum == 1 && list.isEmpty()) View.VISIBLE else View.GONE
            binding.classicsFooter.setNoMoreData(!hasMore(data.current, data.pages, data.total, list.size))
        }
        viewModel.errorState.observe(this) {
            // Errors that arrive while no request is pending leave pageNum and the refresh state
            // alone.
            if (!isLoading) return@observe
            // Load-more raises pageNum before the request, so this step back makes the next
            // load-more ask for the same page again. A failure while loading page 3 leaves pageNum
            // at 2. Page 1 never drops below 1.
            if (pageNum > 1) pageNum -= 1
            isLoading = false
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()
        }
    }

    private fun initOrderList() {
        orderListAdapter = OrderListAdapter()
        binding.recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.adapter = orderListAdapter
    }

    private fun initRefresh() {
        binding.refreshLayout.setOnRefreshListener {
            // Refresh goes back to page 1 and turns load-more on again. During a pending request
            // it ends at once and leaves pageNum, as load-more does.
            if (isLoading) {
                binding.refreshLayout.finishRefresh()
                return@setOnRefreshListener
            }
            pageNum = 1
            binding.classicsFooter.setNoMoreData(false)
            loadOrders()
        }
        binding.refreshLayout.setOnLoadMoreListener {
            if (isLoading) {
                binding.refreshLayout.finishLoadMore()
            } else {
                // The increment comes before loadOrders so the request uses the new page. A
                // failure is undone by the error observer.
                pageNum++
                loadOrders()
            }
        }
    }

    private fun loadOrders() {
        // Finishing both animations ends whichever gesture led here.
        if (isLoading) {
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()
            return
        }
        isLoading = true
        viewModel.memberOrderPage(pageNum, pageSize)
    }

    /**
     * The server's page count is used first, then the total count, then whether the last page was
     * full. With pages 0 and total 45, pageNum 2 gives 40 < 45 (more), while pageNum 3 gives 60 ≥
     * 45 (no more). With neither count, 20 rows means more and 19 means none.
     */
    private fun hasMore(current: Long, pages: Long, total: Long, currentSize: Int): Boolean {
        return when {
            pages > 0L -> current < pages
            total > 0L -> pageNum.toLong() * pageSize < total
            else -> currentSize >= pageSize
        }
    }

    private fun V5MemberOrderItemData.toOrderBean(): OrderBean {
        // payTime is used when it is non-blank; otherwise orderTime.
        val rawTime = payTime?.takeIf { it.isNotBlank() } ?: orderTime
        // The price is formatted to two decimals, so an amount of 9.5 becomes "9.50".
        return OrderBean(
            orderNo,
            goodsName = packageName,
            orderNumber = orderNo,
            createDate = formatTime(rawTime),
            price = String.format(Locale.CHINA, "%.2f", amount),
            statusName = statusName,
            comicRechargeUserId = comicRechargeUserId
        )
    }

    private fun formatTime(raw: String?): String {
        if (raw.isNullOrBlank()) return ""
        // If TimeUtil throws on an unexpected format, the raw string is shown instead.
        return runCatching { TimeUtil.formatToFullDateTime(raw) }.getOrElse { raw }
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
    }
}
