/*
 * Loads cancellation reasons as soon as it is constructed and sends the chosen reason's id back to
 * the server, driving the view's progress, alert and data calls. Both requests run on the io
 * scheduler and deliver results on the main thread. Each subscription goes into one
 * CompositeDisposable, so clear() drops any pending results. Network availability is checked
 * before each request; when offline, only a network error alert is shown and nothing is sent.
 */
package com.belrovia.ui.cancelsubscription.presenter

import android.content.Context

import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.CancelReasonRequest
import com.belrovia.network.response.cancelsubscription.CancelReason
import com.belrovia.network.response.cancelsubscription.CancelSubmitResponse
import com.belrovia.ui.cancelsubscription.CancelSubscriptionView
import com.belrovia.ui.cancelsubscription.model.Reasonmodel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class CancelSubscriptionImpl(
    private val cancelSubscriptionView: CancelSubscriptionView,
    private val context: Context
) : CancelSubscription {

    /**
     * Nullable, but it is set at construction and never reassigned, so the safe calls always reach
     * it.
     */
    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()
    /**
     * Holds the last value passed to submitReason, including null.
     */
    private var reasonModel : Reasonmodel ?= null

    /**
     * The fetch starts during construction, so the view must already accept showProgress and
     * showAlert calls when this object is created.
     */
    init {

        val network = NetworkUtils.isNetworkAvailable()
        if (network) {
            cancelSubscriptionView.showProgress()
            compositeDisposable?.add(
                NetworkClient.getNetworkClient(context)
                    .getCancelReasons()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handleGetReasonSuccess, this::handleGetReasonFail)
            )

        } else {
            cancelSubscriptionView.showAlert(
                context.resources.getString(
                    R.string.network_error
                )
            )
        }
    }

    private fun handleGetReasonSuccess(cancelReasons: List<CancelReason>) {
        cancelSubscriptionView.hideProgress(false)
        val reasons = ArrayList<Reasonmodel>()
        // On an empty list the progress is hidden but loadData is never called, so the view
        // receives no rows.
        if (cancelReasons != null && cancelReasons.isNotEmpty()) {
            // The first reason in the list starts out selected
            cancelReasons.forEachIndexed { i, reason ->
                if (reason != null && reason.id != null && reason.reasons != null) {
                    // Only index 0 can start selected: for entries [missing id, X, Y], the first
                    // is skipped and both X and Y start unselected.
                    if (i == 0){
                        reasons.add(Reasonmodel(reason.reasons, true,reason.id))
                    }else{
                        reasons.add(Reasonmodel(reason.reasons, false,reason.id))
                    }
                }
            }
            cancelSubscriptionView.loadData(reasons)
        }
    }

    private fun handleGetReasonFail(error: Throwable) {
        cancelSubscriptionView.hideProgress(false)
        // When ErrorParser returns null, no alert is shown, though the progress has already been
        // hidden.
        val err = ErrorParser.getError(error)
        if (err != null) {
            cancelSubscriptionView.showAlert(err)
        }
    }

    /**
     * A null model sends nothing and shows no progress, but the offline alert still appears when
     * there is no network.
     */
    override fun submitReason(reasonModel: Reasonmodel?) {
        this.reasonModel = reasonModel
        val network = NetworkUtils.isNetworkAvailable()
        if (network) {
            reasonModel?.let {
                val cancelReasonRequest = CancelReasonRequest(it.reasonId)
                cancelSubscriptionView.showProgress()
                compositeDisposable?.add(
                    NetworkClient.getNetworkClient(context)
                        .submitCancelReason(cancelReasonRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::handleSubmitResponse, this::handleSubmitFail)
                )
            }
        } else {
            cancelSubscriptionView.showAlert(
                context.resources.getString(
                    R.string.network_error
                )
            )
        }
    }

    private fun handleSubmitResponse(cancelSubmitResponse: CancelSubmitResponse) {
        // Success passes true to hideProgress, while both failure paths pass false; the response
        // body itself is not read.
        cancelSubscriptionView.hideProgress(true)
    }

    private fun handleSubmitFail(error: Throwable) {
        cancelSubscriptionView.hideProgress(false)
        val err = ErrorParser.getError(error)
        if (err != null) {
            cancelSubscriptionView.showAlert(err)
        }
    }

    /**
     * clear(), unlike dispose(), leaves the container usable, so later submitReason calls can
     * still add subscriptions.
     */
    fun clear() {
        compositeDisposable?.clear()
    }
}
