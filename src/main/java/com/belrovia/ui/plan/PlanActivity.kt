/*
 * Shows the subscription plan picker, tracks the chosen period and runs a billing purchase for it.
 * BillingManager reports the available SkuDetails through onQueryPurchasesFinished, which fills
 * purchasesResult and the price labels half a second later. The subscribe, trial and submit
 * actions then pick an entry from that list by build flavor and selected period. When billing
 * returns OK, each purchase is parsed with Gson and, four seconds later, sent to the presenter
 * with the period string. subscriptionPeriodString is the shared state: plan clicks write it, and
 * the billing, upload and analytics code read it.
 */
package com.belrovia.ui.plan

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belrovia.BuildConfig
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.myaccount.WebViewActivity
import com.belrovia.ui.plan.billing.BillingManager
import com.belrovia.ui.plan.billing.PurchaseResponse
import com.belrovia.ui.plan.presenter.PlanPresenter
import com.belrovia.ui.plan.presenter.PlanPresenterImpl
import com.belrovia.ui.workoutloading.DownloadWorkout
import com.belrovia.utils.ViewUtil
import kotlinx.android.synthetic.main.activity_plan.*

class PlanActivity : BaseActivity(), BillingManager.BillingUpdatesListener, PlanView {


    // Created in onCreate. Every use goes through ?., so a call made before onCreate does nothing
    // instead of throwing.
    private var billingManager: BillingManager ?= null
    // Assigned in onCreate. onDestroy and the delayed upload in displayMsgForPurchasesCheck both
    // read it.
    private lateinit var presenter : PlanPresenter
    // Read once from the IS_SUBSCRIBED extra. It picks the header texts and decides whether
    // launchDownloadWorkout logs the trial sign-up event.
    private var isSubscribed = false
    // Captured from clPlan1 in initPrenatalBodyWorkoutViews. Card clicks assign this same instance
    // to whichever of clPlan1 or clPlan2 should look small.
    var planSmallLp: ViewGroup.LayoutParams? = null
    // Captured from clPlan3 before any click runs. It is reused to enlarge clPlan1 or clPlan2 when
    // their card is chosen.
    var planLargeLp: ViewGroup.LayoutParams? = null
    private var TAG  = "PlanActivity"
    // Holds one of "monthly", "halfyearly" or "yearly". The performClick on cardPlan3 during
    // onCreate changes it to "yearly" before the user interacts.
    private var subscriptionPeriodString = "monthly"

    // These are the product ids of the prenatal subscriptions, checked against each purchase in
    // displayMsgForPurchasesCheck.
    private val MONTH_SUB_SKU_ID = "power20.pregnancy.subscription"
    private val HALF_YEAR_SUB_SKU_ID = "power20.pregnancy.subscription.halfyearly"
    private val YEAR_SUB_SKU_ID = "power20.pregnancy.subscription.yearly"
    // These are the beginnerWorkout flavor ids, copied into SKU_ID_BEGINNER_WORKOUT according to
    // the chosen period.
    private val MONTH_SUB_SKU_ID_BEGINNER_WORKOUT = "power20.beginner.month"
    private val SIX_MONTH_SUB_SKU_ID_BEGINNER_WORKOUT = "power20.beginner.sixmonth"
    private val YEAR_SUB_SKU_ID_BEGINNER_WORKOUT = "power20.beginner.year"
    // Every plan click handler rewrites this for the beginnerWorkout and FullbodyWorkout flavors.
    // Other flavors leave it at the monthly beginner id.
    private var SKU_ID_BEGINNER_WORKOUT = MONTH_SUB_SKU_ID_BEGINNER_WORKOUT

    // Every SkuDetails reported by billing is appended here in updateUi. startBillingFlow picks
    // from it by index, so the order billing returns them in decides which plan is bought.
    val purchasesResult = ArrayList<SkuDetails>()

    // An OK code hands the purchases on for upload, and USER_CANCELED shows a toast. Any other
    // code is only logged.
    override fun onPurchaseUpdated(purchases: List<Purchase>, responseCode: Int) {
        Log.i(TAG, "onPurchaseUpdated, responseCode = $responseCode, size of purchases = ${purchases.size}")

        if (responseCode == BillingClient.BillingResponseCode.OK) {
            displayMsgForPurchasesCheck(purchases)
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            showToast("You have cancelled your purchase")
        }
    }

