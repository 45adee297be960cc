/*
 * Collects the string keys under which app settings and session values are stored, together with
 * prefName, the name of the store itself; each constant holds a key, not a stored value.
 */
package com.belrovia.preference

class PreferenceStrings {
    companion object {
        val prefName = "prenatal_pref"
        val ACCESS_TOKEN = "access_token"
        val APPLICATION_ID = "application_id"
        val USER_ID = "user_id"
        val IS_LOGGED_IN = "is_logged_in"
        val IS_VOICE_ENABLED = "is_voice_enabled"
        val IS_INSTRUCTION_ENABLED = "is_instruction_enabled"
        val IS_ONBOARDED = "is_onboarded"
        val USER = "user"
        val USER_NAME = "user_name"
        val workid = "workid"

        val lastSyncDate = "lastSyncDate"
        val IS_ADMIN_USER = "is_admin_user"
        val REVIEW_COUNT = "review_count"
        val CURRENT_APP_VERSION = "current_app_version"
        val HAS_PENDING_WORKOUT = "has_pending_workout"
        val WORKOUT_COMPLETION = "workout_completion"
        val ALARM = "alarm"
        val IS_DASHBOARD_ALARM_SET = "is_dashboard_alarm_set"

        val IS_FREE_USER = "is_paid_user"
        val IS_Already_Subscribed_USER = "is_already_subscribed_user"

        /**
         * Keys match exactly, so S3Url and DOWNLOAD_COUNT keep their own casing, unlike the
         * lowercase snake-case keys above.
         */
        val s3Url = "S3Url"
        val DOWNLOAD_COUNT = "DOWNLOAD_COUNT"

    }
}
