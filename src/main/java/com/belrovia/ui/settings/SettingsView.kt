/*
 * Settings screen callbacks: progress on and off, alerts, logout success.
 */
package com.belrovia.ui.settings

interface SettingsView {
    fun hideProgress()
    fun showAlert(message: String)
    fun onLogoutSuccess()
    fun showProgress()
}
