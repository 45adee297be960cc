/*
 * Holds LiveData for a beginner workout stage submission. onSubmit passes the request to
 * WorkoutLevelRepository.submitAnswer with three callbacks, which store the response body, the
 * whole response or the throwable, each in its own LiveData. selectedFirstLevel holds a
 * FirstLevelOptions choice.
 */
package com.belrovia.ui.beginner_workout_stages

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belrovia.network.request.CreateBeginnerWorkoutStageRequest
import com.belrovia.network.response.BeginnerWorkoutStages
import com.belrovia.ui.beginner_workout_stages.model.FirstLevelOptions
import retrofit2.Response

class WorkoutLevelViewModel : ViewModel() {
    val selectedFirstLevel = MutableLiveData<FirstLevelOptions>()
    val userResponse = MutableLiveData<BeginnerWorkoutStages?>()
    val userErrorResponse = MutableLiveData<Response<BeginnerWorkoutStages?>>()
    val userThrowable = MutableLiveData<Throwable>()

    fun onSubmit(context: Context, userId: String, request: CreateBeginnerWorkoutStageRequest) {
        // Setting value requires the main thread, so these callbacks must run there.
        WorkoutLevelRepository.submitAnswer(context, userId, request,
            { _, response -> userResponse.value = response.body() },
            { _, response -> userErrorResponse.value = response },
            { _, t -> userThrowable.value = t })
    }
}
