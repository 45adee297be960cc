/*
 * Instagram API base, client id and redirect; AccountJobsTest builds its redirect URLs from
 * REDIRECT_URI.
 */
package com.belrovia.ui.socialutils

object InstagramHelperConstants {
    const val BASE_URL = "https://api.instagram.com/"
    const val CLIENT_ID = "belrovia-prenatal"
    const val REDIRECT_URI = "https://company.example/instagram/redirect"
}
