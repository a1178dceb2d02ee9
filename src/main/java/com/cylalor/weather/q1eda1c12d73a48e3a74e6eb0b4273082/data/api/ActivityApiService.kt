/*
 * Retrofit interface for activity features: the entry map, the day-two benefit, new-user and
 * task-centre tasks with their ad completions, invites, classroom videos and the lucky wheel.
 * Every call is a suspending POST. Its Response carries HTTP errors as values, while network
 * failures throw from the call itself. Payloads arrive wrapped in BaseResponse.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.api

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.base.BaseResponse
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.Day2BenefitClaimData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.NewUserDay2GiftEntryData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.ClassroomCategoryData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.ClassroomVideoData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.ClassroomVideoDetailData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.InviteActivityData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.InviteClaimTierData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.InviteSharePanelData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.activity.NewTaskData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.task.LuckyWheelData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.task.LuckyWheelSpinData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.task.TaskData
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.data.model.remote.task.TaskRewardData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 活动接口
 */
interface ActivityApiService {

    /**
     * Returns the entries as a map keyed by string, each value decoded as
     * NewUserDay2GiftEntryData.
     */
    @POST("activity/entries")
    suspend fun activityEntries(): Response<BaseResponse<Map<String, NewUserDay2GiftEntryData>>>

    /**
     * Claims the day-two benefit described by the request body and returns the claim result.
     */
    @POST("activity/day2Benefit/claim")
    suspend fun day2BenefitClaim(@Body request: Day2BenefitClaimRequest): Response<BaseResponse<Day2BenefitClaimData>>

    /** The new-user task of the home screen, or null when the user has none. */
    @POST("activity/newTask/info")
    suspend fun newTaskInfo(): Response<BaseResponse<NewTaskData?>>

    /** A watched task ad, counted once per eventId; answers the task after it. */
    @POST("activity/newTask/adCompletion")
    suspend fun adCompletion(@Body request: AdCompletionRequest): Response<BaseResponse<NewTaskData>>

    /**
     * Fetches the invite share panel data without a request body.
     */
    @POST("activity/invite/sharePanel")
    suspend fun inviteSharePanel(): Response<BaseResponse<InviteSharePanelData>>

    /**
     * Loads the invite activity state without a request body.
     */
    @POST("activity/invite/info")
    suspend fun inviteActivity(): Response<BaseResponse<InviteActivityData>>

    /**
     * Claims the single invite tier named in the request.
     */
    @POST("activity/invite/claimTier")
    suspend fun inviteClaimTier(@Body request: InviteClaimTierRequest): Response<BaseResponse<InviteClaimTierData>>

    /**
     * Lists all classroom categories without a filter body.
     */
    @POST("activity/classroom/categories")
    suspend fun categoryList(): Response<BaseResponse<List<ClassroomCategoryData>>>

    /**
     * Lists the videos for the category in the body; categoryId is nullable.
     */
    @POST("activity/classroom/videos")
    suspend fun videoList(@Body request: ClassroomVideoListRequest): Response<BaseResponse<List<ClassroomVideoData>>>

    /**
     * Fetches one video by the Long id in the request.
     */
    @POST("activity/classroom/video/detail")
    suspend fun videoDetail(@Body request: ClassroomVideoDetailRequest): Response<BaseResponse<ClassroomVideoDetailData>>

    /**
     * Lists the task-centre tasks without a body.
     */
    @POST("activity/task/list")
    suspend fun taskList(): Response<BaseResponse<List<TaskData>>>

    /** A watched ad of a task-centre task (the home screen's new-user task has its own). */
    @POST("activity/task/adCompletion")
    suspend fun taskAdCompletion(@Body request: TaskAdCompletionRequest): Response<BaseResponse<TaskRewardData>>

    /**
     * Takes the same request type as taskAdCompletion but posts to the referral path, returning
     * the same TaskRewardData shape.
     */
    @POST("activity/task/referralAdCompletion")
    suspend fun referralAdCompletion(@Body request: TaskAdCompletionRequest): Response<BaseResponse<TaskRewardData>>

    /**
     * Loads the lucky wheel state without a request body.
     */
    @POST("activity/wheel/info")
    suspend fun wheelInfo(): Response<BaseResponse<LuckyWheelData>>

    /**
     * Performs one spin without a body and returns LuckyWheelSpinData.
     */
    @POST("activity/wheel/spin")
    suspend fun wheelSpin(): Response<BaseResponse<LuckyWheelSpinData>>
}
