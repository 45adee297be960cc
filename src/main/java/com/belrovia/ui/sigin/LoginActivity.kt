/*
 * Runs the sign-in screen: email/password sign-in is passed to a LoginPresenterImpl made in
 * onCreate, which drives the screen back through the LoginView callbacks here (progress, alerts,
 * and moves to the admin, email verification, first-level or pregnancy-stage, or dashboard
 * screens). Facebook sign-in fetches the user's Graph profile and turns it into a
 * FacebookLoginRequest, which is either sent to presenter.socialLogin or handed to
 * GetEmailActivity to collect an email. Instagram profile data arriving through
 * onInstagramUserDetailsSuccess becomes an InstaLoginRequest for presenter.instagramLogin. The
 * Facebook and Instagram buttons open a dialog whose message is colored at fixed character
 * offsets. presenter must be set before any click reaches it, and onDestroy calls clearDisposable
 * on it.
 */
package com.belrovia.ui.sigin

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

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
import com.belrovia.network.request.InstaLoginRequest
import com.belrovia.network.response.instagram.InstagramUserDetailsResponse
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.admin.workoutstage.WorkoutStagesActivity
import com.belrovia.ui.beginner_workout_stages.FirstLevelActivity
import com.belrovia.ui.choosepreganency.ChoosePreganencyStage
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.emailverification.EmailVerificationActivity
import com.belrovia.ui.forgotpassword.ForgotPasswordActivity
import com.belrovia.ui.sigin.email.GetEmailActivity
import com.belrovia.ui.sigin.presenter.LoginPresenterImpl
import com.belrovia.ui.sigup.SignUpActivity

import kotlinx.android.synthetic.main.activity_sigin.*

import org.json.JSONException

class LoginActivity : BaseActivity(), LoginView {

    companion object {
        private val TAG = LoginActivity::class.java.simpleName
    }

