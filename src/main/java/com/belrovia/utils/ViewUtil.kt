/*
 * Two view helpers: dp to pixels by density, and hiding the keyboard.
 */
package com.belrovia.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object ViewUtil {
    fun convertDpToPixel(dp: Float, context: Context): Float {
        // Density 2.0 turns 16dp into 32f; the result is not rounded.
        return dp * context.resources.displayMetrics.density
    }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = activity.currentFocus ?: View(activity)
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