    // Toasts default to LENGTH_LONG.
    private fun showToast(msg: String, length: Int = Toast.LENGTH_LONG) {
        Toast.makeText(this, msg, length).show()
    }

    // The update is posted to the main looper 500 ms later, so updateUi changes views on the UI
    // thread whichever thread delivered this callback.
    override fun onQueryPurchasesFinished(purchases: List<SkuDetails>) {
        Log.d("Purchase ==> ",purchases.toString())
        Handler(Looper.getMainLooper()).postDelayed({updateUi(purchases)},500)
    }
    // Appends the details, then routes each price by its ISO 8601 billing period. For example, an
    // entry with period "P6M" sets tvSixMonth to that entry's price. A period with no label, such
    // as "P3M", only prints its sku.
    fun updateUi(purchases: List<SkuDetails>){
        purchasesResult.addAll(purchases)
        for( index in 0 until purchases.size ) {
            when(purchases[index].subscriptionPeriod){
                "P1M" -> tvOneMonth.text = purchases[index].price
                "P6M" -> tvSixMonth.text = purchases[index].price
                "P1Y" -> tvOneYear.text = purchases[index].price
                else -> {
                    println(purchases[index].sku)
                }
            }
        }
    }

    // For each purchase, the original JSON is parsed into PurchaseResponse for its productId and
    // purchaseToken. Each purchase then schedules its own presenter call.
    private fun displayMsgForPurchasesCheck(purchases: List<Purchase>) {
        for (purchase in purchases) {
            val type = object : TypeToken<PurchaseResponse>() {}.type
            val gson = Gson()
            val article = gson.fromJson<PurchaseResponse>(purchase.originalJson, type)
            Log.i("Subscrition", "" + article)
            if (MONTH_SUB_SKU_ID.equals(purchase.skus)) {
                billingManager?.consumePurchase(purchase)
            }
            if (HALF_YEAR_SUB_SKU_ID.equals(purchase.skus)) {
                billingManager?.consumePurchase(purchase)
            }
            if (YEAR_SUB_SKU_ID.equals(purchase.skus)) {
                billingManager?.consumePurchase(purchase)
            }
            // Only the three known period values pass through unchanged. For example, "halfyearly"
            // stays "halfyearly", while any other value becomes an empty string.
            val purchaseDate: String = when (subscriptionPeriodString) {
                "yearly" -> {
                    "yearly"
                }
                "halfyearly" -> {
                    "halfyearly"
                }
                "monthly" -> {
                    "monthly"
                }
                else -> {
                    ""
                }
            }
            // Progress is shown at once, but the upload waits 4000 ms on the current thread's
            // looper.
            showProgress()
            Handler().postDelayed({ presenter.postSubscriptionPlan(article.productId, article.purchaseToken, purchaseDate) }, 4000)
        }
    }
    // Consumption results need no handling on this screen.
    override fun onConsumeFinished(responseCode: Int, token: String?) {
    }

