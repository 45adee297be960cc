/*
 * Holds one FAQ entry's question text and answer text.
 */
package com.belrovia.ui.faq

data class FaqDataModel(
    var question: String,
    var answer: String,
)
