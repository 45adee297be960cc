/*
 * Application subclass that, when the process starts, initializes the Facebook SDK, creates the
 * shared Preferences, publishes itself as the static sThis, then registers Crashlytics and Answers
 * with Fabric and gets Firebase Analytics. The static sThis and prefs are set only in onCreate.
 */
package com.belrovia

import androidx.multidex.MultiDexApplication

import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.facebook.FacebookSdk
import com.google.firebase.analytics.FirebaseAnalytics
import com.belrovia.preference.Preferences

import io.fabric.sdk.android.Fabric

import kotlin.jvm.JvmStatic

class Power20Application : MultiDexApplication() {
    lateinit var mFirebaseAnalytics: FirebaseAnalytics

    /**
     * The lazy delegate reads prefs on first access and keeps that value from then on.
     */
    val preference: Preferences? by lazy { prefs }

    companion object {
        var sThis: Power20Application? = null

        var prefs: Preferences? = null

        @JvmStatic
        fun sThis(): Power20Application? = sThis
    }

    override fun onCreate() {
        super.onCreate()
        FacebookSdk.sdkInitialize(applicationContext)
        prefs = Preferences(applicationContext)
        sThis = this

        Fabric.with(this, Crashlytics(), Answers())

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    fun getThis(): Power20Application? = sThis

}
