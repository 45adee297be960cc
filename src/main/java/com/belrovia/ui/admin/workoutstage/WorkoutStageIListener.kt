/*
 * Click callback receiving the position of a tapped workout stage.
 */
package com.belrovia.ui.admin.workoutstage

interface WorkoutStageIListener {
    fun onStageClick(position: Int)
}
