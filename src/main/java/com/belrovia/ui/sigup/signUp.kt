/*
 * Provides a sign-up screen on the same layout that handles clicks itself, without a presenter.
 * The sign-up handler opens the dashboard directly, the Instagram handler starts a screen for a
 * result, and the Facebook handler starts SDK login. A successful login triggers a Graph "me"
 * request. If the profile has no email, GetEmailActivity is started for a result, and
 * onActivityResult stores the returned email in emailId. It then repeats the request with
 * isEmailPresent true so that email is used.
 */
package com.belrovia.ui.sigup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.belrovia.R
import com.belrovia.network.request.FacebookLoginRequest
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.sigin.email.GetEmailActivity
import com.belrovia.ui.sigin.instagram.InstagramLoginActivity
import org.json.JSONException

class signUp : AppCompatActivity() {

    /**
     * These request codes let onActivityResult tell the email-entry result apart from the
     * Instagram result.
     */
    private val GET_EMAIL_CODE = 101
    private val INSTAGRAM_LOGIN_CODE = 102
    var callbackManager: CallbackManager? = null
    /**
     * Holds the email returned by GetEmailActivity or InstagramLoginActivity;
     * graphLoginRequest(true) reads it, so it must be set before that call.
     */
    var emailId:String=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
    }

    fun onSignUpClick(view:View){
        // Opens the dashboard with no form check and no account creation.
        startActivity(Intent(this,DashboardActivity::class.java))
    }

    fun onFacebookClick(view:View){

        callFacebookLogin()

    }



    fun onInstaGramClick(view:View){

        val intent = Intent(this,InstagramLoginActivity::class.java)
        startActivityForResult(intent,INSTAGRAM_LOGIN_CODE)
    }
    private fun callFacebookLogin() {
        // Sets web-view-only login, then creates the callback manager before the SDK returns its
        // result through onActivityResult.
        LoginManager.getInstance().loginBehavior=LoginBehavior.WEB_VIEW_ONLY
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile", "email"))
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                graphLoginRequest(false)
            }

            override fun onCancel() {
                LoginManager.getInstance().logOut()
            }

            override fun onError(error: FacebookException) {

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
       // When resultCode is RESULT_OK, both branches require the result intent to carry an "EMAIL"
       // extra, or the !! throws.
       if(requestCode==GET_EMAIL_CODE)
       {
           if(resultCode== Activity.RESULT_OK)
           {
               emailId=data?.getStringExtra("EMAIL")!!
               // Reruns the Graph request with the typed email. This skips the missing-email
               // branch, so it cannot loop back to GetEmailActivity.
               graphLoginRequest(true);
           }
       }
        else if(requestCode==INSTAGRAM_LOGIN_CODE)
       {
           if(resultCode== Activity.RESULT_OK)
               emailId=data?.getStringExtra("EMAIL")!!
       }
        // Runs for every request code, so the Facebook login result reaches the SDK callback after
        // the checks above.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    protected fun graphLoginRequest(isEmailPresent:Boolean) {
        val accessToken = AccessToken.getCurrentAccessToken()
        val request = GraphRequest.newMeRequest(accessToken) { `object`, response ->
            if (`object` != null) {
                try {

                    // isEmailPresent takes priority over the profile, so once an email has been
                    // typed in, emailId is used even if Graph now returns one.
                    if(isEmailPresent)
                    {
                        val fbId = `object`!!.getString("id")
                        val loginObj = FacebookLoginRequest(fbId)
                        loginObj.email=emailId
                        loginObj.setLogin_type("facebook")
                        if (`object`!!.has("first_name"))
                            loginObj.first_name = `object`!!.getString("first_name")
                    }
                    else if (`object`!!.has("email")) {
                        val fbId = `object`!!.getString("id")
                        val loginObj = FacebookLoginRequest(fbId)
                        loginObj.email = `object`!!.getString("email")
                        loginObj.setLogin_type("facebook")
                        if (`object`!!.has("first_name"))
                            loginObj.first_name = `object`!!.getString("first_name")
                    } else {
                        // Inside the Graph callback lambda, this still refers to the activity,
                        // because the lambda has no receiver of its own.
                        val getEmailIntent = Intent(this, GetEmailActivity::class.java)
                        startActivityForResult(getEmailIntent, GET_EMAIL_CODE)
                    }


                } catch (e: JSONException) {
                    // A missing "id" is only printed; no email screen opens and nothing further
                    // happens.
                    e.printStackTrace()
                }

            }
        }
        val parameters = Bundle()
        parameters.putString("fields", "id,name, first_name, last_name, gender, picture, link,email,birthday")
        request.setParameters(parameters)
        request.executeAsync()
    }
}
