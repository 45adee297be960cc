/*
 * Runs the email sign-up screen and the Facebook sign-in path, with SignUpPresenterImpl doing the
 * network work and calling back through the SignUpView methods. onCreate turns part of the sign-up
 * label into a tappable terms link and sends the form fields to the presenter when the button is
 * clicked. On the Facebook path, the SDK's login result reaches callbackManager through
 * onActivityResult. A Graph "me" request then builds a FacebookLoginRequest for
 * presenter.socialLogin. Presenter callbacks toggle the progress view, show alerts, or start the
 * verification, email-entry, dashboard or flavor-specific onboarding screen.
 */
package com.belrovia.ui.sigup

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.belrovia.BuildConfig
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.network.request.FacebookLoginRequest
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.beginner_workout_stages.FirstLevelActivity
import com.belrovia.ui.choosepreganency.ChoosePreganencyStage
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.emailverification.EmailVerificationActivity
import com.belrovia.ui.myaccount.WebViewActivity
import com.belrovia.ui.sigin.email.GetEmailActivity
import com.belrovia.ui.sigup.presenter.SignUpPresenterImpl
import kotlinx.android.synthetic.main.activity_signup.*
import org.json.JSONException

class SignUpActivity : BaseActivity(), SignUpView {

    /**
     * Created in onCreate and used until onDestroy; touching it before onCreate fails on the
     * uninitialized lateinit.
     */
    private lateinit var presenter: SignUpPresenterImpl

    private val GET_EMAIL_CODE = 101
    private val INSTAGRAM_LOGIN_CODE = 102
    /**
     * Stays null until callFacebookLogin runs, and onActivityResult forwards to it with a safe
     * call, so results that arrive earlier never reach the SDK.
     */
    var callbackManager: CallbackManager? = null
    var emailId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        presenter = SignUpPresenterImpl(this, applicationContext)
        val mainLabelText = getString(R.string.signup_text)
        val spanText = SpannableString(mainLabelText)
        // The link spans from the first "terms" up to, but not including, the first period: if
        // "terms" starts at index 30 and the first "." is at index 42, characters 30 to 41 become
        // tappable. The string resource must have "terms" before its first period, or indexOf
        // yields -1 or an end before the start and setSpan throws.
        val subTextStartIndex = mainLabelText.indexOf("terms")
        val subTextEndIndex = mainLabelText.indexOf(".")

