/*
 * Completion screen callbacks; updateUI takes the count, the ring maximum and dates grouped under
 * month labels.
 */
package com.belrovia.ui.workoutcompletion

import java.util.Date

interface WorkoutCompletionView {
    fun updateUI(workoutCount: Int, maxProgress: Int, workoutList: List<Pair<String, List<Date>>>)
    fun showMessage(message: String)
    fun showProgress()
    fun hideProgress()
}
