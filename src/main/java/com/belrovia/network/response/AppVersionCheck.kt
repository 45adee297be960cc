/*
 * Version check result: a force-update flag and an optional Android version.
 */
package com.belrovia.network.response

class AppVersionCheck(val isAndroidForceUpdate: Boolean, val androidVersion: String?)
