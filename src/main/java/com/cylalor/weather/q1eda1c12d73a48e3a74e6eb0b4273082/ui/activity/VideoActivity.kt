/*
 * Shows a screen with a list of classroom videos, a horizontal category strip and an optional
 * banner, and opens a player for the chosen video. initData builds both lists, then asks the view
 * model for categories and banners. When categories arrive, a null-id entry is put first and
 * selected, and all videos are loaded. Tapping a category reloads the list with that category's
 * id. Tapping a video stores its orientation and requests its detail, and the detail observer
 * starts VideoPlayActivity. initClick uses videoAdapter, so it needs setupRecyclerView to have run
 * first.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.activity

import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseActivity
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.CustomerUtils
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.ToastUtil
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.ClassroomVideoData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.BannerConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.databinding.ActivityVideoBinding
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.manage.AnnouncementJumpManage
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.VideoAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.VideoBean
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.VideoCategoryAdapter
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.adapter.VideoCategoryBean
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel.ClassroomViewModel

class VideoActivity : BaseActivity<ActivityVideoBinding, ClassroomViewModel>() {
    private val categoryAdapter = VideoCategoryAdapter()
    /**
     * Assigned only in setupRecyclerView, which initData calls; any use before that throws.
     */
    private lateinit var videoAdapter: VideoAdapter
    /**
     * Taken from the launching intent (default 0) and passed unchanged to the player under the
     * same key.
     */
    private var minWatchSeconds = 0
    /**
     * Overwritten on each video tap; the detail observer reads it only when the detail has no
     * orientation.
     */
    private var pendingOrientation = 1

    companion object {
        private const val CATEGORY_ALL = "全部"
        /**
         * Public, so the screen that opens this one can use the same key; the player extra reuses
         * it too.
         */
        const val EXTRA_MIN_WATCH_SECONDS = "min_watch_seconds"
    }

    override fun getViewBinding(): ActivityVideoBinding = ActivityVideoBinding.inflate(layoutInflater)
    override fun getViewModelClass(): Class<ClassroomViewModel> = ClassroomViewModel::class.java

    override fun initObserver() {
        super.initObserver()
        // Each non-empty emission shows the banner, sets its data and sets the click listener
        // again; an empty list hides it.
        viewModel.bannerListResult.observe(this) { list ->
            if (list.isNotEmpty()) {
                binding.bannerView.visibility = android.view.View.VISIBLE
                binding.bannerView.setData(list)
                binding.bannerView.setOnBannerClickListener { banner -> onBannerClick(banner) }
            } else {
                binding.bannerView.visibility = android.view.View.GONE
            }
        }
        viewModel.categoryListResult.observe(this) { categories ->
            val list = mutableListOf<VideoCategoryBean>()
            // The null id at index 0 matches the setData(list, 0) selection and the
            // videoList(null) call below.
            list.add(VideoCategoryBean(null, CATEGORY_ALL))
            list.addAll(categories.map { VideoCategoryBean(it.id, it.name ?: "") })
            categoryAdapter.setData(list, 0)
            // Every category emission loads the list again with no category filter.
            viewModel.videoList(null)
        }
        viewModel.videoListResult.observe(this) { list ->
            val videoList = list.map { toVideoBean(it) }
            videoAdapter.setData(videoList)
        }
        viewModel.videoDetailResult.observe(this) { detail ->
            val url = detail.videoUrl
            // A null or blank URL shows a toast and does not open the player.
            if (!url.isNullOrBlank()) {
                val intent = Intent(this, VideoPlayActivity::class.java)
                intent.putExtra("video_url", url)
                intent.putExtra("video_title", detail.title ?: "")
                intent.putExtra("video_desc", detail.description ?: "")
                intent.putExtra(EXTRA_MIN_WATCH_SECONDS, minWatchSeconds)
                // 优先使用接口返回的 orientation，兜底使用列表页传来的 orientation
                intent.putExtra("video_orientation", detail.orientation ?: pendingOrientation)
                startActivity(intent)
            } else {
                ToastUtil.showMessage("视频地址为空，请稍后再试")
            }
        }
    }

    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        minWatchSeconds = intent.getIntExtra(EXTRA_MIN_WATCH_SECONDS, 0)
        setupRecyclerView()
        setupCategoryRecyclerView()
        viewModel.categoryList()
        viewModel.bannerList("classroom")
    }

    private fun onBannerClick(banner: BannerConfigData) {
        // A null jumpUrl returns at once; an empty one does nothing.
        val url = banner.jumpUrl ?: return
        if (url.isNotEmpty()) {
            // Only the "external" type with "http" in the URL opens the system viewer; any other
            // non-empty URL, including an external one without "http", goes to
            // AnnouncementJumpManage.jump.
            if (banner.jumpType == "external" && url.contains("http")) {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    ToastUtil.showMessage("未安装浏览器或不支持该操作")
                }
            } else {
                AnnouncementJumpManage.jump(this, url)
            }
        }
    }

    override fun initClick() {
        super.initClick()
        binding.ivBack.setOnClickListener { finish() }
        binding.ivRightIcon1.setOnClickListener { CustomerUtils.onLineCustomer(this) }
        binding.ivRightIcon2.setOnClickListener { startActivity(Intent(this, FeedbackActivity::class.java)) }
        // The first entry has a null id, so tapping it calls videoList(null) and shows every
        // video.
        categoryAdapter.setOnItemClick { categoryBean, _ ->
            viewModel.videoList(categoryBean.id)
        }
        videoAdapter.setOnItemClickListener(object : VideoAdapter.OnItemClickListener {
            override fun onItemClick(view: android.view.View, position: Int, dataBean: VideoBean?) {
                // The id comes from toVideoBean as data.id.toString(). If it does not parse as a
                // Long, the tap is ignored.
                val videoId = dataBean?.id?.toLongOrNull() ?: return
                // 记录列表页的 orientation，作为详情接口未返回 orientation 时的兜底
                pendingOrientation = dataBean.orientation
                // The result comes back through videoDetailResult, which reads pendingOrientation
                // at that point.
                viewModel.videoDetail(videoId)
            }
        })
    }

    private fun setupRecyclerView() {
        videoAdapter = VideoAdapter()
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = videoAdapter
        binding.recyclerView.setHasFixedSize(true)
    }

    private fun setupCategoryRecyclerView() {
        binding.categoryRv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.categoryRv.adapter = categoryAdapter
        // With no item animator, category selection updates redraw at once without animation.
        binding.categoryRv.itemAnimator = null
    }

    /**
     * Arguments are positional and must follow VideoBean's constructor order. Missing text becomes
     * "". A viewCountShow of 12 gives "12人在学", and 0 or less gives "". A null orientation becomes
     * 1, the same as pendingOrientation's default.
     */
    private fun toVideoBean(data: ClassroomVideoData): VideoBean = VideoBean(
        data.id.toString(),
        data.title ?: "",
        data.description ?: "",
        data.coverUrl ?: "",
        "",
        if (data.viewCountShow > 0) "${data.viewCountShow}人在学" else "",
        "",
        data.orientation ?: 1
    )
}
