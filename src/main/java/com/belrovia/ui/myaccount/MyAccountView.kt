/*
 * Account screen callbacks: alerts, finishing alerts, progress, and UI and profile refresh. Hiding
 * progress reports whether an update succeeded.
 */
package com.belrovia.ui.myaccount

interface MyAccountView {
    fun showAlert(message: String)
    fun updateUI()
    fun showFinishingAlert(message: String)
    fun showProgress()
    fun hideProgress(isupdatesuccess: Boolean)
    fun updateUIProfile()
}
