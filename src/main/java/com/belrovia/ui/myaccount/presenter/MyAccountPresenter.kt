/*
 * Account actions: load the profile, create a workout stage, and update the name and stage.
 */
package com.belrovia.ui.myaccount.presenter

interface MyAccountPresenter {
    fun getUserProfile()
    fun createWorkoutStage(id: String, date: String)
    fun updateUserName(name: String, stage: String, date: String)
}
