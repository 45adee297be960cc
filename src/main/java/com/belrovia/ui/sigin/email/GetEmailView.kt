/*
 * Callbacks for the e-mail capture screen: PIN field, progress, alerts and onward screens.
 */
package com.belrovia.ui.sigin.email

interface GetEmailView {
    fun showOtp()
    fun showProgress()
    fun hideProgress()
    fun showAlert(message: String)
    fun showFinishingAlert(message: String)
    fun launchDashboard()
    fun launchChoosePregnancy()
    fun startResetPassword()
}
