/*
 * Click callback receiving the position of a pregnancy state row.
 */
package com.belrovia.ui.myaccount

interface PregnancystateIListener {
    fun onTypeClick(position: Int)
}
