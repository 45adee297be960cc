/*
 * Sets up a static about-us screen with a back button, and chooses whether to show its link from
 * the build flavor name.
 */
package com.belrovia.ui.aboutus

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belrovia.BuildConfig
import com.belrovia.R
import com.belrovia.ui.BaseActivity

class AboutUs : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)

        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }

        // The prenatalfree flavor of this build shows the about-us link.
        if (BuildConfig.FLAVOR == "FullbodyWorkout"){
            findViewById<TextView>(R.id.tv_link_about_us)?.visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tv_link_about_us)?.visibility = View.VISIBLE

        }
    }
}
