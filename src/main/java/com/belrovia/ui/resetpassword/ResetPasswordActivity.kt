/*
 * Hosts the set-new-password screen and acts as the view for ResetPasswordImpl. The button hands
 * the email from the launching intent plus both typed passwords to the presenter, which calls back
 * here to toggle the progress view, show alerts or go to login.
 */
package com.belrovia.ui.resetpassword

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.resetpassword.presenter.ResetPasswordImpl
import com.belrovia.ui.sigin.LoginActivity

class ResetPasswordActivity : BaseActivity(), ResetPasswordView {
    private lateinit var presenter: ResetPasswordImpl

    override fun hideProgress() {
        findViewById<View>(R.id.progress).visibility = View.GONE
    }

    override fun showProgress() {
        findViewById<View>(R.id.progress).visibility = View.VISIBLE
    }

    /**
     * Called after a successful reset; it clears activities above LoginActivity and finishes this
     * one, so Back does not return here.
     */
    override fun launchLogin() {
        val mainIntent = Intent(this@ResetPasswordActivity, LoginActivity::class.java)
        mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        launchActivity(mainIntent)
        finish()
    }

    override fun showAlert(message: String) {
        alert(message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        val email : String? = intent.getStringExtra(IntentConstants.EMAIL)
        presenter = ResetPasswordImpl(this@ResetPasswordActivity, applicationContext)

        findViewById<Button>(R.id.reset_password).setOnClickListener {
            // Without an EMAIL extra the button does nothing, since the request needs the account
            // email.
            if (email!=null){
                val newPassword= findViewById<EditText>(R.id.new_password).text.toString()
                val confirmPassword= findViewById<EditText>(R.id.confirm_password).text.toString()
                presenter.reset(email,newPassword,confirmPassword)
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the presenter's pending request so a late response does not call into this
        // destroyed activity.
        presenter.clear()
    }
}
