/*
 * Runs a two-step password recovery screen together with ForgotPasswordPresenterImpl, which is
 * built with this activity as its view. The single button's meaning follows the otp field's
 * visibility. While it is hidden, a press sends the email with flag true. After showOtp reveals
 * it, a press sends email and code with flag false. startResetPassword then moves on to
 * ResetPasswordActivity. The Join link opens sign-up, and resend repeats the first step.
 */
package com.belrovia.ui.forgotpassword

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.forgotpassword.presenter.ForgotPasswordPresenterImpl
import com.belrovia.ui.resetpassword.ResetPasswordActivity
import com.belrovia.ui.sigup.SignUpActivity
import kotlinx.android.synthetic.main.activity_forgotpassword.*

class ForgotPasswordActivity : BaseActivity(), ForgotPasswordView {
    private lateinit var presenter: ForgotPasswordPresenterImpl

    override fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progress.visibility = View.GONE
    }

    // Passes the typed email on under IntentConstants.EMAIL and finishes this screen, so going
    // back from the reset screen does not land here.
    override fun startResetPassword() {
        Intent(this, ResetPasswordActivity::class.java).let {
            it.putExtra(IntentConstants.EMAIL, email.text.toString())
            launchActivity(it)
            finish()
        }
    }

    // Switches the screen to its second step: the pin row, the resend link and the otp field
    // appear, and the button is relabelled verify. The click handler then sees otp visible and
    // sends flag false.
    override fun showOtp() {
        ll_pin.visibility = View.VISIBLE
        resendotp.visibility = View.VISIBLE
        otp.visibility = View.VISIBLE
        button.text = resources.getString(R.string.verify)
    }

    // Builds a one-button dialog from custom_alert with the title and negative button hidden.
    // setCancelable(false) blocks back and outside taps, so only the positive button closes it.
    override fun showAlert(message: String) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        @SuppressLint("InflateParams") val view =
            inflater.inflate(R.layout.custom_alert, null)
        alertDialogBuilder.setView(view)
        val alertMessage: TextView = view.findViewById(R.id.tv_alert_message)
        alertMessage.text = message
        val alertDialog = alertDialogBuilder.create()
        alertDialog.setCancelable(false)
        val positiveView: TextView = view.findViewById(R.id.tv_alert_positive)
        val negativeView: TextView = view.findViewById(R.id.tv_alert_negative)
        val titleView: TextView = view.findViewById(R.id.tv_alert_title)
        negativeView.visibility = View.GONE
        titleView.visibility = View.GONE
        positiveView.text = "Okay"

        view.findViewById<TextView>(R.id.tv_alert_positive).setOnClickListener {
            alertDialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tv_alert_negative).setOnClickListener {
            alertDialog.dismiss()
        }

        alertDialog.show()
        alertDialog.window?.setLayout(
            ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgotpassword)
        // Created before any listener below can fire, since every click path calls
        // presenter.verify.
        presenter = ForgotPasswordPresenterImpl(this, applicationContext)
        ll_pin.visibility = View.GONE
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                var email = findViewById<EditText>(R.id.email).text.toString()
                var otp = findViewById<EditText>(R.id.otp).text.toString()
                // Visibility picks the step: GONE sends flag true, VISIBLE sends flag false, and
                // INVISIBLE sends nothing.
                if (findViewById<EditText>(R.id.otp).visibility == View.GONE) {
                    presenter.verify(email, otp, true)
                } else if (findViewById<EditText>(R.id.otp).visibility == View.VISIBLE) {
                    presenter.verify(email, otp, false)
                }

            }
        })
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                Intent(this@ForgotPasswordActivity, SignUpActivity::class.java).let {
                    launchActivity(it)
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.button_violet)
            }
        }
        val text_link = getString(R.string.join_us)
        val spannableString = SpannableString(text_link)
        // join_us must contain "Join" followed by at least three more characters. For example,
        // "Join us" gives a span over exactly those 7 characters.
        val startIndexOfLink = text_link.indexOf("Join")
        spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        join.text = spannableString
        // LinkMovementMethod is what lets a tap on the text reach the ClickableSpan.
        join.movementMethod = LinkMovementMethod.getInstance()
        back.setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.resendotp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The field is emptied first, so the call below sends an empty code with flag
                // true, the same as the first step.
                findViewById<EditText>(R.id.otp).setText("")
                findViewById<EditText>(R.id.otp).requestFocus()
                var email = findViewById<EditText>(R.id.email).text.toString()
                var otp = findViewById<EditText>(R.id.otp).text.toString()
                presenter.verify(email, otp, true)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter was given this activity at creation; clear() tells it the screen is gone.
        presenter.clear()
    }
}
