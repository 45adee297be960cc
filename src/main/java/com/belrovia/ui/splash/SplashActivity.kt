/*
 * Holds the splash screen two seconds after each resume, then asks the presenter for the server's
 * version record. The presenter calls update on success or checkLogin on failure, so every path
 * ends in routing unless a forced update blocks it. onPause cancels the delayed request and clears
 * the presenter's subscriptions, dropping any reply that has not arrived yet. Routing picks a
 * start screen from the login flag and user role kept in Power20Application.prefs.
 */
package com.belrovia.ui.splash

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.Log

import androidx.appcompat.app.AlertDialog

import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.network.response.AppVersionCheck
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.admin.workoutstage.WorkoutStagesActivity
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.onboarding.OnboardingActivity

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class SplashActivity : BaseActivity(), SplashView {

    /**
     * Set in onCreate, which runs before onResume posts the check, so forceUpdate always finds it
     * initialised.
     */
    lateinit var presenter: SplashPresenterImpl
    /**
     * A Handler made with no arguments binds to the creating thread's looper, here the main
     * thread, so the runnable runs on the UI thread.
     */
    private val handler = Handler()
    private val versionCheck = Runnable { forceUpdate() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_activity)

        presenter = SplashPresenterImpl(this, applicationContext)
    }

    override fun onResume() {
        super.onResume()
        // Each resume schedules one check 2000 ms later.
        handler.postDelayed(versionCheck, 2000)
    }

    // A pending or running check is dropped while the screen is away; onResume starts it again.
    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(versionCheck)
        presenter.clear()
    }

    private fun forceUpdate() {
        presenter.getAppVersionCheck()
    }

    /**
     * Logs a Base64 SHA digest of each signing certificate; any exception is logged and not
     * thrown.
     */
    fun printHashKey(pContext: Context) {
        try {
            val info = packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_SIGNATURES
            )
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                // Base64.DEFAULT ends each logged key with a line break.
                val hashKey = String(Base64.encode(md.digest(), Base64.DEFAULT))
                Log.i("TAG", "printHashKey() Hash Key: $hashKey")
            }
        } catch (e: NoSuchAlgorithmException) {
            Log.e("TAG", "printHashKey()", e)
        } catch (e: Exception) {
            Log.e("TAG", "printHashKey()", e)
        }


    }

    override fun update(appVersionCheck: AppVersionCheck) {
        // The dialog appears only when the server demands an update and the installed version is
        // not at least the server's. For example, local "1.2" (1002000) against server "1.10"
        // (1010000) shows it. A missing version on either side also makes checkPackageversion
        // return false.
        if (appVersionCheck.isAndroidForceUpdate && !checkPackageversion(appVersionCheck.androidVersion)
        ) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("New version available")
            builder.setMessage("Please update to the latest version now.")
            builder.setPositiveButton(
                "Update"
            ) { dialogInterface, i ->
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$packageName")
                        )
                    )
                } catch (anfe: Exception) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                        )
                    )
                }
            }
            // With cancel turned off, this branch never reaches routing; coming back from the
            // store resumes the screen, which runs the check again.
            builder.setCancelable(false)
            builder.show()
        } else {
            checkLogin()
        }
    }

    override fun checkLogin() {


        var admin = false
        if (Power20Application.prefs!!.isLoggedIn) {
            val user = Power20Application.prefs!!.getUserObject()

            // The role name is compared to ADMIN or SUPER_ADMIN, ignoring case. A null role or
            // name yields false, because the safe call gives null and a null receiver equals only
            // null.
            admin = (user.user_role != null && user.user_role.name != null && user.user_role.name.equals(
                "ADMIN",
                true
            ))
                    || (user.user_role?.name.equals("SUPER_ADMIN", true))


        }

        // Admin is tested first, since an admin is also logged in and would otherwise match the
        // dashboard branch.
        if (Power20Application.prefs!!.isLoggedIn && admin) {
            launchActivityAsNewTask(Intent(this, WorkoutStagesActivity::class.java))
        } else if (Power20Application.prefs!!.isLoggedIn) {
            launchActivityAsNewTask(Intent(this, DashboardActivity::class.java))
        } else {
            launchActivityAsNewTask(Intent(this, OnboardingActivity::class.java))
        }
    }

    private fun checkPackageversion(serverVersion: String?): Boolean {
        var result: String? = null
        try {
            result = packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // -1 marks a version that could not be read.
        var localVersion = -1
        if (result != null) {
            // Each of the first three parts is read as three digits, e.g. "2.1" becomes 2001000 and
            // "1.10" 1010000. A non-numeric part throws NumberFormatException.
            localVersion = Integer.parseInt(versionDigits(result))
        }

        var serverVersionNumber = -1
        if (serverVersion != null) {
            serverVersionNumber = Integer.parseInt(versionDigits(serverVersion))
        }

        // True only when both versions are known and local is at least the server version; 2001000
        // >= 2001000 counts as current.
        return localVersion != -1 && serverVersionNumber != -1 && localVersion >= serverVersionNumber
    }

    private fun versionDigits(version: String) =
        (version.split(".") + listOf("0", "0")).take(3).joinToString("") { it.padStart(3, '0') }


}