    // The order matters. setContentView must come first because the synthetic view properties
    // below resolve against this layout. initPrenatalBodyWorkoutViews runs last, after
    // billingManager and presenter exist.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan)
        btnBack.setOnClickListener {
            onBackPressed()
        }
        btnSkip.setOnClickListener { onBackPressed() }
        billingManager = BillingManager(this,this)
        presenter = PlanPresenterImpl(this,applicationContext)
        // A subscribed user sees the submit button and unlock texts. Everyone else sees the
        // seven-day trial block and choose-a-plan texts.
        isSubscribed = intent.getBooleanExtra("IS_SUBSCRIBED", false)
        if (isSubscribed) {
            submit.visibility = View.VISIBLE
            plan_header_text.text = resources.getString(R.string.Unlock_Prenatal_Workouts)
            choose_plan_text.text = resources.getString(R.string.Get_access_to_your_daily_exercises_)
            workout_text.visibility = View.GONE
        } else {
            seven_days.visibility = View.VISIBLE
            plan_header_text.text = resources.getString(R.string.start_seven_day_trail)
            choose_plan_text.text = resources.getString(R.string.choose_a_plan)
            workout_text.visibility = View.GONE
        }
        // These three row handlers repeat the card handlers' period and id logic. They restyle the
        // rows through monthSelected, annualSelected or sixMonthsSelected.
        monthly_subscription.setOnClickListener {
            subscriptionPeriodString = "monthly"
            monthSelected()
            if (BuildConfig.FLAVOR == "beginnerWorkout") {
                SKU_ID_BEGINNER_WORKOUT = MONTH_SUB_SKU_ID_BEGINNER_WORKOUT
            } else if (BuildConfig.FLAVOR == "FullbodyWorkout") {
                SKU_ID_BEGINNER_WORKOUT = "power20.free.fullbodyworkout.monthly"
            }
        }
        annual_subscription.setOnClickListener {
            subscriptionPeriodString = "yearly"
            annualSelected()
            if (BuildConfig.FLAVOR == "beginnerWorkout") {
                SKU_ID_BEGINNER_WORKOUT = YEAR_SUB_SKU_ID_BEGINNER_WORKOUT
            } else if (BuildConfig.FLAVOR == "FullbodyWorkout") {
                SKU_ID_BEGINNER_WORKOUT = "power20.free.fullbodyworkout.yearly"
            }
        }
        six_monthly_subscription.setOnClickListener {
            subscriptionPeriodString = "halfyearly"
            sixMonthsSelected()
            if (BuildConfig.FLAVOR == "beginnerWorkout") {
                SKU_ID_BEGINNER_WORKOUT = SIX_MONTH_SUB_SKU_ID_BEGINNER_WORKOUT
            } else if (BuildConfig.FLAVOR == "FullbodyWorkout") {
                SKU_ID_BEGINNER_WORKOUT = "power20.free.fullbodyworkout.sixmonthly"
            }
        }
        // This monthly default is overwritten right after. Trace for FullbodyWorkout: this line
        // sets the monthly id, then cardPlan3.performClick in initPrenatalBodyWorkoutViews sets
        // the yearly id, so the screen opens on yearly.
        if (BuildConfig.FLAVOR == "FullbodyWorkout") {
            SKU_ID_BEGINNER_WORKOUT = "power20.free.fullbodyworkout.monthly"
        }
        initPrenatalBodyWorkoutViews()
    }



    /**
     * Sets up the plan cards, selects the yearly plan and wires the subscribe button.
     */


    private fun initPrenatalBodyWorkoutViews() {
        // Bringing the ticks to the front keeps them drawn above the card views that share their
        // parent.
        ivTickSelector1?.bringToFront()
        ivTickSelector2?.bringToFront()
        ivTickSelector3?.bringToFront()
        // These are read before any click swaps params, so they hold the layout's original small
        // and large sizes.
        planSmallLp = clPlan1?.layoutParams
        planLargeLp = clPlan3?.layoutParams

        // Choosing a card marks it selected, shows only its tick and gives it 10 dp elevation,
        // with 8 dp and 3 dp for the others. It then sizes the containers and records the period
        // and flavor id.
        cardPlan1?.setOnClickListener {

            deselectAllExcept(it)
            ivTickSelector2?.visibility = View.GONE
            ivTickSelector3?.visibility = View.GONE
            ivTickSelector1?.visibility = View.VISIBLE


            // Elevation is given in dp and converted to pixels for the current display density.
            cl_cardPlan1?.cardElevation = ViewUtil.convertDpToPixel(10f, this)
            cl_cardPlan2?.cardElevation = ViewUtil.convertDpToPixel(3f, this)
            cl_cardPlan3?.cardElevation = ViewUtil.convertDpToPixel(8f, this)

            cardPlan1?.cardElevation = ViewUtil.convertDpToPixel(10f, this)
            cardPlan2?.cardElevation = ViewUtil.convertDpToPixel(3f, this)
            cardPlan3?.cardElevation = ViewUtil.convertDpToPixel(8f, this)

            // clPlan3 is never reassigned here. It keeps its original large params in every state.
            clPlan1?.layoutParams = planLargeLp
            clPlan2?.layoutParams = planSmallLp
            // imageView6 is visible only while the third card is chosen.
            imageView6.visibility = View.GONE

            subscriptionPeriodString = "monthly"
            monthSelected()
            if (BuildConfig.FLAVOR == "beginnerWorkout") {
                SKU_ID_BEGINNER_WORKOUT = MONTH_SUB_SKU_ID_BEGINNER_WORKOUT
            } else if (BuildConfig.FLAVOR == "FullbodyWorkout") {
                SKU_ID_BEGINNER_WORKOUT = "power20.free.fullbodyworkout.monthly"
            }
        }
        // For the six-month card, clPlan2 gets the large params and clPlan1 the small ones.
        cardPlan2?.setOnClickListener {
            cardPlan1?.cardElevation = ViewUtil.convertDpToPixel(3f, this)
            cardPlan2?.cardElevation = ViewUtil.convertDpToPixel(10f, this)
            cardPlan3?.cardElevation = ViewUtil.convertDpToPixel(8f, this)

            cl_cardPlan1?.cardElevation = ViewUtil.convertDpToPixel(3f, this)
            cl_cardPlan2?.cardElevation = ViewUtil.convertDpToPixel(10f, this)
            cl_cardPlan3?.cardElevation = ViewUtil.convertDpToPixel(8f, this)

            clPlan1?.layoutParams = planSmallLp
            clPlan2?.layoutParams = planLargeLp
            imageView6.visibility = View.GONE

            deselectAllExcept(it)
            ivTickSelector1?.visibility = View.GONE
            ivTickSelector2?.visibility = View.VISIBLE
            ivTickSelector3?.visibility = View.GONE

            subscriptionPeriodString = "halfyearly"
            sixMonthsSelected()
            if (BuildConfig.FLAVOR == "beginnerWorkout") {
                SKU_ID_BEGINNER_WORKOUT = SIX_MONTH_SUB_SKU_ID_BEGINNER_WORKOUT
            } else if (BuildConfig.FLAVOR == "FullbodyWorkout") {
                SKU_ID_BEGINNER_WORKOUT = "power20.free.fullbodyworkout.sixmonthly"
            }
        }
        // For the yearly card, clPlan1 and clPlan2 both shrink, leaving only clPlan3 large.
        cardPlan3?.setOnClickListener {
            cardPlan1?.cardElevation = ViewUtil.convertDpToPixel(3f, this)
            cardPlan2?.cardElevation = ViewUtil.convertDpToPixel(8f, this)
            cardPlan3?.cardElevation = ViewUtil.convertDpToPixel(10f, this)

            cl_cardPlan1?.cardElevation = ViewUtil.convertDpToPixel(3f, this)
            cl_cardPlan2?.cardElevation = ViewUtil.convertDpToPixel(8f, this)
            cl_cardPlan3?.cardElevation = ViewUtil.convertDpToPixel(10f, this)

            clPlan1?.layoutParams = planSmallLp
            clPlan2?.layoutParams = planSmallLp
            imageView6.visibility = View.VISIBLE

            deselectAllExcept(it)
            ivTickSelector1?.visibility = View.GONE
            ivTickSelector2?.visibility = View.GONE
            ivTickSelector3?.visibility = View.VISIBLE

            subscriptionPeriodString = "yearly"
            annualSelected()
            if (BuildConfig.FLAVOR == "beginnerWorkout") {
                SKU_ID_BEGINNER_WORKOUT = YEAR_SUB_SKU_ID_BEGINNER_WORKOUT
            } else if (BuildConfig.FLAVOR == "FullbodyWorkout") {
                SKU_ID_BEGINNER_WORKOUT = "power20.free.fullbodyworkout.yearly"
            }
        }
        // Simulating a tap makes yearly the initial selection, with its styling, period and flavor
        // id.
        cardPlan3?.performClick()
        // The subscribe button does not read SKU_ID_BEGINNER_WORKOUT. startBillingFlow picks from
        // purchasesResult instead.
        btnSubscribe?.setOnClickListener {
            startBillingFlow()
        }
    }

    // Exactly one card ends up with isSelected true: the one passed in, compared by reference.
    // Selector-based backgrounds on the cards follow that state.
    private fun deselectAllExcept(view: View) {
        getCardView().forEach {
            it.isSelected = it == view
        }
    }

    private fun getCardView(): Array<View> {
        return arrayOf<View>(
            cardPlan1,
            cardPlan2,
            cardPlan3
        )
    }

    // The public signature with a View parameter is the form a layout onClick attribute calls.
    fun onTrySevenDaysClick(view: android.view.View) {
        startBillingFlow()
    }

    // beginnerWorkout and FullbodyWorkout always buy the first entry, whatever period is selected.
    // prenatalfree maps monthly to 0, halfyearly to 1 and yearly to 2. For example, yearly with
    // only two entries loaded starts nothing. Any other flavor does nothing.
    private fun startBillingFlow() {
        when (BuildConfig.FLAVOR) {
            "beginnerWorkout" -> {
                if (purchasesResult.isNotEmpty()) {
                    startPurchaseFlow(purchasesResult[0])
                }
            }
            "prenatalfree" -> {
                if (subscriptionPeriodString == "monthly") {
                    if (purchasesResult.isNotEmpty()) {
                        startPurchaseFlow( purchasesResult[0])
                    }
                } else if (subscriptionPeriodString == "halfyearly") {
                    if (purchasesResult.size > 1) {
                        startPurchaseFlow(purchasesResult[1])
                    }
                } else if (subscriptionPeriodString == "yearly") {
                    if (purchasesResult.size > 2) {
                        startPurchaseFlow(purchasesResult[2])
                    }
                }
            }
            "FullbodyWorkout" -> {
                if (purchasesResult.isNotEmpty()) {
                    startPurchaseFlow(purchasesResult[0])
                }
            }
        }
    }

    // Opens the policy page in WebViewActivity, passing its address in the "url" extra.
    fun onPrivacyPolicyClick(view: android.view.View) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("url", "https://method-site.example/privacy-policy/")
        startActivity(intent)
    }

    // Opens the terms page the same way, through the "url" extra.
    fun onTermsAndCondition(view: android.view.View) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("url", "https://brand-site.example/terms/")
        startActivity(intent)
    }


    fun onSubmit(view: android.view.View) {
        startBillingFlow()
    }

     // Does nothing if billingManager has not been created.
     fun startPurchaseFlow(skuDetails: SkuDetails) {
        billingManager?.launchPurchaseFlow(skuDetails)
    }
    // monthSelected, annualSelected and sixMonthsSelected share one pattern. The chosen row gets
    // the selected gradient, white text and a visible marker. The other two get the plain border,
    // bold text colour and an INVISIBLE marker, so the layout keeps its space.
    private fun annualSelected() {
        month_selected.visibility = View.INVISIBLE
        monthly_label.setTextColor(resources.getColor(R.color.boldTextColor))
        monthly_amount.setTextColor(resources.getColor(R.color.boldTextColor))
        per_month_label.setTextColor(resources.getColor(R.color.boldTextColor))
        monthly_subscription.background = resources.getDrawable(R.drawable.plan_border)


        six_month_selected.visibility = View.INVISIBLE
        six_monthly_label.setTextColor(resources.getColor(R.color.boldTextColor))
        six_monthly_amount.setTextColor(resources.getColor(R.color.boldTextColor))
        per_six_month_label.setTextColor(resources.getColor(R.color.boldTextColor))
        six_monthly_subscription.background = resources.getDrawable(R.drawable.plan_border)


        annual_subscription.background = resources.getDrawable(R.drawable.plan_selected_gradient)
        annual_selected.visibility = View.VISIBLE
        annual_per_month.setTextColor(resources.getColor(R.color.white))
        annual_amount.setTextColor(resources.getColor(R.color.white))
        annual_label.setTextColor(resources.getColor(R.color.white))
    }
    // This gives the monthly row the selected style.
    private fun monthSelected() {
        month_selected.visibility = View.VISIBLE
        monthly_label.setTextColor(resources.getColor(R.color.white))
        monthly_amount.setTextColor(resources.getColor(R.color.white))
        per_month_label.setTextColor(resources.getColor(R.color.white))
        monthly_subscription.background = resources.getDrawable(R.drawable.plan_selected_gradient)

        six_month_selected.visibility = View.INVISIBLE
        six_monthly_label.setTextColor(resources.getColor(R.color.boldTextColor))
        six_monthly_amount.setTextColor(resources.getColor(R.color.boldTextColor))
        per_six_month_label.setTextColor(resources.getColor(R.color.boldTextColor))
        six_monthly_subscription.background = resources.getDrawable(R.drawable.plan_border)


        annual_subscription.background = resources.getDrawable(R.drawable.plan_border)
        annual_selected.visibility = View.INVISIBLE
        annual_per_month.setTextColor(resources.getColor(R.color.boldTextColor))
        annual_amount.setTextColor(resources.getColor(R.color.boldTextColor))
        annual_label.setTextColor(resources.getColor(R.color.boldTextColor))



    }

    // This gives the six-month row the selected style.
    private fun sixMonthsSelected() {
        month_selected.visibility = View.INVISIBLE
        monthly_label.setTextColor(resources.getColor(R.color.boldTextColor))
        monthly_amount.setTextColor(resources.getColor(R.color.boldTextColor))
        per_month_label.setTextColor(resources.getColor(R.color.boldTextColor))
        monthly_subscription.background = resources.getDrawable(R.drawable.plan_border)


        six_month_selected.visibility = View.VISIBLE
        six_monthly_label.setTextColor(resources.getColor(R.color.white))
        six_monthly_amount.setTextColor(resources.getColor(R.color.white))
        per_six_month_label.setTextColor(resources.getColor(R.color.white))
        six_monthly_subscription.background = resources.getDrawable(R.drawable.plan_selected_gradient)


        annual_selected.visibility = View.INVISIBLE
        annual_subscription.background = resources.getDrawable(R.drawable.plan_border)
        annual_per_month.setTextColor(resources.getColor(R.color.boldTextColor))
        annual_amount.setTextColor(resources.getColor(R.color.boldTextColor))
        annual_label.setTextColor(resources.getColor(R.color.boldTextColor))


    }
    // Releases the billing client and clears the presenter when the screen goes away.
    override fun onDestroy() {
        super.onDestroy()
        billingManager?.destroyBillingClient()
        presenter.clear()
    }

    // For any of the three periods, a non-subscribed user is counted with a "Free trial sign up"
    // event. Every user then gets an analytics event named for the period, with the stored email
    // added only when prefs and email are both present.
    override fun launchDownloadWorkout() {
       if(subscriptionPeriodString == "monthly"){
           if (!isSubscribed) {
               val customEvent = CustomEvent("Free trial sign up")
               Answers.getInstance().logCustom(customEvent)
           }

       }else if(subscriptionPeriodString == "halfyearly"){
           if (!isSubscribed) {
               val customEvent = CustomEvent("Free trial sign up")
               Answers.getInstance().logCustom(customEvent)
           }
       }else if( subscriptionPeriodString == "yearly"){
           if (!isSubscribed) {
               val customEvent = CustomEvent("Free trial sign up")
               Answers.getInstance().logCustom(customEvent)
           }
       }
        if (subscriptionPeriodString == "monthly") {
            val bundle = Bundle()
            Power20Application.prefs?.getUserEmail()?.let {
                bundle.putString("user_email", it)
            }
            FirebaseAnalytics.getInstance(this).logEvent("Monthly_Subscribers", bundle)
        } else if (subscriptionPeriodString == "halfyearly") {
            val bundle = Bundle()
            Power20Application.prefs?.getUserEmail()?.let {
                bundle.putString("user_email", it)
            }
            FirebaseAnalytics.getInstance(this).logEvent("Half_Yearly_Subscribers", bundle)

        } else if (subscriptionPeriodString == "yearly") {
            val bundle = Bundle()
            Power20Application.prefs?.getUserEmail()?.let {
                bundle.putString("user_email", it)
            }
            FirebaseAnalytics.getInstance(this).logEvent("Yearly_Subscribers", bundle)

        }
        // Unlike the ?. reads above, this requires prefs to be set and throws otherwise.
        Power20Application.prefs!!.isFreeUser = false
        startActivity(Intent(this, DownloadWorkout::class.java))
        // Finishing means back navigation from DownloadWorkout does not return to the plan screen.
        finish()
    }

    // Messages are shown through finishingAlert with this activity.
    override fun showMessage(message : String) {
        finishingAlert(message,this)
    }

    // The progress view stays visible until hideProgress is called.
    override fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progress.visibility = View.GONE

    }
}
