/*
 * Screen for cancelling a subscription, with a reason list, a back button and a submit button
 * wired to CancelSubscriptionImpl. The presenter drives the screen through the
 * CancelSubscriptionView methods: it supplies reasons through loadData, toggles the progress
 * indicator, and requests alerts or the closing message. The adapter reports the chosen reason
 * through onReasonSelected, which stores it in the top-level userReason that submit hands to the
 * presenter. The presenter is created in onCreate and cleared in onDestroy.
 */
package com.belrovia.ui.cancelsubscription

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.galvator.app.ui.common.DividerDecoration
import com.belrovia.R
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.cancelsubscription.adapter.CancelSubscriptionAdapter
import com.belrovia.ui.cancelsubscription.adapter.RadioChangeListener
import com.belrovia.ui.cancelsubscription.model.Reasonmodel
import com.belrovia.ui.cancelsubscription.presenter.CancelSubscriptionImpl
import kotlinx.android.synthetic.main.activity_cancel_subscription.*
import java.util.ArrayList

// Reason picked in the list; sent to the presenter when submit is pressed
var userReason: Reasonmodel? = null

class CancelSubscriptionActivity : BaseActivity(), CancelSubscriptionView, RadioChangeListener {
    private lateinit var presenter: CancelSubscriptionImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancel_subscription)

        rv_reason_list.layoutManager = LinearLayoutManager(this)
        rv_reason_list.isNestedScrollingEnabled = false
        rv_reason_list.setHasFixedSize(true)
        rv_reason_list.itemAnimator = DefaultItemAnimator()
        rv_reason_list.addItemDecoration(
            DividerDecoration(
                this,
                paddingLeft = 0,
                paddingRight = 0
            )
        )

        iv_back.setOnClickListener { onBackPressed() }
        presenter = CancelSubscriptionImpl(this, applicationContext)
        submit.setOnClickListener {
            // Submits whichever reason onReasonSelected stored last.
            presenter.submitReason(userReason)
        }
    }

    override fun finishActivity() {
        finishingAlert(getString(R.string.subscription_cancle_message), this)
    }

    /**
     * Called by the adapter, which receives this activity as its RadioChangeListener in loadData.
     */
    override fun onReasonSelected(reason: Reasonmodel) {
        // userReason is top-level, so its value outlives this activity instance, and submit passes
        // whatever it holds, which is null if nothing was ever selected.
        userReason = reason
    }

    override fun loadData(reasonList: ArrayList<Reasonmodel>) {
        // Each call builds a new adapter, which replaces any list shown earlier.
        rv_reason_list.adapter = CancelSubscriptionAdapter(reasonList, this)
    }

    override fun showAlert(message: String) {
        alert(message)
    }

    override fun hideProgress(showPlaystoreAccountDetails: Boolean) {
        progress.visibility = View.GONE
        // When the flag is true, the progress indicator is hidden first and then the account
        // subscriptions page is opened through an ACTION_VIEW intent.
        if (showPlaystoreAccountDetails) {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/account/subscriptions")
            )
            startActivity(intent)
        }
    }

    override fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.clear()
    }
}
