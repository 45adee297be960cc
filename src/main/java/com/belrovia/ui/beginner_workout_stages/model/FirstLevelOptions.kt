/*
 * Holds one option's display text, API value and selection flag.
 */
package com.belrovia.ui.beginner_workout_stages.model

data class FirstLevelOptions(
    var option: String,
    var optionApi: String,
    var isChecked: Boolean

) {

}
