/*
 * Declares how a subscription purchase is submitted and how pending work is cleared.
 */
package com.belrovia.ui.plan.presenter

interface PlanPresenter {
    fun postSubscriptionPlan(productId: String, purchaseToken: String, subscriptionType: String)
    fun clear()
}
