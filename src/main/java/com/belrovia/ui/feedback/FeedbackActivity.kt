package com.belrovia.ui.feedback

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.belrovia.R
import com.belrovia.ui.BaseActivity

/**
 * There is no feedback endpoint, so the text goes out as an e-mail to the same address and with
 * the same subject as the app rater's feedback mail.
 */
class FeedbackActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)

        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }
        findViewById<Button>(R.id.btnSend).setOnClickListener {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_email_subject))
            intent.putExtra(Intent.EXTRA_TEXT, findViewById<EditText>(R.id.etFeedback).text.toString())
            intent.data = Uri.parse("mailto:feedback@app.example")
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, "Not supported!", Toast.LENGTH_LONG).show()
            }
        }
    }
}
