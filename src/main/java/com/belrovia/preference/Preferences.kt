/*
 * Keeps the app's session, user and settings values in one private SharedPreferences file, with
 * one property per key and a fixed default for each key when it is absent. Each setter opens its
 * own editor and calls apply, so the new value is readable in memory at once and is written to
 * disk in the background. User, workout-completion and alarm objects are stored as Gson JSON in
 * string properties, and their get/set methods convert between the object and that string. clear
 * wipes the file but keeps the instruction setting.
 */
package com.belrovia.preference

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belrovia.network.response.user.User
import com.belrovia.network.response.workoutcompletion.WorkoutCompletionResponse
import com.belrovia.ui.reminders.model.Alarm

class Preferences(context: Context) {

    /**
     * Only this app can read the file.
     */
    val prefs: SharedPreferences = context.getSharedPreferences(PreferenceStrings.prefName, Context.MODE_PRIVATE)

    /**
     * Defaults to null when no token is stored. Passing null to putString removes the key, so the
     * getter then falls back to that default.
     */
    var accessToken: String?
        get() = prefs.getString(PreferenceStrings.ACCESS_TOKEN, null)
        set(value) = prefs.edit().putString(PreferenceStrings.ACCESS_TOKEN, value).apply()

    /**
     * Unlike accessToken and userId, a missing value reads as an empty string rather than null.
     */
    var applicationId: String?
        get() = prefs.getString(PreferenceStrings.APPLICATION_ID, "")
        set(value) = prefs.edit().putString(PreferenceStrings.APPLICATION_ID, value).apply()

    var userId: String?
        get() = prefs.getString(PreferenceStrings.USER_ID, null)
        set(value) = prefs.edit().putString(PreferenceStrings.USER_ID, value).apply()

    var isLoggedIn: Boolean
        get() = prefs.getBoolean(PreferenceStrings.IS_LOGGED_IN, false)
        set(value) = prefs.edit().putBoolean(PreferenceStrings.IS_LOGGED_IN, value).apply()

    var isAdminUser: Boolean
        get() = prefs.getBoolean(PreferenceStrings.IS_ADMIN_USER, false)
        set(value) = prefs.edit().putBoolean(PreferenceStrings.IS_ADMIN_USER, value).apply()


    var isOnboarded: Boolean
        get() = prefs.getBoolean(PreferenceStrings.IS_ONBOARDED, false)
        set(value) = prefs.edit().putBoolean(PreferenceStrings.IS_ONBOARDED, value).apply()

    /**
     * Holds the JSON written by setUser. It reads as an empty string until a user is saved, which
     * is what getUserEmail tests.
     */
    var user: String?
        get() = prefs.getString(PreferenceStrings.USER, "")
        set(value) = prefs.edit().putString(PreferenceStrings.USER, value).apply()

    var workoutCompletion: String?
        get() = prefs.getString(PreferenceStrings.WORKOUT_COMPLETION, "")
        set(value) = prefs.edit().putString(PreferenceStrings.WORKOUT_COMPLETION, value).apply()

    var isVoice: Boolean
        get() = prefs.getBoolean(PreferenceStrings.IS_VOICE_ENABLED, false)
        set(value) = prefs.edit().putBoolean(PreferenceStrings.IS_VOICE_ENABLED, value).apply()

    var isInstructionEnabled: Boolean
        get() = prefs.getBoolean(PreferenceStrings.IS_INSTRUCTION_ENABLED, false)
        set(value) = prefs.edit().putBoolean(PreferenceStrings.IS_INSTRUCTION_ENABLED, value).apply()

    var workid: String?
        get() = prefs.getString(PreferenceStrings.workid, "")
        set(value) = prefs.edit().putString(PreferenceStrings.workid, value).apply()

    /**
     * Starts at 0. Callers change it by reading and then writing it back, and the two steps are
     * separate preference calls.
     */
    var reviewCount: Int
        get() = prefs.getInt(PreferenceStrings.REVIEW_COUNT, 0)
        set(value) = prefs.edit().putInt(PreferenceStrings.REVIEW_COUNT, value).apply()

    var appVersion: Int
        get() = prefs.getInt(PreferenceStrings.CURRENT_APP_VERSION, 0)
        set(value) = prefs.edit().putInt(PreferenceStrings.CURRENT_APP_VERSION, value).apply()

