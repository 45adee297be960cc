/*
 * Presenter calls for workout loading: the sound library (which takes the view), the text library,
 * JSON content by id, today's workout or free workout from a TodayWorkoutRequest, and a preview by
 * id.
 */
package com.belrovia.ui.workoutloading.presenter

import com.belrovia.network.request.TodayWorkoutRequest
import com.belrovia.ui.workoutloading.DownloadWorkoutView

interface DownloadWorkoutPresenter {
    fun SoundLibaryList(downloadworkoutview: DownloadWorkoutView)
    fun getTextLibraryList()
    fun getSpecificJsonContent(id: String)
    fun getTodaysFreeWorkout(todayWorkoutRequest: TodayWorkoutRequest)
    fun getTodaysWorkout(todayWorkoutRequest: TodayWorkoutRequest)
    fun getWorkoutPreviewId(id: String)
}
