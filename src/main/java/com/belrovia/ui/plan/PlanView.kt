/*
 * Plan screen callbacks: start the workout download, show messages and toggle progress.
 */
package com.belrovia.ui.plan

interface PlanView {
    fun launchDownloadWorkout()
    fun showMessage(message: String)
    fun showProgress()
    fun hideProgress()
}
