/*
 * Settings presenter contract with two calls, logout and clear.
 */
package com.belrovia.ui.settings.presenter

interface SettingsPresenter {
    fun logout()
    fun clear()
}
