/*
 * Completion presenter contract: one call that posts a finished workout's id.
 */
package com.belrovia.ui.workoutcompletion.presenter

interface WorkoutCompletionPresenter {
    fun postWorkoutCompletion(workoutId: String)
}
