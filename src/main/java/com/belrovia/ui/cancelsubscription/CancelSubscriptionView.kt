/*
 * Cancel-subscription screen callbacks: finish, load reasons, alert, and show or hide progress.
 * Hiding progress takes a flag for showing Play Store account details.
 */
package com.belrovia.ui.cancelsubscription

import com.belrovia.ui.cancelsubscription.model.Reasonmodel

interface CancelSubscriptionView {
    fun finishActivity()
    fun loadData(reasonList: ArrayList<Reasonmodel>)
    fun showAlert(message: String)
    fun hideProgress(showPlaystoreAccountDetails: Boolean)
    fun showProgress()
}
