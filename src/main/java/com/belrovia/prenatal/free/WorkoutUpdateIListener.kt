/*
 * Callbacks for update and preview clicks on a workout entry.
 */
package com.belrovia.prenatal.free

import com.belrovia.network.response.workout.Workouts

interface WorkoutUpdateIListener {
    fun onUpdateClick(workouts: Workouts)
    fun onPreviewClick(workouts: Workouts)
}
