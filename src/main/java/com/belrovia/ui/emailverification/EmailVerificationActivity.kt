/*
 * Screen that takes an emailed PIN, hands it to EmailVerificationImpl for checking, and offers a
 * link to resend the email. onCreate builds the presenter from the intent's email and password
 * extras, wires the button and the link to verifyPin, and highlights the address in the heading.
 * When verification and the follow-up login succeed, the presenter calls onVerifySuccess, which
 * logs an analytics event and opens the next screen. onDestroy clears the presenter's pending
 * requests.
 */
package com.belrovia.ui.emailverification

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import com.google.firebase.analytics.FirebaseAnalytics
import com.belrovia.BuildConfig
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.beginner_workout_stages.FirstLevelActivity
import com.belrovia.ui.choosepreganency.ChoosePreganencyStage
import com.belrovia.ui.emailverification.presenter.EmailVerificationImpl
import kotlinx.android.synthetic.main.activity_email_verification.*

class EmailVerificationActivity : BaseActivity(),EmailVerificationView{
    // Stays null when either intent extra is missing, and every use goes through ?., so taps then
    // do nothing.
    private var presenter : EmailVerificationImpl? = null

    override fun showProgress() {
        progress.visibility= View.VISIBLE
    }

    override fun hideProgress() {
        progress.visibility= View.GONE
    }

    override fun showAlert(message: String) {
        alert(message)
    }

    override fun onVerifySuccess() {
        val bundle = Bundle()
        val email = Power20Application.prefs?.getUserEmail()
        // The analytics bundle carries the email only when prefs holds one.
        if (email != null) bundle.putString("user_email", email)
          FirebaseAnalytics.getInstance(this).logEvent("email_verified", bundle)
        // The flavor is "prenatalfree" in this build, so the second branch runs: a verified user
        // goes to ChoosePreganencyStage.
        if(BuildConfig.FLAVOR.equals("beginnerWorkout")){
            launchActivity(Intent(this,FirstLevelActivity::class.java))
        }else  if(BuildConfig.FLAVOR.equals("prenatalfree")){
            launchActivity(Intent(this,ChoosePreganencyStage::class.java))
        }else{
            launchActivity(Intent(this,FirstLevelActivity::class.java))
        }
        // Closing this activity after starting the next one keeps back navigation from returning
        // to PIN entry.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_verification)
        val email = intent.getStringExtra(IntentConstants.EMAIL)
        val password = intent.getStringExtra(IntentConstants.PASSWORD)
        if (email != null && password != null) {
            presenter= EmailVerificationImpl(this,applicationContext,email,password)
        }

        proceed.setOnClickListener {
            // false selects the PIN-checking branch of verifyPin.
            presenter?.verifyPin(pin.text.toString(),false)
        }
        val resendOTPClickable: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                // true selects the resend branch, which ignores the pin text passed here.
                presenter?.verifyPin(pin.text.toString(),true)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.colorBlack)
            }
        }

        val resendText = getString(R.string.resend_email)
        val resendSpannableString = SpannableString(resendText)
        // The clickable range runs from index 0 up to, but not including, the last character of
        // the string.
        resendSpannableString.setSpan(resendOTPClickable, 0, resendText.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        resendotp.text = resendSpannableString
        // Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpan.
        resendotp.movementMethod=LinkMovementMethod.getInstance()

        val emailStr = getString(R.string.email_verification) + " " + email
        val senderSpannableString = SpannableString(emailStr)
        val violetSpan = ForegroundColorSpan(resources.getColor(R.color.button_violet))
        // Colors only the email at the end of the text: with a 7-character prefix, a space and a
        // 6-character address, the length is 14 and the span covers 8 to 14.
        senderSpannableString.setSpan(violetSpan, senderSpannableString.length - email!!.length, senderSpannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_email_text.setText(senderSpannableString)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending requests so their callbacks do not reach this destroyed view.
        presenter?.clear()
    }
}
