/*
 * Callbacks through which the sign-up presenter drives progress, alerts and navigation.
 */
package com.belrovia.ui.sigup

interface SignUpView {
    fun showProgress()
    fun hideProgress()
    fun onSignupSuccess()
    fun showAlert(message:String)
    fun launchDashboard()
    fun launchGetEmailScreen()
    fun launchChoosePregnancy()
}
