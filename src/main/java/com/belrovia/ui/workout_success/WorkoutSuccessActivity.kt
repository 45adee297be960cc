package com.belrovia.ui.workout_success

import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import android.content.Intent
import com.belrovia.R
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.workoutcompletion.WorkoutCompletionActivity

class WorkoutSuccessActivity : BaseActivity() {

    companion object{


        private const val TIME_OUT:Long = 2500
    }

    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout_success)

        // Opens the completion screen 2500 ms after creation unless this screen is destroyed first;
        // this activity is not finished, so it stays below it in the back stack.
        handler.postDelayed({
            val intent = Intent(this@WorkoutSuccessActivity,
                    WorkoutCompletionActivity::class.java)

            startActivity(intent)
        }, TIME_OUT)
        // Close icon acts like the system back button.
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
         onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }
}
