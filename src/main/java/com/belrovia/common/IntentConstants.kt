/*
 * Holds fixed string constants in a companion object, read by callers as keys; all eight values
 * are distinct literals.
 */
package com.belrovia.common

class IntentConstants {

    companion object {
        val EMAIL = "EMAIL"
        val PASSWORD = "PASSWORD"
        val WORKOUT_STAGE_ID = "id"
        val WORKOUT_STAGE_NAME = "name"
        val WORKOUT_PREVIEW_OBJECT = "workout_preview_object"
        val ISFROMADMIN = "isfromAdmin"
        val ISFROMCOMPELETIONPAGE = "isfromcompeletionPage"
        val IS_REMINDER_EDIT = "is_reminder_edit"
    }
}
