/*
 * Reports whether the active network is connected; no active network counts as unavailable.
 */
package com.belrovia.common

import android.content.Context
import android.net.ConnectivityManager
import com.belrovia.Power20Application

object NetworkUtils {

    fun isNetworkAvailable(): Boolean {
        // The !! throws when Power20Application.sThis has not been set yet.
        val manager = Power20Application.sThis!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