        val termsSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                var intent = Intent(this@SignUpActivity, WebViewActivity::class.java)
                intent.putExtra("url", "https://company.example/terms/")
                startActivity(intent)
            }

            // The base ClickableSpan draw state applies the link color and underline; the color is
            // then replaced with button_violet while the underline stays.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.setColor(resources.getColor(R.color.button_violet))
            }
        }
        spanText.setSpan(termsSpan, subTextStartIndex, subTextEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        signup_text.setText(spanText)

        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan, so the
        // terms link would not open.
        signup_text.movementMethod = LinkMovementMethod.getInstance()

        signup.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The fields are read as entered at click time, and the opt-in checkbox goes along
                // as a Boolean; any checks on them happen in the presenter.
                presenter.signup(first_name.text.toString(), email.text.toString(), password.text.toString(), email_opt_in.isChecked)
            }
        })
    }

    override fun onDestroy() {
        presenter.clear()

        super.onDestroy()
    }

    override fun showProgress() {

        progress.visibility = View.VISIBLE

    }

    private fun callFacebookLogin() {
        val mode: String = BuildConfig.FLAVOR

        // All three branches set WEB_VIEW_ONLY, so the flavor makes no difference to the login
        // behavior.
        when (mode) {
            "beginnerWorkout" ->
                LoginManager.getInstance().loginBehavior = LoginBehavior.WEB_VIEW_ONLY
            "prenatalfree" ->
                LoginManager.getInstance().loginBehavior = LoginBehavior.WEB_VIEW_ONLY
            else ->
                LoginManager.getInstance().loginBehavior = LoginBehavior.WEB_VIEW_ONLY
        }
        // A fresh CallbackManager is made for each login attempt, and it must exist before the
        // login UI returns. onActivityResult hands the result to it, and the SDK then calls the
        // callback registered below.
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile", "email"))
        LoginManager.getInstance().registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    graphLoginRequest()
                }

                override fun onCancel() {
                    // Logging out on cancel clears any token the SDK holds, so a later attempt
                    // starts without a stale session.
                    LoginManager.getInstance().logOut()
                }

                override fun onError(error: FacebookException) {

                }

            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forwards every result to the Facebook SDK, which picks out its own login result and
        // triggers the FacebookCallback.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    protected fun graphLoginRequest() {
        val accessToken = AccessToken.getCurrentAccessToken()
        // The lambda runs when the Graph response arrives; a null object, as on a failed request,
        // means nothing is sent.
        val request = GraphRequest.newMeRequest(accessToken) { `object`, response ->
            if (`object` != null) {
                try {

                    // With an email in the profile, the request is marked email-verified; without
                    // one, an empty email is sent and the verified flag keeps whatever
                    // FacebookLoginRequest sets by default.
                    if (`object`!!.has("email")) {
                        val fbId = `object`!!.getString("id")
                        val loginObj = FacebookLoginRequest(fbId)
                        loginObj.email = `object`!!.getString("email")
                        loginObj.setLogin_type("facebook")
                        if (`object`!!.has("first_name"))
                            loginObj.first_name = `object`!!.getString("first_name")
                        loginObj.set_email_verified(true);
                        presenter.socialLogin(loginObj)
                    } else {
                        val fbId = `object`!!.getString("id")
                        val loginObj = FacebookLoginRequest(fbId)
                        loginObj.setLogin_type("facebook")
                        if (`object`!!.has("first_name"))
                            loginObj.first_name = `object`!!.getString("first_name")
                        loginObj.email = ""
                        presenter.socialLogin(loginObj)
                    }


                } catch (e: JSONException) {
                    // A missing "id" or other JSON error is only printed, so presenter.socialLogin
                    // is not called and the screen gives no feedback.
                    e.printStackTrace()
                }

            }
        }
        val parameters = Bundle()
        // Only id, first_name and email from this field list are read in the callback above.
        parameters.putString("fields", "id,name, first_name, last_name, gender, picture, link,email,birthday")
        request.setParameters(parameters)
        // Runs asynchronously, and the lambda above receives the result later.
        request.executeAsync()
    }

    override fun launchGetEmailScreen() {
        val accessToken = AccessToken.getCurrentAccessToken()
        // Repeats the Graph "me" request with the current token to rebuild the id and first name,
        // which the email screen receives in place of an email.
        val request = GraphRequest.newMeRequest(accessToken) { `object`, response ->
            if (`object` != null) {
                try {
                    val fbId = `object`!!.getString("id")
                    val loginObj = FacebookLoginRequest(fbId)
                    loginObj.setLogin_type("facebook")
                    if (`object`!!.has("first_name"))
                        loginObj.first_name = `object`!!.getString("first_name")
                    var intent: Intent = Intent(this@SignUpActivity, GetEmailActivity::class.java)
                    intent.putExtra("LOGIN_TYPE", "facebook")
                    // putExtra only takes this object as Serializable or Parcelable, so
                    // FacebookLoginRequest has to stay one of them.
                    intent.putExtra("FB_DETAILS", loginObj)
                    // Plain startActivity, so this screen expects no result back from
                    // GetEmailActivity.
                    startActivity(intent)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        }
        val parameters = Bundle()
        parameters.putString("fields", "id,name, first_name, last_name, gender, picture, link,email,birthday")
        request.setParameters(parameters)
        request.executeAsync()
    }

    override fun hideProgress() {

        progress.visibility = View.GONE
    }

    override fun onSignupSuccess() {
        val intent = Intent(this, EmailVerificationActivity::class.java)
        // Email and password are read from the fields when success arrives, not when they were
        // submitted, so edits made while the request ran would be passed on.
        intent.putExtra(IntentConstants.EMAIL, email.text.toString())
        intent.putExtra(IntentConstants.PASSWORD, password.text.toString())
        launchActivityAsNewTask(intent)
    }

    override fun showAlert(message: String) {
        alert(message)
    }

    override fun launchDashboard() {
        launchActivityAsNewTask(Intent(this, DashboardActivity::class.java))

    }

    override fun launchChoosePregnancy() {

        // mode is the flavor, "prenatalfree" in this build, so this opens ChoosePreganencyStage.
        val mode: String = BuildConfig.FLAVOR

        // Only the prenatalfree flavor opens ChoosePreganencyStage; beginnerWorkout and any other
        // flavor open FirstLevelActivity.
        when {
            mode == "beginnerWorkout" ->
                {
                    launchActivityAsNewTask(Intent(this, FirstLevelActivity::class.java))
                }
            mode == "prenatalfree" -> launchActivityAsNewTask(Intent(this, ChoosePreganencyStage::class.java))

            else -> launchActivityAsNewTask(Intent(this, FirstLevelActivity::class.java))
        }
    }

}
