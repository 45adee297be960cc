/*
 * Sends a completed subscription purchase to the backend and passes the outcome to the PlanView.
 * postSubscriptionPlan builds a receipt from the app's package name and the purchase details,
 * tagged with the platform "android". It runs the call on the IO scheduler and delivers the result
 * on the main thread. Success opens the workout download, while failure hides progress and shows
 * the parsed error. clear() drops the pending request.
 */
package com.belrovia.ui.plan.presenter

import android.content.Context
import android.util.Log

import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.SubscriptionReceiptData
import com.belrovia.network.request.SubscriptionRequest
import com.belrovia.network.response.plan.PlanResponse
import com.belrovia.ui.plan.PlanView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class PlanPresenterImpl(
    private var planView: PlanView,
    private var context: Context
) : PlanPresenter {

    /**
     * Null until the first online postSubscriptionPlan call, so clear() does nothing before then.
     */
    private var compositeDisposable: CompositeDisposable? = null

    override fun clear() {
        compositeDisposable?.clear()
    }

    override fun postSubscriptionPlan(
        productId: String,
        purchaseToken: String,
        subscriptionType: String
    ) {
        // When offline, no request is sent and only the network error string is shown.
        if (NetworkUtils.isNetworkAvailable()) {
            val packageName = context.packageName
            val subscriptionReceiptData =
                SubscriptionReceiptData(packageName, productId, purchaseToken, subscriptionType)
            val subscriptionRequest = SubscriptionRequest(subscriptionReceiptData, "android")

            Log.d("Subscription Request", subscriptionRequest.toString())
            // Every call creates a new container that replaces any earlier one, so clear() reaches
            // only the latest request.
            compositeDisposable = CompositeDisposable()

            compositeDisposable?.add(
                NetworkClient.getNetworkClient(context).postSubscription(subscriptionRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ handleSuccess(it) }, { handleFailure(it) })
            )
        } else {
            planView.showMessage(context.resources.getString(R.string.network_error))
        }
    }

    private fun handleFailure(error: Throwable) {
        planView.hideProgress()
        // If the parser yields null, progress is still hidden but no message appears.
        ErrorParser.getError(error)?.let { planView.showMessage(it) }
    }

    private fun handleSuccess(planResponse: PlanResponse) {
        planView.launchDownloadWorkout()
    }

}
