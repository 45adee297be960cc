/*
 * Declares the Retrofit HTTP endpoints the app calls: login and social login, profile and
 * subscription management, text and sound libraries, workouts, workout stages, history and
 * notifications. Retrofit turns each annotated method into a request. Its relative path is
 * resolved against the base URL of the Retrofit instance, and the converter serializes any @Body
 * object. Most methods return a cold RxJava Observable, so nothing is sent until subscription and
 * each subscription sends a new request. Non-2xx statuses arrive as errors, except where the type
 * wraps Response.
 */
package com.galvator.app.network

import com.belrovia.network.request.CancelReasonRequest
import com.belrovia.network.request.CreateBeginnerWorkoutStageRequest
import com.belrovia.network.request.CreateWorkoutStageRequest
import com.belrovia.network.request.FacebookLoginRequest
import com.belrovia.network.request.InstaLoginRequest
import com.belrovia.network.request.PasswordRequest
import com.belrovia.network.request.ProfileRequest
import com.belrovia.network.request.SignupRequest
import com.belrovia.network.request.SubscriptionRequest
import com.belrovia.network.request.TodayWorkoutRequest
import com.belrovia.network.request.UserRequest
import com.belrovia.network.request.UserUpdateRequest
import com.belrovia.network.request.WorkoutCompleteRequest
import com.belrovia.network.request.notification.NotificationRequest
import com.belrovia.network.request.workout.WorkoutUpdate
import com.belrovia.network.request.workout.WorkoutstageRequest
import com.belrovia.network.response.AppVersionCheck
import com.belrovia.network.response.BeginnerDashboardProgress
import com.belrovia.network.response.BeginnerWorkoutStages
import com.belrovia.network.response.SignUpResponse
import com.belrovia.network.response.SoundLibraryResponse.SoundLibraryListResponse
import com.belrovia.network.response.TextLibraryListResponse.TextLibraryListResponse
import com.belrovia.network.response.TextLibraryListResponse.TextLibrarySpecificContentResponse
import com.belrovia.network.response.TodayWorkoutResponse.TodayWorkoutResponse
import com.belrovia.network.response.TodayWorkoutResponse.WorkoutListResponse
import com.belrovia.network.response.UserUpdateResponse
import com.belrovia.network.response.cancelsubscription.CancelReason
import com.belrovia.network.response.cancelsubscription.CancelSubmitResponse
import com.belrovia.network.response.dashboard.CheckSubscriptionResponse
import com.belrovia.network.response.forgotpassword.ForgotPasswordResponse
import com.belrovia.network.response.instagram.InstagramUserDetailsResponse
import com.belrovia.network.response.notification.NotificationResponse
import com.belrovia.network.response.plan.PlanResponse
import com.belrovia.network.response.resetpassword.ResetPasswordResponse
import com.belrovia.network.response.user.SocialLoginResponse
import com.belrovia.network.response.user.UserResponse
import com.belrovia.network.response.user.WorkoutStages
import com.belrovia.network.response.workout.WorkoutStagesResponse
import com.belrovia.network.response.workout.WorkoutsListResponse
import com.belrovia.network.response.workoutcompletion.WorkoutCompletionResponse
import com.belrovia.network.response.workouthistory.WorkoutHistoryResponse

