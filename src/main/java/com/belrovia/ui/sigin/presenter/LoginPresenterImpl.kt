/*
 * Drives the login screen by checking connectivity first and, when it is available, starting an
 * RxJava request that runs on the io scheduler and reports back on the Android main thread; when
 * it is not, the view gets a network-error alert instead. Email/password, Facebook and Instagram
 * logins end in handlers that store the token, user, user id and first mobile application id in
 * Power20Application.prefs, then send the view to the admin screen, dashboard or pregnancy choice.
 * getUserData only fetches Instagram profile details and passes them to the view. Every
 * subscription goes into one CompositeDisposable, which clearDisposable clears so pending results
 * stop reaching the view.
 */
package com.belrovia.ui.sigin.presenter

import android.content.Context
import android.text.TextUtils
import com.facebook.login.LoginManager
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.common.Validations
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.FacebookLoginRequest
import com.belrovia.network.request.InstaLoginRequest
import com.belrovia.network.request.UserRequest
import com.belrovia.network.response.instagram.InstagramUserDetailsResponse
import com.belrovia.network.response.user.SocialLoginResponse
import com.belrovia.network.response.user.UserResponse
import com.belrovia.ui.sigin.LoginView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class LoginPresenterImpl(val loginView: LoginView, val applicationContext: Context) : LoginPresenter {
    /**
     * clear() disposes the held subscriptions but leaves the container usable, so calls made after
     * clearDisposable still add to it and run.
     */
    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()
    override fun getUserData(token: String) {
        if (NetworkUtils.isNetworkAvailable()) {
            // The request runs on io and the result is observed on the main thread, which the
            // handlers need because they call into the view.
            compositeDisposable?.add(NetworkClient.getInstagramClient()
                    .getInstagramDetails(token)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handleUserDetailSuccess, this::handleUserDetailError)
            )
        } else {
            loginView.showAlert(applicationContext.resources.getString(R.string.network_error))
        }
    }

    private fun handleUserDetailSuccess(instagramUserDetailsResponse: InstagramUserDetailsResponse) {
        loginView.onInstagramUserDetailsSuccess(instagramUserDetailsResponse)
    }

    /**
     * When ErrorParser returns null, the failure produces no alert at all.
     */
    private fun handleUserDetailError(error: Throwable) {
        val errorMessage = ErrorParser.getError(error)
        errorMessage?.let {
            loginView.showAlert(it)
        }
    }

    /**
     * Shares handleSocialLoginResponse and handleSocialLoginError with socialLogin, so both
     * providers store data and route the same way.
     */
    override fun instagramLogin(instaLoginRequest: InstaLoginRequest) {
        if (NetworkUtils.isNetworkAvailable()) {
            compositeDisposable?.add(NetworkClient.getNetworkClient(applicationContext)
                    .socialInstagramLogin(instaLoginRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handleSocialLoginResponse, this::handleSocialLoginError)
            )
        } else {
            loginView.showAlert(applicationContext.resources.getString(R.string.network_error))
        }
    }

    override fun socialLogin(socialLoginRequest: FacebookLoginRequest) {
        if (NetworkUtils.isNetworkAvailable()) {
            compositeDisposable?.add(NetworkClient.getNetworkClient(applicationContext)
                    .socialLogin(socialLoginRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handleSocialLoginResponse, this::handleSocialLoginError)
            )
        } else {
            loginView.showAlert(applicationContext.resources.getString(R.string.network_error))
        }
    }

    override fun login(email: String, password: String) {
        if (NetworkUtils.isNetworkAvailable()) {
            // A failed validation has already shown its own alert, so nothing else happens and no
            // progress is shown.
            if (validations(email, password)) {
                // Progress is shown only once input passes; handleUserError hides it, while
                // handleUserResponse never calls hideProgress.
                loginView.showProgress()
                val userRequest = UserRequest(email, password)
                compositeDisposable?.add(NetworkClient.getNetworkClient(applicationContext)
                        .login(userRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::handleUserResponse, this::handleUserError)
                )
            }
        } else {
            loginView.showAlert(applicationContext.resources.getString(R.string.network_error))
        }
    }

    private fun validations(email: String, password: String): Boolean {
        // Checks run in order and only the first failure is reported; with an invalid email and an
        // empty password, only email_invalid is shown.
        when {
            TextUtils.isEmpty(email) -> {
                loginView.showAlert(applicationContext.resources.getString(R.string.email_empty))
                return false
            }
            !Validations.isEmailValid(email) -> {
                loginView.showAlert(applicationContext.resources.getString(R.string.email_invalid))
                return false
            }
            TextUtils.isEmpty(password) -> {
                loginView.showAlert(applicationContext.resources.getString(R.string.password_empty))
                return false
            }
        }
        return true
    }

    private fun handleUserResponse(userResponse: UserResponse?) {
        userResponse?.apply {

            if (accessToken != null) {
                Power20Application.prefs!!.accessToken = accessToken!!.id!!
            }
            if (user != null) {
                Power20Application.prefs!!.setUser(user)
                if (user!!.id != null)
                    Power20Application.prefs!!.userId = user!!.id!!

                // Only the first entry of userMobileApplications is used, and only when it and its
                // mobile_application_id are non-null.
                if (user!!.userMobileApplications != null && !user!!.userMobileApplications!!.isEmpty()
                        && user!!.userMobileApplications!!.get(0) != null && user!!.userMobileApplications!!.get(0).mobile_application_id != null)
                    Power20Application.prefs!!.applicationId = user!!.userMobileApplications!!.get(0).mobile_application_id!!
            }
            if (user != null) {
                // Because of the grouping, SUPER_ADMIN qualifies with no role check, while ADMIN
                // needs user_role and its name to be non-null; the return skips workout-stage
                // routing.
                if ((user!!.user_role != null && user!!.user_role!!.name != null && user!!.user_type.equals("ADMIN", true)) || user!!.user_type.equals("SUPER_ADMIN", true)) {
                    Power20Application.prefs!!.isLoggedIn = true
                    loginView.launchAdminScreen()
                    Power20Application.prefs!!.isAdminUser = true
                    return
                }
                // A non-admin user with a null workout stage is not routed anywhere, and
                // isLoggedIn and isAdminUser are left as they were.
                if (user!!.userWorkoutStage == null) {
                    return
                }
                Power20Application.prefs!!.isAdminUser = false
                // A non-empty stage marks the user logged in and opens the dashboard; an empty one
                // opens the pregnancy choice without setting isLoggedIn.
                if (!user?.userWorkoutStage?.isEmpty()!!) {
                    Power20Application.prefs!!.isLoggedIn = true
                    loginView.launchDashboard()
                } else {
                    loginView.launchChoosePregnancy()
                }
            }
        }
    }

    private fun handleUserError(error: Throwable) {
        val errorMessage = ErrorParser.getError(error)
        // With no parsed message the progress is hidden and no alert is shown.
        if (errorMessage == null) loginView.hideProgress()
        errorMessage?.run {
            // The case-insensitive match sends an inactive user to email verification and leaves
            // the progress indicator showing.
            if (errorMessage.equals("User is inactive", true)) {
                loginView.launchEmailVerification()
            } else {
                loginView.hideProgress()
                loginView.showAlert(this)
            }
        }
    }

    fun handleSocialLoginResponse(socialLoginResponse: SocialLoginResponse) {
        socialLoginResponse.apply {
            // With a null accessToken nothing is stored or routed; unlike handleUserResponse there
            // is no admin branch, and isAdminUser is never written here.
            if (accessToken != null) {
                if (accessToken != null) {
                    Power20Application.prefs!!.accessToken = accessToken!!.id!!
                }
                if (user != null) {
                    Power20Application.prefs!!.setUser(user)
                    if (user!!.id != null)
                        Power20Application.prefs!!.userId = user!!.id!!

                    if (user!!.userMobileApplications != null && !user!!.userMobileApplications!!.isEmpty()
                            && user!!.userMobileApplications!!.get(0) != null && user!!.userMobileApplications!!.get(0).mobile_application_id != null)
                        Power20Application.prefs!!.applicationId = user!!.userMobileApplications!!.get(0).mobile_application_id!!
                }
                // A null workout stage means the data is stored but no screen is launched.
                if (user != null && user!!.userWorkoutStage != null) {
                    if (!user?.userWorkoutStage?.isEmpty()!!) {
                        Power20Application.prefs!!.isLoggedIn = true
                        loginView.launchDashboard()
                    } else {
                        loginView.launchChoosePregnancy()
                    }
                }
            }
        }
    }

    fun handleSocialLoginError(error: Throwable) {
        val errorMessage = ErrorParser.getError(error)
        // These comparisons are case-sensitive, unlike the one in handleUserError, and both known
        // messages lead to the get-email screen.
        if (errorMessage != null && errorMessage.equals("Email id is mandatory")) {
            loginView.launchGetEmailScreen()
        } else if (errorMessage != null && errorMessage.equals("User is inactive")) {
            loginView.launchGetEmailScreen()
        } else {
            // Any other failure, from either Facebook or Instagram login, ends the Facebook
            // LoginManager session and then shows the parsed message if there is one.
            LoginManager.getInstance().logOut()
            errorMessage?.run {
                loginView.showAlert(this)
            }
        }
    }

    fun clearDisposable() {
        compositeDisposable?.clear()
    }
}
