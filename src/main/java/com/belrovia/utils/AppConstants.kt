/*
 * Gathers fixed strings shared across the app: date and time patterns, links, workout and
 * subscription status codes, keys for dialogs and social login, and labels.
 */
package com.belrovia.utils

class AppConstants {
    companion object {
        const val SERVER_REQUEST_DF = "yyyy-MM-dd"
        /**
         * Has milliseconds (SSS) but no zone field, so a SimpleDateFormat built from it reads and
         * writes in the device's default time zone.
         */
        const val SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS"
        const val SERVER_TIME_FORMAT = "HH:mm"
        /**
         * hh is the 1–12 hour and a the AM/PM marker, unlike HH (0–23) in SERVER_TIME_FORMAT.
         */
        const val TIME_FORMAT_12_HOURS = "hh:mm a"
        /**
         * MMMM gives the full month name in the formatter's locale.
         */
        const val UI_DATE_FORMAT = "MMMM dd, yyyy"
        const val PLAY_STORE_URL = "https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en"
        const val DEVICE_CONSTANT = "android"

        // workout status
        const val DRAFT = "0"
        const val READY_TO_PUBLISH = "1"
        const val PUBLISHED = "2"

        // reminder date
        const val REMINDER_SERVER_NA = "N/A"

        //webview url mail
        const val PRENATAL_URL = "https://second-site.example/"
        const val BEGINNER_URL = "https://main-site.example/"
        const val PRIVACY_URL = "https://main-site.example/privacy-policy/"
        const val TERMS_URL = "https://third-site.example/terms/"
        const val MAILTO = "mailto:info@mail-site.example"

        // subscription status
        const val ADMIN = "ADMIN"
        const val SUPER_ADMIN = "SUPER_ADMIN"
        const val Monthly = "monthly"
        const val Yearly = "yearly"
        const val halfyearly = "halfyearly"

        // dialog
        const val DIALOG_POSITIVE_TEXT: String = "DIALOG_POSITIVE_TEXT"
        const val DIALOG_NEGATIVE_TEXT: String = "DIALOG_NEGATIVE_TEXT"
        const val DIALOG_HEADER_TEXT: String = "DIALOG_HEADER_TEXT"
        const val DIALOG_LIST: String = "DIALOG_LIST"
        const val URL: String = "url"

        // for social login
        const val FB_DETAILS: String = "FB_DETAILS"
        const val INSTAGRAM_DETAILS: String = "INSTAGRAM_DETAILS"
        const val LOGIN_TYPE: String = "LOGIN_TYPE"
        /**
         * Provider values are lowercase names, separate from the FB_DETAILS and INSTAGRAM_DETAILS
         * keys above.
         */
        const val FB: String = "facebook"
        const val IG: String = "instagram"
        const val MESSAGE: String = "message"
        const val EMAIL_VERIFIED = "email_verified"
        const val USEREMAIL = "user_email"
        const val INACTIVE_USER = "User is inactive"

        const val WORKOUT_SESSION_STARTED = "Workout_session_started"

        const val WORKOUT_SESSION_COMPLETED = "Workout_session_completed"
        const val MONTHLY_SUBSCRIBERS = "Monthly_Subscribers"
        const val HALF_YEARLY_SUBSCRIBERS = "Half_Yearly_Subscribers"
        const val YEARLY_SUBSCRIBERS = "Yearly_Subscribers"
        /**
         * These differ from Monthly and Yearly only in case, so the two pairs don't match each
         * other in a case-sensitive comparison.
         */
        const val MONTHLY = "Monthly"
        const val YEARLY = "Yearly"
        const val CONCEIVE = "conceive"
        const val BIRTH = "birth"
        const val PREGNANT = "pregnant"

        const val WORKOUT = "workout"
        const val WORKOUT_SESSION = "workout_session"
        const val SUBSCRIBTION = "subscription"

        const val FREE_TRAIL_SIGN_UP = "Free trial sign up"
        const val FREE_USER_EXCERCISE = "Free user exercise"
        const val PAID_USER_EXCERCISE = "Paid user exercise"

        const val IS_SUBSCRIBED: String = "IS_SUBSCRIBED"
    }
}
