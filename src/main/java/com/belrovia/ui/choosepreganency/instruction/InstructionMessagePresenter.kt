/*
 * Creates a workout stage from a stage id and a date string.
 */
package com.belrovia.ui.choosepreganency.instruction

interface InstructionMessagePresenter {
    fun createWorkoutStage(id: String, date: String)
}
