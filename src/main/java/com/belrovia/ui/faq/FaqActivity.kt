/*
 * Shows a scrolling list of question-and-answer rows. onCreate wires the back button and attaches
 * a FaqAdapter over the shared faqDataList. It then fills that list from two parallel string
 * arrays and tells the adapter to redraw.
 */
package com.belrovia.ui.faq

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.belrovia.R
import com.belrovia.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_faq.*

class FaqActivity : BaseActivity() {
    val faqDataList = mutableListOf<FaqDataModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        back.setOnClickListener {
            onBackPressed()
        }
        faqList.layoutManager = LinearLayoutManager(this)
        faqList.adapter = FaqAdapter(this, faqDataList)
        addQuestions()
    }

    private fun addQuestions() {
        val questions = resources.getStringArray(R.array.questions)
        val answers = resources.getStringArray(R.array.answers)
        // Pairs entries by index, so answers needs at least as many entries as questions, or this
        // lookup throws.
        questions.forEachIndexed { index, question ->
            val faq = FaqDataModel(question, answers[index])
            faqDataList.add(faq)
        }
        faqList.adapter!!.notifyDataSetChanged()
    }
}
