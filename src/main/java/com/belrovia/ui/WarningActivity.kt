/*
 * Shows a warning screen whose text comes from the optional "message" intent extra, with a back
 * button that behaves like the system back action.
 */
package com.belrovia.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.belrovia.R

class WarningActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_warning)

        // Without a "message" extra the TextView keeps whatever text the layout gives it.
        if (intent !=null && intent.hasExtra("message")){
            var message = intent.getStringExtra("message")
            var tvMessage = findViewById<TextView>(R.id.tvWarning)
            tvMessage.text = message
        }

        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }
    }
}