    /**
     * Set in onCreate; sign-in clicks, the socialLogin and instagramLogin calls and onDestroy all
     * rely on it, so touching it before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: LoginPresenterImpl
    private val GET_EMAIL_CODE = 101
    private val INSTAGRAM_LOGIN_CODE = 102
    /**
     * Email copied into Instagram login requests; it starts empty and no method in this class
     * assigns it, because graphLoginRequest uses a local of the same name.
     */
    var emailId: String = ""
    /**
     * Stays null until callFacebookLogin creates it, so onActivityResult forwards results to the
     * Facebook SDK only after that.
     */
    var callbackManager: CallbackManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sigin)

        // Both social buttons open the instaAlert dialog; the final Boolean selects which fixed
        // span offsets color the message.
        rlFbButton.setOnClickListener {
            instaAlert(this@LoginActivity, resources.getString(R.string.facebook_alert), resources.getString(R.string.facebook_head), true)
        }
        rlInsta.setOnClickListener {
            instaAlert(this@LoginActivity, resources.getString(R.string.insta_alert), resources.getString(R.string.insta_head), false)
        }

        presenter = LoginPresenterImpl(this, applicationContext)

        // The raw field text is passed as typed, empty strings included; no checking happens in
        // this class.
        signin.setOnClickListener {
            presenter.login(email.text.toString(), password.text.toString())
        }
        forgot_password.setOnClickListener {
            val intentForgotPassword = Intent(this, ForgotPasswordActivity::class.java)
            launchActivity(intentForgotPassword)

        }

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                val intent = Intent(this@LoginActivity, SignUpActivity::class.java)
                launchActivity(intent)
            }

            // super applies the default link drawing (link color and underline), then the color is
            // replaced, so the link stays underlined but shows in button_violet.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.button_violet)
            }
        }
        // The link covers seven characters starting at the first "Join" in the join_us string; if
        // the string lacks "Join", indexOf returns -1 and setSpan throws, and at least seven
        // characters must follow that index.
        val span = getString(R.string.join_us)
        val i = span.indexOf("Join")
        val joinUsText = SpannableString(span)
        joinUsText.setSpan(clickableSpan, i, i + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val joinUsView = findViewById<TextView>(R.id.join_us)
        joinUsView.text = joinUsText
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the text would
        // be colored but not clickable.
        joinUsView.movementMethod = LinkMovementMethod.getInstance()

    }

    /**
     * Chooses the first screen after login by build flavor: only "prenatalfree" opens
     * ChoosePreganencyStage, while "beginnerWorkout" and any other flavor open FirstLevelActivity.
     */
    override fun launchChoosePregnancy() {
        // The flavor is "prenatalfree" in this build, so the second branch matches and
        // ChoosePreganencyStage is launched.
        when {
            BuildConfig.FLAVOR == "beginnerWorkout" -> {
                launchActivityAsNewTask(Intent(this, FirstLevelActivity::class.java))
            }
            BuildConfig.FLAVOR == "prenatalfree" -> {
                launchActivityAsNewTask(Intent(this, ChoosePreganencyStage::class.java))
            }

            else -> {
                launchActivityAsNewTask(Intent(this, FirstLevelActivity::class.java))
            }
        }


    }


    override fun showAlert(message: String) {
        alert(message)
    }

    override fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progress.visibility = View.GONE

    }

    override fun launchAdminScreen() {
        launchActivityAsNewTask(Intent(this, WorkoutStagesActivity::class.java))
    }

    /**
     * Email and password are read from the fields when this runs, so the verification screen
     * receives whatever is typed at that moment.
     */
    override fun launchEmailVerification() {
        val intent = Intent(this, EmailVerificationActivity::class.java)
        intent.putExtra(IntentConstants.EMAIL, email.text.toString())
        intent.putExtra(IntentConstants.PASSWORD, password.text.toString())
        launchActivityAsNewTask(intent)
    }

    /**
     * Uses plain startActivity, unlike launchDashboard, so this screen stays beneath the dashboard
     * on the back stack.
     */
    fun onSiginbtnClick(view: View) {
        val intent = Intent(this, DashboardActivity::class.java)
        startActivity(intent)
    }

    /**
     * Fetches the current token's Graph profile and sends GetEmailActivity a partial
     * FacebookLoginRequest holding the id, login type and optional first name, with no email.
     */
    override fun launchGetEmailScreen() {
        val accessToken = AccessToken.getCurrentAccessToken()
        val request = GraphRequest.newMeRequest(
            accessToken
        ) { `object`, response ->
            if (`object` != null) {
                try {
                    // getString throws JSONException when "id" is absent; the catch below only
                    // prints it, so no screen opens.
                    val userId = `object`.getString("id")
                    val facebookLoginRequest: FacebookLoginRequest =
                        FacebookLoginRequest(userId)
                    facebookLoginRequest.login_type =
                                "facebook"
                    if (`object`.has("first_name"))
                        facebookLoginRequest.first_name =
                                    `object`.getString("first_name")

                    startActivity(Intent(this, GetEmailActivity::class.java).apply {
                        putExtra("LOGIN_TYPE", "facebook")
                        // This putExtra call compiles only if FacebookLoginRequest is Serializable
                        // or Parcelable.
                        putExtra("FB_DETAILS", facebookLoginRequest)

                    })

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        val parameters = Bundle()
        // Of the fields requested here, only id, first_name and email are read back in this class.
        parameters.putString("fields", "id,name, first_name, last_name, gender, picture, link,email,birthday")
        request.parameters = parameters
        // The lambda above handles the reply; when the returned object is null, nothing happens.
        request.executeAsync()
    }

    /**
     * Inflates instagram_alert into a dialog that back presses and outside taps cannot dismiss;
     * only the close icon or the OK button closes it.
     */
    fun instaAlert(context: Context, message: String, title: String, isFacebook: Boolean) {
        var alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
        var instaAlert = LayoutInflater.from(this).inflate(R.layout.instagram_alert, null)
        alertDialogBuilder.setView(instaAlert)

        // create alert dialog
        val alertDialog = alertDialogBuilder.create()
        alertDialog.setCancelable(false)

        // A transparent background inset by 60 px on the left and right and 20 px on the top and
        // bottom, so the layout's own background shows with margins around it.
        alertDialog.getWindow()?.setBackgroundDrawable(
            InsetDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                ), 60, 20, 60, 20
            )
        );


        var HeadTv = instaAlert.findViewById<TextView>(R.id.tvAlertHead)
        HeadTv.setText(title)

        if (isFacebook) {
            var contentTv = instaAlert.findViewById<TextView>(R.id.tvAlertContent)
            customFacebookTextView(contentTv, message)
        } else {
            var contentTv = instaAlert.findViewById<TextView>(R.id.tvAlertContent)
            customInstaTextView(contentTv, message)
        }

        var closeTv = instaAlert.findViewById<ImageView>(R.id.ivAlertClose)
        closeTv.setOnClickListener {
            alertDialog.cancel()
        }
        var okBtn = instaAlert.findViewById<Button>(R.id.btnOk)
        okBtn.setOnClickListener {
            alertDialog.cancel()
        }
        alertDialog.show()
        val window = alertDialog.getWindow()
        // Called after show(), once the window is set up, so the dialog spans the full width and
        // its height fits the content.
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

    }

    override fun launchDashboard() {
        launchActivityAsNewTask(Intent(this, DashboardActivity::class.java))
    }

    override fun onInstagramUserDetailsSuccess(instagramUserDetailsResponse: InstagramUserDetailsResponse) {

        // The Instagram user id becomes the request key and the username is sent as first_name.
        var instaLoginRequest = InstaLoginRequest(instagramUserDetailsResponse.data.id)
        instaLoginRequest.email = emailId
        instaLoginRequest.first_name = instagramUserDetailsResponse.data.username
        instaLoginRequest.login_type = "instagram"
        presenter.instagramLogin(instaLoginRequest)

    }

    private fun callFacebookLogin() {
        when {
            BuildConfig.FLAVOR == "beginnerWorkout" -> {
                LoginManager.getInstance().run {
                    setLoginBehavior(LoginBehavior.WEB_ONLY)
                }
            }
            BuildConfig.FLAVOR == "prenatalfree" -> {
                LoginManager.getInstance().run {
                    setLoginBehavior(LoginBehavior.WEB_ONLY)
                }
            }
            else -> {
                LoginManager.getInstance().run {
                    setLoginBehavior(LoginBehavior.WEB_ONLY)
                }
            }
        }
        callbackManager = CallbackManager.Factory.create()
        // Set permissions
        LoginManager.getInstance()?.logInWithReadPermissions(
            this, listOf("public_profile", "email"))
        LoginManager.getInstance()
            .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    graphLoginRequest(false)

                }

                override fun onCancel() {
                    LoginManager.getInstance().run {
                        logOut()
                    }
                    Log.d(TAG, "Facebook onCancel.")
                }

                override fun onError(error: FacebookException) {
                    Log.d(TAG, "Facebook onError.")
                }
            })

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding the result lets the Facebook SDK deliver onSuccess, onCancel or onError to
        // the callback registered with callbackManager.
        callbackManager?.run {
            onActivityResult(requestCode, resultCode, data)
        }

    }

    protected fun graphLoginRequest(isEmailPresent: Boolean) {
        val accessToken = AccessToken.getCurrentAccessToken()
        val request = GraphRequest.newMeRequest(
            accessToken
        ) { `object`, response ->
            if (`object` != null) {
                try {
                    if (`object`.has("email")) {
                        val userId = `object`.getString("id")
                        val facebookLoginRequest: FacebookLoginRequest =
                            FacebookLoginRequest(userId)
                        // This local shadows the emailId field, which stays unchanged.
                        val emailId = `object`.getString("email")
                        facebookLoginRequest.email = emailId
                        facebookLoginRequest.login_type = "facebook"
                        if (`object`.has("first_name"))
                            facebookLoginRequest.first_name =
                                `object`.getString("first_name")
                        facebookLoginRequest.is_email_verified = true
                        presenter.socialLogin(facebookLoginRequest)

                    } else {
                        val userId = `object`.getString("id")
                        val facebookLoginRequest: FacebookLoginRequest =
                            FacebookLoginRequest(userId)
                        facebookLoginRequest.login_type =
                                "facebook"
                        if (`object`.has("first_name"))
                            facebookLoginRequest.first_name =
                                `object`.getString("first_name")
                        facebookLoginRequest.email = ""
                        presenter.socialLogin(facebookLoginRequest)
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        val parameters = Bundle()
        parameters.putString("fields", "id,name, first_name, last_name, gender, picture, link,email,birthday")
        request.parameters = parameters
        request.executeAsync()
    }

    /**
     * Colors three fixed character ranges of the message; every offset must fall within the
     * resolved text or setSpan throws IndexOutOfBoundsException, so editing or translating that
     * string means updating these numbers.
     */
    private fun customFacebookTextView(views: TextView, data: String) {
        val builder = SpannableStringBuilder(data)
        //start position to end position text setcolor
        builder.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 222, 232, 0)
        builder.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 245, 313, 0)
        builder.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 474, 494, 0)
        views.setText(builder, TextView.BufferType.SPANNABLE)
    }

    /**
     * Works like customFacebookTextView but with its own offsets, which must match the Instagram
     * message text.
     */
    private fun customInstaTextView(views: TextView, data: String) {
        val builder = SpannableStringBuilder(data)
        //start position to end position text setcolor
        builder.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 276, 286, 0)
        builder.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 299, 367, 0)
        builder.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), 528, 548, 0)
        views.setText(builder, TextView.BufferType.SPANNABLE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // onCreate always runs before onDestroy, so presenter is initialized here.
        presenter.clearDisposable()
    }
}
