/*
 * Serves the classroom screens with four requests, each aimed at its own LiveData through request.
 * Banners come from SystemRepository by position, while categories, video lists and video details
 * come from ActivityRepository.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.viewmodel

import androidx.lifecycle.MutableLiveData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseViewModel
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.ClassroomCategoryData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.ClassroomVideoData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.ClassroomVideoDetailData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.system.BannerConfigData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.ActivityRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository.SystemRepository

/**
 * 课堂：分类、视频列表与详情
 */
class ClassroomViewModel : BaseViewModel() {
    private val activityRepository by lazy { ActivityRepository() }
    private val systemRepository by lazy { SystemRepository() }

    /**
     * bannerListResult holds the same list type that BannerView.setData accepts.
     */
    val bannerListResult = MutableLiveData<List<BannerConfigData>>()
    val categoryListResult = MutableLiveData<List<ClassroomCategoryData>>()
    val videoListResult = MutableLiveData<List<ClassroomVideoData>>()
    val videoDetailResult = MutableLiveData<ClassroomVideoDetailData>()

    /**
     * position is passed unchanged; which banners match it is decided by the repository.
     */
    fun bannerList(position: String) = request(bannerListResult) { systemRepository.bannerList(position) }

    fun categoryList() = request(categoryListResult) { activityRepository.categoryList() }

    /**
     * categoryId is nullable and passed as is, so a null reaches the repository unchanged.
     */
    fun videoList(categoryId: Long?) = request(videoListResult) { activityRepository.videoList(categoryId) }

    fun videoDetail(id: Long) = request(videoDetailResult) { activityRepository.videoDetail(id) }
}
