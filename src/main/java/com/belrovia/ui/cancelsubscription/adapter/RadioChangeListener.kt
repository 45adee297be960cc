/*
 * Callback receiving the reason picked by a radio selection.
 */
package com.belrovia.ui.cancelsubscription.adapter

import com.belrovia.ui.cancelsubscription.model.Reasonmodel

interface RadioChangeListener {
    fun onReasonSelected(reason: Reasonmodel)
}
