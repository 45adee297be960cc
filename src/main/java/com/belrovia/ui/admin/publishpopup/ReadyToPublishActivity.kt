/*
 * Shows a screen for a workout passed in the "workout" intent extra, and opens
 * ReadytoPublishFragment as a dialog for it when tvDialog is tapped. The workout is handed on
 * through the fragment's arguments.
 */
package com.belrovia.ui.admin.publishpopup

import android.os.Bundle
import android.widget.TextView
import com.belrovia.R
import com.belrovia.network.response.workout.Workouts
import com.belrovia.ui.BaseActivity

class ReadyToPublishActivity : BaseActivity() {
    /**
     * It is assigned only when the extra exists, so showDialog throws
     * UninitializedPropertyAccessException if it was missing.
     */
    lateinit var workout : Workouts

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ready_to_publish)

        if (intent !=null && intent.hasExtra("workout")){
            val intentData = intent.extras
            // A value that is missing or not a Workouts becomes null through as? and then throws
            // at !!.
            workout = (intentData?.getSerializable("workout") as? Workouts)!!
        }
        findViewById<TextView>(R.id.tvDialog).setOnClickListener {
            showDialog()
        }

    }
    fun showDialog(){
        val bundle = Bundle().apply {
            putSerializable("workout",workout)
        }
        val redyToPublishDialog = ReadytoPublishFragment()
        redyToPublishDialog.arguments = bundle
        redyToPublishDialog.show(supportFragmentManager,"readytoPublishFragment")
    }
}
