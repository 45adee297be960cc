/*
 * Hosts Instagram's sign-in page in a WebView, takes the access token out of the redirect URL and
 * hands it to the presenter, which drives the rest of the login and calls back through the
 * InstagramLoginView methods here. The presenter fetches the Instagram profile and returns it to
 * userDetailSuccess, which turns it into an InstaLoginRequest and sends it back to the presenter.
 * The outcome then arrives as a launch of the dashboard, the pregnancy-stage or first-level
 * screen, or the email screen. The progress overlay is toggled both by page loading and by
 * presenter calls.
 */
package com.belrovia.ui.sigin.instagram

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.belrovia.BuildConfig
import com.belrovia.R
import com.belrovia.network.request.InstaLoginRequest
import com.belrovia.network.response.instagram.InstagramUserDetailsResponse
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.beginner_workout_stages.FirstLevelActivity
import com.belrovia.ui.choosepreganency.ChoosePreganencyStage
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.sigin.email.GetEmailActivity
import com.belrovia.ui.sigin.instagram.presenter.InstagramLoginPresenterImpl
import com.belrovia.ui.socialutils.InstagramHelperConstants
import kotlinx.android.synthetic.main.activity_instagram_login.*

class InstagramLoginActivity : BaseActivity(), InstagramLoginView {

    private val ACCESS_TOKEN = "access_token"
    private val ERROR = "error"
    private val EQUAL = "="
    // Asks for response_type=token, so Instagram puts the token directly in the redirect URL and
    // no code exchange step is needed.
    private val url = InstagramHelperConstants.BASE_URL + "oauth/authorize/?client_id=" + InstagramHelperConstants.CLIENT_ID + "&redirect_uri=" + InstagramHelperConstants.REDIRECT_URI + "&response_type=token"

    lateinit var presenter: InstagramLoginPresenterImpl


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_instagram_login)
        // The presenter must exist before the WebView is set up, because the WebView client calls
        // presenter.getUserData as soon as a token redirect arrives.
        presenter = InstagramLoginPresenterImpl(this, this.applicationContext)
        initializeWebView()
    }

    private fun initializeWebView() {

        // Clearing cache, history, form data and all cookies first means no earlier Instagram
        // session is reused, so the sign-in form is shown each time.
        clearCache()
        CookieManager.getInstance().removeAllCookie()

        instaLoginWebview.isVerticalScrollBarEnabled = false
        instaLoginWebview.isHorizontalScrollBarEnabled = false
        instaLoginWebview.settings.javaScriptEnabled = true
        // Form data and passwords are not saved, and LOAD_NO_CACHE makes every page come from the
        // network.
        instaLoginWebview.settings.saveFormData = false
        instaLoginWebview.settings.setSavePassword(false)
        instaLoginWebview.settings.setAppCacheEnabled(false)
        instaLoginWebview.settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        instaLoginWebview.settings.domStorageEnabled = true
        instaLoginWebview.loadUrl(url)

        instaLoginWebview.webViewClient = object : WebViewClient() {
            lateinit var access_token: String
            var authComplete: Boolean = false

            // Shows the overlay for every page start, including redirects, and onPageFinished or
            // onReceivedError hides it again.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showProgressDialog()
            }

            // Only URLs that start with the redirect URI are handled here; they are never loaded
            // in the WebView, and all other URLs load normally.
            override fun shouldOverrideUrlLoading(view: WebView, authUrl: String): Boolean {
                if (authUrl.startsWith(InstagramHelperConstants.REDIRECT_URI)) {
                    if (authUrl.contains(ACCESS_TOKEN)) {

                        // The token is the value following "=" in the redirect URL
                        val parts = authUrl?.split(EQUAL.toRegex())?.dropLastWhile { it.isEmpty() }!!.toTypedArray()
                        // For a redirect such as REDIRECT_URI#access_token=abc, splitting on "="
                        // gives [REDIRECT_URI#access_token, abc], so index 1 is the token.
                        val accessToken = parts[1]
                        presenter.getUserData(accessToken)

                    } else if (authUrl?.contains(ERROR)!!) {
                        // The last "="-separated piece is shown, e.g.
                        // ...?error=x&error_description=Denied splits into [...,
                        // x&error_description, Denied] and "Denied" is displayed.
                        val split = authUrl.split(EQUAL.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        finishWithError(split[split.size - 1])
                    }
                    // Returning true tells the WebView this redirect was consumed, whether it
                    // carried a token, an error or neither.
                    return true
                }
                return false
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                hideDialog()
                // Any load error closes the screen as cancelled after showing the WebView's error
                // description.
                finishWithError(description)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                hideDialog()
            }
        }
    }

    private fun clearCache() {
        instaLoginWebview.clearCache(true)
        instaLoginWebview.clearHistory()
        instaLoginWebview.clearFormData()
    }

    private fun logoutInsta() {
        CookieSyncManager.createInstance(this)
        CookieManager.getInstance().removeAllCookie()
    }

    private fun finishWithSuccess() {
        val intent = Intent()
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    // Shows the message as a long toast, then closes with RESULT_CANCELED and no result data.
    private fun finishWithError(error: String) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
        setResult(Activity.RESULT_CANCELED, null)
        finish()
    }

    private fun showProgressDialog() {
        flProgress.visibility = View.VISIBLE
    }

    private fun hideDialog() {
        flProgress.visibility = View.GONE
    }

    override fun showProgress() {
        showProgressDialog()
    }

    override fun hideProgress() {
        hideDialog()
    }

    override fun showAlert(message: String) {
        alert(message)
    }

    override fun launchDashboard() {
        val dashboardIntent = Intent(this, DashboardActivity::class.java)
        launchActivityAsNewTask(dashboardIntent)
        finish()
    }

    // Only the "prenatalfree" flavor goes to the pregnancy-stage chooser; "beginnerWorkout" and
    // every other flavor open FirstLevelActivity.
    override fun launchChoosePregnancy() {
        val intent: Intent
        val flavor = BuildConfig.FLAVOR
        intent = when {
            flavor == "beginnerWorkout" -> Intent(this, FirstLevelActivity::class.java)
            flavor == "prenatalfree" -> Intent(this, ChoosePreganencyStage::class.java)
            else -> Intent(this, FirstLevelActivity::class.java)
        }
        launchActivityAsNewTask(intent)
        finish()
    }

    // Called by the presenter once the profile is fetched; the Instagram id and username become
    // the app login request, which goes straight back to the presenter.
    override fun userDetailSuccess(instagramUserDetailsResponse: InstagramUserDetailsResponse) {
        val instaLoginRequest = InstaLoginRequest(instagramUserDetailsResponse.data.id)
        instaLoginRequest.email = ""
        instaLoginRequest.first_name = instagramUserDetailsResponse.data.username
        instaLoginRequest.login_type = "instagram"
        presenter.instagramLogin(instaLoginRequest)

    }

    // Passes the login type and the fetched profile so the email screen can finish the login, then
    // closes this screen.
    override fun launchGetEmailScreen(instagramUserDetails: InstagramUserDetailsResponse) {
        val emailIntent = Intent(this, GetEmailActivity::class.java)
        emailIntent.putExtra("LOGIN_TYPE", "instagram")
        emailIntent.putExtra("INSTAGRAM_DETAILS", instagramUserDetails)
        startActivity(emailIntent)
        finish()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the presenter's pending requests so their callbacks do not reach this destroyed
        // activity.
        presenter.clear()
    }
}
