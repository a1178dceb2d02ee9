/*
 * Exposes suspend calls for the activity features, all backed by one Retrofit service: new-user
 * gift entries and the day-2 benefit claim, new-user tasks, invite panel and tiers, classroom
 * categories and videos, the task list, ad-completion reports and a wheel. Each method builds any
 * request body from its arguments, calls the matching service method and returns the unwrapped
 * result. Two methods unwrap by hand through requestIO, handleResult and checkResponse from the
 * base class, and the rest go through the base class's execute. No state is kept besides the
 * lazily built service, so the calls need no set order.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.repository

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseRepository
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.ActivityApiService
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.AdCompletionRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.NewTaskData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.Day2BenefitClaimRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.config.RetrofitConfig
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.Day2BenefitClaimData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.NewUserDay2GiftEntryData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.ClassroomVideoDetailRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.ClassroomVideoListRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.InviteClaimTierRequest
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api.TaskAdCompletionRequest

class ActivityRepository : BaseRepository() {

    /**
     * Built once on first access by RetrofitConfig and then shared by every call below; Kotlin's
     * default lazy guards that first build across threads.
     */
    private val apiService by lazy {
        RetrofitConfig.createService(ActivityApiService::class.java)
    }

    /**
     * The map returned is whatever checkResponse yields from the response code, message and body,
     * so its keys come from the server.
     */
    suspend fun activityEntries(): Map<String, NewUserDay2GiftEntryData> {
        val response = handleResult(
            requestIO {
                apiService.activityEntries()
            }
        )
        return checkResponse(response.code(), response.message(), response.body())
    }

    suspend fun day2BenefitClaim(): Day2BenefitClaimData {
        val response = handleResult(
            requestIO {
                apiService.day2BenefitClaim(Day2BenefitClaimRequest())
            }
        )
        return checkResponse(response.code(), response.message(), response.body())
    }

    suspend fun newTaskInfo(): NewTaskData? = execute { apiService.newTaskInfo() }

    suspend fun adCompletion(eventId: String): NewTaskData = execute { apiService.adCompletion(AdCompletionRequest(eventId)) }

    suspend fun inviteSharePanel() = execute { apiService.inviteSharePanel() }

    suspend fun inviteActivity() = execute { apiService.inviteActivity() }

    suspend fun inviteClaimTier(tierId: Long) = execute { apiService.inviteClaimTier(InviteClaimTierRequest(tierId)) }

    suspend fun categoryList() = execute { apiService.categoryList() }

    suspend fun videoList(categoryId: Long?) = execute { apiService.videoList(ClassroomVideoListRequest(categoryId)) }

    suspend fun videoDetail(id: Long) = execute { apiService.videoDetail(ClassroomVideoDetailRequest(id)) }

    suspend fun taskList() = execute { apiService.taskList() }

    /**
     * Both ad reports share TaskAdCompletionRequest: this one sets only eventId and the referral
     * one only transId, so the other parameter keeps its default.
     */
    suspend fun taskAdCompletion(eventId: String) = execute { apiService.taskAdCompletion(TaskAdCompletionRequest(eventId = eventId)) }

    suspend fun referralAdCompletion(transId: String) =
        execute { apiService.referralAdCompletion(TaskAdCompletionRequest(transId = transId)) }

    suspend fun wheelInfo() = execute { apiService.wheelInfo() }

    suspend fun wheelSpin() = execute { apiService.wheelSpin() }
}