    var hasPendingWorkout: Boolean
        get() = prefs.getBoolean(PreferenceStrings.HAS_PENDING_WORKOUT, false)
        set(value) = prefs.edit().putBoolean(PreferenceStrings.HAS_PENDING_WORKOUT, value).apply()

    var alarmJson: String?
        get() = prefs.getString(PreferenceStrings.ALARM, "")
        set(value) = prefs.edit().putString(PreferenceStrings.ALARM, value).apply()

    var s3Url: String?
        get() = prefs.getString(PreferenceStrings.s3Url, "")
        set(value) = prefs.edit().putString(PreferenceStrings.s3Url, value).apply()

    var isDashboardAlarmTriggered: Boolean
        get() = prefs.getBoolean(PreferenceStrings.IS_DASHBOARD_ALARM_SET, false)
        set(value) = prefs.edit().putBoolean(PreferenceStrings.IS_DASHBOARD_ALARM_SET, value).apply()


    var isFreeUser: Boolean
        get() = prefs.getBoolean(PreferenceStrings.IS_FREE_USER, false)
        set(value) = prefs.edit().putBoolean(PreferenceStrings.IS_FREE_USER, value).apply()

    var isAlreadySubscribedUser: Boolean
        get() = prefs.getBoolean(PreferenceStrings.IS_Already_Subscribed_USER, false)
        set(value) = prefs.edit().putBoolean(PreferenceStrings.IS_Already_Subscribed_USER, value).apply()

    var downloadCount: Int
        get() = prefs.getInt(PreferenceStrings.DOWNLOAD_COUNT, 0)
        set(value) = prefs.edit().putInt(PreferenceStrings.DOWNLOAD_COUNT, value).apply()

    /**
     * Serialises the whole User to JSON and stores it through the user property, replacing any
     * earlier user.
     */
    fun setUser(userObj: User) {
        val type = object : TypeToken<User>() {}.type
        val json = Gson().toJson(userObj, type)
        user = json
    }

    /**
     * Parses the stored JSON back into a User. getUserEmail checks that user is not empty before
     * calling this, so that it only parses a stored value.
     */
    fun getUserObject(): User {
        val type = object : TypeToken<User>() {}.type
        return Gson().fromJson(user, type) as User
    }

    /**
     * Returns an empty string when no user has been saved. Otherwise it returns the email of the
     * parsed user, which may itself be null.
     */
    fun getUserEmail(): String? {
        return if (!user.isNullOrEmpty()) getUserObject().email else ""
    }

    fun setWorkoutCompletion(workoutCompletionResponse: WorkoutCompletionResponse) {
        val type = object : TypeToken<WorkoutCompletionResponse>() {}.type
        val json = Gson().toJson(workoutCompletionResponse, type)
        workoutCompletion = json
    }

    /**
     * Returns null when nothing has been stored, so callers can tell "never saved" apart from a
     * saved response.
     */
    fun getWorkoutCompletionObject(): WorkoutCompletionResponse? {
        val type = object : TypeToken<WorkoutCompletionResponse>() {}.type
        return if (!workoutCompletion.isNullOrEmpty()) Gson().fromJson(workoutCompletion, type) else null
    }

    /**
     * Only one alarm is kept, so each call overwrites the JSON of the previous alarm.
     */
    fun setNotificationAlarm(alarm: Alarm) {
        val type = object : TypeToken<Alarm>() {}.type
        val json = Gson().toJson(alarm, type)
        alarmJson = json
    }

    /**
     * Returns null while alarmJson is empty, either because nothing was stored or because clear
     * removed it.
     */
    fun getAlarmNotification(): Alarm? {
        val type = object : TypeToken<Alarm>() {}.type
        return if (!alarmJson.isNullOrEmpty()) Gson().fromJson(alarmJson, type) else null
    }

    /**
     * The instruction flag must be read before the wipe, because afterwards the getter would
     * return its default of false. Both edits use apply, and the restoring put is queued after the
     * clear, so only this one key survives logout.
     */
    fun clear() {
        val instructionEnabled: Boolean = isInstructionEnabled // Get the value

        prefs.edit().clear().apply()

        isInstructionEnabled = instructionEnabled
    }
}
