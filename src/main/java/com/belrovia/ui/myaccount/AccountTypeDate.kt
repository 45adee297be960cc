/*
 * Row model holding a type label, a checked flag and a date string.
 */
package com.belrovia.ui.myaccount

data class AccountTypeDate(var type: String, var isChecked: Boolean, var date: String)
