/*
 * Request body naming the onboarding stage, sent by WorkoutLevelViewModel.onSubmit.
 */
package com.belrovia.network.request

class CreateBeginnerWorkoutStageRequest(val onboard_stage: String)