import io.reactivex.Observable

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface RequestInterface {
    @POST("Users/login")
    fun login(@Body userRequest: UserRequest): Observable<UserResponse>


    @POST("SoundLibraries/list")
    fun getSoundLibarariesList(): Observable<SoundLibraryListResponse>


    @POST("TextLibraries/list")
    fun getTextLibrariesList(): Observable<TextLibraryListResponse>

    /**
     * The id is URL-encoded into a single path segment, so a value containing a slash cannot add
     * extra segments.
     */
    @GET("TextLibraries/{id}")
    fun GetSpecificJsonContentFromTextLibraryList(
        @Path("id") id: String
    ): Observable<TextLibrarySpecificContentResponse>

    /**
     * Posts the profile request to verify a token and returns the same UserResponse model as
     * login.
     */
    @POST("Users/tokenVerify")
    fun getUserDetails(@Body profileRequest: ProfileRequest): Observable<UserResponse>

    @POST("Workouts/getTodayWorkout")
    fun GetTodaysWorkout(@Body todayWorkoutRequest: TodayWorkoutRequest): Observable<TodayWorkoutResponse>

    /**
     * Uses the same request body and response type as GetTodaysWorkout; only the endpoint path
     * differs.
     */
    @POST("Workouts/getFreeWorkout")
    fun GetTodaysFreeWorkout(@Body todayWorkoutRequest: TodayWorkoutRequest): Observable<TodayWorkoutResponse>

    @GET("Workouts/{id}")
    fun getAdminPreviewWorkoutById(@Path("id") id: String): Observable<WorkoutListResponse>

    /**
     * socialInstagramLogin posts to this same path with a different request body; both responses
     * are parsed as SocialLoginResponse.
     */
    @POST("Users/socialMediaLogin")
    fun socialLogin(@Body socialLoginRequest: FacebookLoginRequest): Observable<SocialLoginResponse>

    @POST("Users/create")
    fun signUp(@Body signupRequest: SignupRequest): Observable<SignUpResponse>

    @POST("Users/subscription")
    fun postSubscription(@Body subscriptionRequest: SubscriptionRequest): Observable<PlanResponse>

    @POST("Users/resetPassword")
    fun resetPassword(@Body passwordRequest: PasswordRequest): Observable<ResetPasswordResponse>

    /**
     * verify and verifyGetEmail hit the same endpoint with an untyped body, which the converter
     * serializes from its runtime class; they differ only in the model the response is parsed
     * into.
     */
    @POST("Users/verify")
    fun verify(@Body verifyRequest: Any): Observable<ForgotPasswordResponse>

    @POST("Users/verify")
    fun verifyGetEmail(@Body verifyRequest: Any): Observable<SocialLoginResponse>

    @POST("Users/update")
    fun updateUsername(@Body userUpdateRequest: UserUpdateRequest): Observable<UserUpdateResponse>

    @POST("Users/socialMediaLogin")
    fun socialInstagramLogin(@Body instaLoginRequest: InstaLoginRequest): Observable<SocialLoginResponse>

    /**
     * Like every other path here, this one is resolved against the Retrofit instance's base URL;
     * the token is sent as the access_token query parameter.
     */
    @GET("v1/users/self/")
    fun getInstagramDetails(@Query("access_token") accessToken: String):
            Observable<InstagramUserDetailsResponse>

    @GET("Users/subscription/check")
    fun checkSubscription(): Observable<CheckSubscriptionResponse>

    @GET("UserWorkouts/workoutHistory")
    fun getWorkoutHistory(): Observable<WorkoutHistoryResponse>

    @GET("UserWorkouts/last30DaysWorkout")
    fun getWorkoutProgress(): Observable<BeginnerDashboardProgress>

    @POST("UserWorkouts/complete")
    fun postWorkoutCompletion(@Body workoutCompleteRequest: WorkoutCompleteRequest): Observable<WorkoutCompletionResponse>

    //posting back customer reason for unsubscribing  to the server
    @POST("Users/cancelSubscription")
    fun submitCancelReason(@Body cancelReasonRequest: CancelReasonRequest): Observable<CancelSubmitResponse>

    //Get  the cancel reasons from server
    @GET("SubscriptionCancelReasons")
    fun getCancelReasons(): Observable<List<CancelReason>>

    /**
     * Wrapping the result in Response makes every HTTP status, errors included, arrive as a value
     * instead of onError. Void discards the body, so callers must check the status code
     * themselves.
     */
    @POST("Users/logout")
    fun logout(): Observable<Response<Void>>

    @GET("Users/notificationSettings")
    fun getUserNotificationSettings(): Observable<NotificationResponse>

    @POST("Users/notificationSettings")
    fun postUserNotification(@Body notificationRequest: NotificationRequest): Observable<NotificationResponse>


    @GET("AppVersions/findOne")
    fun getAppVersionCheck(): Observable<AppVersionCheck>

    /**
     * createBeginnerWorkoutStage posts to this same path with a different body and response model.
     */
    @POST("Users/{id}/workoutStage/create")
    fun createWorkoutStage(
        @Path("id") id:String,
        @Body createWorkoutStageRequest: CreateWorkoutStageRequest): Observable<WorkoutStages>

    /**
     * Returns a Retrofit Call instead of an Observable, so nothing is sent until the caller
     * invokes execute or enqueue, and a Call can be executed only once.
     */
    @POST("Users/{id}/workoutStage/create")
    fun createBeginnerWorkoutStage(
        @Path("id") id:String,
        @Body createBeginnerWorkoutStageRequest: CreateBeginnerWorkoutStageRequest): Call<BeginnerWorkoutStages>

    /**
     * The response is a top-level JSON array mapped straight to a list, as with the cancel reasons
     * endpoint.
     */
    @GET("WorkoutStages")
    fun getWorkoutStages(): Observable<List<WorkoutStagesResponse>>

    @POST("Workouts/list")
    fun getWorkoutsbySatge(@Body workoutStageRequest: WorkoutstageRequest):
            Observable<WorkoutsListResponse>

    /**
     * The response is parsed back into the same WorkoutUpdate type that was sent.
     */
    @POST("Workouts/edit")
    fun updateWorkouts(@Body workoutUpdate: WorkoutUpdate):
            Observable<WorkoutUpdate>
}
