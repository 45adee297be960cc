/*
 * Collects an email address for a Facebook or Instagram sign-in and sends it to the presenter,
 * which validates it and submits the social login built from extras of the launching intent. The
 * presenter drives the screen back through the view callbacks: progress toggling, alerts,
 * revealing the one-time-code step, or launching the next screen. The continue button's label
 * holds the step: once showOtp sets it to the verify string, clicks go to verify instead of login.
 * On destroy the presenter's disposables are cleared, and the Facebook session is logged out while
 * isEmailProvided is false.
 */
package com.belrovia.ui.sigin.email

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.facebook.login.LoginManager
import com.belrovia.BuildConfig
import com.belrovia.R
import com.belrovia.network.request.FacebookLoginRequest
import com.belrovia.network.request.InstaLoginRequest
import com.belrovia.network.response.instagram.InstagramUserDetailsResponse
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.beginner_workout_stages.FirstLevelActivity
import com.belrovia.ui.choosepreganency.ChoosePreganencyStage
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.sigin.email.presenter.GetEmailPresenterImpl

import kotlinx.android.synthetic.main.activity_get_email.*

class GetEmailActivity : BaseActivity(), GetEmailView {
    // Assigned only in callFbLogin, from the FB_DETAILS extra.
    lateinit var facebookLoginRequest: FacebookLoginRequest
    lateinit var presenter: GetEmailPresenterImpl
    // Read in onDestroy, where false triggers a Facebook logout.
    var isEmailProvided = false
    lateinit var instagramUserDetailsResponse: InstagramUserDetailsResponse

    // Relabelling the button is what routes its next click in onCreate to presenter.verify.
    override fun showOtp() {
        resendotp.visibility = View.VISIBLE
        otp.visibility = View.VISIBLE
        buttonContinue.text = resources.getString(R.string.verify)
    }

    // Progress and container are toggled as a pair, so only one is visible at a time.
    override fun showProgress() {
        progress.visibility = View.VISIBLE
        container.visibility = View.GONE
    }

    override fun hideProgress() {
        progress.visibility = View.GONE
        container.visibility = View.VISIBLE
    }

    override fun showAlert(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        builder.setPositiveButton("Okay") { dialog, _ ->
            dialog.dismiss()
        }
        val dialog = builder.create()
        dialog.show()
    }

    // Unlike showAlert, confirming also finishes the activity; back navigation uses this.
    override fun showFinishingAlert(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        builder.setPositiveButton("Okay") { dialog, _ ->
            dialog.dismiss()
            finish()
        }
        val dialog = builder.create()
        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_email)

        iv_back.setOnClickListener {
            showFinishingAlert(resources.getString(R.string.are_you_sure_fb))
        }

        presenter = GetEmailPresenterImpl(this, applicationContext)
        buttonContinue.setOnClickListener {
            // Compares the current label with the verify string, so the same button serves both
            // steps.
            if (buttonContinue.text != resources.getString(R.string.verify)) {
                if (presenter.validation(email.text.toString())) {
                    // A missing LOGIN_TYPE, or any value other than facebook or instagram, leaves
                    // a valid email with no effect.
                    if (intent != null && intent.hasExtra("LOGIN_TYPE")) {
                        val loginType = intent.getStringExtra("LOGIN_TYPE")
                        if (loginType == "facebook") {
                            callFbLogin(email.text.toString())
                        } else if (loginType == "instagram") {
                            callInstaLogin(email.text.toString())
                        }
                    }
                }
            } else {
                // The resend listener makes the same call with true as the third argument.
                presenter.verify(email.text.toString(), otp.text.toString(), false)
            }
        }
        resendotp.setOnClickListener {
            // The field is emptied first, so the resend call passes an empty code.
            this.otp.setText("")
            this.otp.requestFocus()
            presenter.verify(this.email.text.toString(), this.otp.text.toString(), true)
        }

    }

    private fun callInstaLogin(emailId: String) {
        if (intent != null && intent.hasExtra("INSTAGRAM_DETAILS")) {
            // An extra of another type makes the safe cast yield null and the !! throw.
            instagramUserDetailsResponse =
                (intent.extras?.getSerializable("INSTAGRAM_DETAILS") as? InstagramUserDetailsResponse)!!
            // The Instagram id goes to the constructor, and the username is sent as the first
            // name.
            presenter.instagramLogin(
                InstaLoginRequest(
                    instagramUserDetailsResponse.data.id

                ).apply {
                    email = emailId
                    first_name = instagramUserDetailsResponse.data.username
                    login_type = "instagram"
                }
            )
        }
    }

    private fun callFbLogin(emailId: String) {
        if (intent != null && intent.hasExtra("FB_DETAILS")) {
            facebookLoginRequest =
                (intent.extras?.getSerializable("FB_DETAILS") as? FacebookLoginRequest)!!
            // The typed email replaces whatever email the extra carried.
            facebookLoginRequest.email = emailId
            presenter.socialLogin(facebookLoginRequest)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing subscriptions here keeps presenter results from reaching a destroyed view.
        presenter.clearDisposable()

        if (!isEmailProvided) {
            LoginManager.getInstance().logOut()
        }
    }

    // Back asks for confirmation instead of closing at once.
    override fun onBackPressed() {
        showFinishingAlert(resources.getString(R.string.are_you_sure_fb))
    }

    override fun launchDashboard() {
        launchActivityAsNewTask(Intent(this, DashboardActivity::class.java))
    }

    override fun launchChoosePregnancy() {
        // Only prenatalfree opens ChoosePreganencyStage; beginnerWorkout and any other flavor open
        // FirstLevelActivity.
        launchActivityAsNewTask(
            when (BuildConfig.FLAVOR) {
                "beginnerWorkout" -> {
                    Intent(this, FirstLevelActivity::class.java)
                }
                "prenatalfree" -> {
                    Intent(this, ChoosePreganencyStage::class.java)
                }
                else -> {
                    Intent(this, FirstLevelActivity::class.java)
                }
            }
        )
    }

    override fun startResetPassword() {

    }
}
