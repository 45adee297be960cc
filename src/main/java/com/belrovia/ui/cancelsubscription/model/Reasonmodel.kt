/*
 * Holds one cancellation reason's text, server id and row selection flag.
 */
package com.belrovia.ui.cancelsubscription.model

data class Reasonmodel(var reason: String, var isSelected: Boolean, var reasonId : String)
