/*
 * Click callback receiving a pregnancy state type as a string.
 */
package com.belrovia.ui.choosepreganency

interface PregnancystateListener {
    fun onTypeClick(type: String)
}
