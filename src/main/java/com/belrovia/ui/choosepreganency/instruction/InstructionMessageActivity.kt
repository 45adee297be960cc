/*
 * Shows an instruction text chosen from the "MESSAGE" extra and, when the next button is tapped,
 * asks the presenter to create a workout stage. The presenter is built in onCreate before any
 * click can reach it, and this activity serves as its view, toggling the progress indicator and
 * showing alerts on its request. An optional "DATE" extra is kept in date and sent along with the
 * stage id. onDestroy clears the presenter's pending network subscriptions.
 */
package com.belrovia.ui.choosepreganency.instruction

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.belrovia.R
import com.belrovia.ui.BaseActivity

class InstructionMessageActivity : BaseActivity(), InstructionMessageView {
    /**
     * Stays empty unless the launching intent carries "DATE"; the presenter sets a due date only
     * when this is non-empty.
     */
    private var date = ""
    private lateinit var presenter: InstructionMessagePresenterImpl

    override fun showAlert(message: String) {
        alert(message)
    }

    /**
     * Called by the presenter when the stage request fails.
     */
    override fun hideProgress() {
        findViewById<View>(R.id.progress).visibility = View.GONE
    }

    override fun showProgress() {
        findViewById<View>(R.id.progress).visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instruction_message)

        // The application context lets the presenter read resources and start the dashboard
        // without holding this activity.
        presenter = InstructionMessagePresenterImpl(this, applicationContext)

        val instruction = intent.getStringExtra("MESSAGE")
        if (intent != null && intent.hasExtra("DATE")) {
            date = intent.getStringExtra("DATE")!!
        }
        findViewById<ImageView>(R.id.back).setOnClickListener { onBackPressed() }

        // The extra is compared against string resource texts, so matching follows the current
        // resource values; for example, a message equal to the R.string.birth text shows
        // after_birth_info. Any unmatched value, including null, takes the last branch.
        when (instruction) {
            resources.getString(R.string.iam_preparing) -> {
                findViewById<TextView>(R.id.tvInstruction).text = resources.getString(R.string.prepregnancy_info)
            }
            resources.getString(R.string.iam_pregnant) -> {
                findViewById<TextView>(R.id.tvInstruction).text = resources.getString(R.string.pregnancy_info)
            }
            resources.getString(R.string.birth) -> {
                findViewById<TextView>(R.id.tvInstruction).text = resources.getString(R.string.after_birth_info)
            }
            resources.getString(R.string.beginner_first_level_first_option_api) -> {
                findViewById<TextView>(R.id.tvInstruction).text = resources.getString(R.string.beginner_first_level_first_option_info)
            }
            resources.getString(R.string.beginner_first_level_second_option_api) -> {
                findViewById<TextView>(R.id.tvInstruction).text = resources.getString(R.string.beginner_first_level_second_option_info)
            }
            resources.getString(R.string.beginner_first_level_third_option_api) -> {
                findViewById<TextView>(R.id.tvInstruction).text = resources.getString(R.string.beginner_first_level_third_option_info)
            }
            resources.getString(R.string.beginner_first_level_fourth_option_api) -> {
                findViewById<TextView>(R.id.tvInstruction).text = resources.getString(R.string.beginner_first_level_fourth_option_info)
            }
            else -> {
                findViewById<TextView>(R.id.tvInstruction).text = resources.getString(R.string.beginner_first_level_fourth_option_info)
            }
        }

        findViewById<Button>(R.id.tvNextButton).setOnClickListener {
            var id: String? = null
            // The three pregnancy choices map to fixed stage ids such as "conceive"; any other
            // message is sent unchanged as the id, so the beginner option values pass straight
            // through.
            when (instruction) {
                resources.getString(R.string.iam_preparing) -> {
                    id = "conceive"
                }
                resources.getString(R.string.iam_pregnant) -> {
                    id = "pregnant"
                }
                resources.getString(R.string.birth) -> {
                    id = "birth"
                }
                else ->
                    id = instruction
            }
            // date is "" when no DATE extra was supplied.
            presenter.createWorkoutStage(id!!, date)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing in-flight requests keeps their callbacks from reaching this view after it is
        // destroyed.
        presenter.clearDisposable()
    }
}
