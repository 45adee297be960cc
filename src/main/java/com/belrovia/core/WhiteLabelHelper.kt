package com.belrovia.core

import com.belrovia.BuildConfig

object WhiteLabelHelper {
    /**
     * WhiteLabel starts from here whenever need to enable/disable
     * also need to change in the network Client class
     */
    const val prenatal = "prenatalfree"
    const val beginner = "beginnerWorkout"
    const val FullBodyWorkout = "FullbodyWorkout"

    const val APPLICATION_NAME = "Prenatal"
    const val BEGINNER_WORKOUT_APPLICATION_NAME = "Beginner"
    const val FullBodyWorkoutApplication = "Full Body Workout"
    const val SKU_FULL_BODY_WORKOUT_MONTHLY = "power20.free.fullbodyworkout.monthly"
    const val SKU_FULL_BODY_WORKOUT_SIX_MONTHLY = "power20.free.fullbodyworkout.sixmonthly"
    const val SKU_FULL_BODY_WORKOUT_YEARLY = "power20.free.fullbodyworkout.yearly"

    fun getApplicationName(): String {
        // The result is sent as the application header by NetworkClient. This build's flavor is
        // prenatalfree, so the second branch is taken and "Prenatal" is returned.
        return if(BuildConfig.FLAVOR == beginner){
            BEGINNER_WORKOUT_APPLICATION_NAME
        }else if(BuildConfig.FLAVOR == prenatal){
            APPLICATION_NAME
        }else{
            FullBodyWorkoutApplication
        }
    }

}
