/*
 * Instruction message screen callbacks: alerts, and showing or hiding progress.
 */
package com.belrovia.ui.choosepreganency.instruction

interface InstructionMessageView {
    fun showAlert(message: String)
    fun hideProgress()
    fun showProgress()
}
