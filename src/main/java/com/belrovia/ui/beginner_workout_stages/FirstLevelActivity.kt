/*
 * Shows a one-question screen with four answer options, chosen by build flavor, in a RecyclerView,
 * then passes the picked answer on to ReminderActivity. onCreate runs initView, listeners and
 * attachObservables in that order; initView must come first because it creates the view model and
 * adapter the other two use. A tap on an option goes through the adapter callback into the view
 * model's selectedFirstLevel LiveData, whose observer stores the option's API value in
 * selectedStage and marks matching items checked. The submit button reads selectedStage to open
 * the reminder screen. The view model's response observers, when they receive a result, mark the
 * user logged in and open the dashboard as a fresh task.
 */
package com.belrovia.ui.beginner_workout_stages

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.belrovia.BuildConfig
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.network.request.CreateBeginnerWorkoutStageRequest
import com.belrovia.ui.beginner_workout_stages.adapter.FirstLevelOptionsAdapter
import com.belrovia.ui.beginner_workout_stages.model.FirstLevelOptions
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.reminders.ReminderActivity

import kotlinx.android.synthetic.main.activity_first_level.*

class FirstLevelActivity : AppCompatActivity(), View.OnClickListener {
    // Holds the optionApi string of the last chosen option; it stays null until a choice arrives,
    // and next() does nothing while it is null.
    private var selectedStage: String? = null
    // Handed to the adapter in initView, then filled by populateRecyclerView, which calls
    // notifyDataSetChanged afterwards.
    private val firstLevelOptionsList: ArrayList<FirstLevelOptions> = arrayListOf()
    private lateinit var workoutLevelViewModel: WorkoutLevelViewModel
    private lateinit var firstLevelOptionsAdapter: FirstLevelOptionsAdapter

    companion object {
        private val TAG = FirstLevelActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_level)

        initView()
        listeners()
        attachObservables()
    }

    private fun initView() {
        // Scoped to this activity through ViewModelProviders, so the same instance and its
        // LiveData survive configuration changes.
        workoutLevelViewModel =
            ViewModelProviders.of(this).get(WorkoutLevelViewModel::class.java)
        rvOptions.layoutManager = LinearLayoutManager(this)
        // The click lambda only publishes the tapped option; selectedStage and the checked flags
        // are updated by the selectedFirstLevel observer.
        firstLevelOptionsAdapter = FirstLevelOptionsAdapter(this, firstLevelOptionsList) {
            workoutLevelViewModel.selectedFirstLevel.value=it;
        }
        rvOptions.adapter = firstLevelOptionsAdapter
        // Must run after the adapter is assigned, because populateRecyclerView ends by calling
        // notifyDataSetChanged on the lateinit adapter.
        populateRecyclerView()
    }

    private fun listeners() {
        back.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
    }

    private fun attachObservables() {
        workoutLevelViewModel.selectedFirstLevel.observe(this, Observer {
            it?.let {
               selectedStage= it.optionApi
                it.let {
                    // Matches by the option display text, so every item whose text equals the
                    // chosen one gets isChecked set; flags on other items are not touched here.
                    for (option in firstLevelOptionsList) {
                        if (option.option.equals(it.option)) {
                            option.isChecked = true
                        }
                    }
                }
            }
        })

        workoutLevelViewModel.userResponse.observe(this, Observer {
            it?.let {
                Log.i(TAG, it.toString())
                // prefs is force-unwrapped, so this throws if the application has not set it.
                Power20Application.prefs!!.isLoggedIn = true
                val intent = Intent(applicationContext, DashboardActivity::class.java)
                // CLEAR_TASK together with NEW_TASK empties the back stack, so pressing back on
                // the dashboard cannot return to this flow.
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        })
        workoutLevelViewModel.userErrorResponse.observe(this,
            Observer {
                it?.let {
                    Log.i(TAG, "error response")
                }

            })
        // The stack trace is printed only for a non-null throwable, but the failure is logged
        // either way.
        workoutLevelViewModel.userThrowable.observe(this,
            Observer {
                it?.let {
                    it.printStackTrace()
                }
                Log.i(TAG, "onFailure")
            })
    }

    // Fills the list with four FirstLevelOptions, each pairing a display string with the string
    // sent as optionApi, all unchecked. For example, in the beginnerWorkout flavor the title and
    // options come from the beginner_first_level resources; any other flavor uses the
    // full_body_workout ones.
    private fun populateRecyclerView() {
       // Build flavor compared with the beginner-workout flavor name
       if(BuildConfig.FLAVOR.equals("beginnerWorkout")) {
            tvLevelTitle.setText(getString(R.string.beginner_first_level_question))

            val option1 = FirstLevelOptions(
                resources.getString(R.string.beginner_first_level_first_option),
                resources.getString(R.string.beginner_first_level_first_option_api), false
            )

            firstLevelOptionsList.add(option1)
            val option2 = FirstLevelOptions(
                resources.getString(R.string.beginner_first_level_second_option),
                resources.getString(R.string.beginner_first_level_second_option_api), false
            )
            firstLevelOptionsList.add(option2)

            val option3 = FirstLevelOptions(
                resources.getString(R.string.beginner_first_level_third_option),
                resources.getString(R.string.beginner_first_level_third_option_api), false
            )
            firstLevelOptionsList.add(option3)

            val option4 = FirstLevelOptions(
                resources.getString(R.string.beginner_first_level_fourth_option),
                resources.getString(R.string.beginner_first_level_fourth_option_api), false
            )
            firstLevelOptionsList.add(option4)
        }else{
            tvLevelTitle.setText(getString(R.string.question_fullbody_workout))

            val option1 = FirstLevelOptions(
                resources.getString(R.string.option_one_full_body_workout),
                resources.getString(R.string.option_one_full_body_workout_api), false
            )

            firstLevelOptionsList.add(option1)
            val option2 = FirstLevelOptions(
                resources.getString(R.string.option_two_full_body_workout),
                resources.getString(R.string.option_two_full_body_workout_api), false
            )
            firstLevelOptionsList.add(option2)

            val option3 = FirstLevelOptions(
                resources.getString(R.string.option_three_full_body_workout),
                resources.getString(R.string.option_three_full_body_workout_api), false
            )
            firstLevelOptionsList.add(option3)

            val option4 = FirstLevelOptions(
                resources.getString(R.string.option_four_full_body_workout),
                resources.getString(R.string.option_four_full_body_workout_api), false
            )
            firstLevelOptionsList.add(option4)
        }

        firstLevelOptionsAdapter.notifyDataSetChanged()
    }

    // Compares the clicked view by identity against the layout's back and btnSubmit views; any
    // other view is ignored.
    override fun onClick(v: View?) {
        if (v == back) {
            onBackPressed()
        } else if (v == btnSubmit) {
            next()
        }
    }

    // Sends selectedStage for the stored user id; nothing is sent when userId is null, and
    // selectedStage must already be set.
    private fun submit() {
        val userId = Power20Application.prefs!!.userId
        userId?.let {
            workoutLevelViewModel.onSubmit(
                applicationContext,
                it,
                CreateBeginnerWorkoutStageRequest(selectedStage!!)
            )
        }
    }
    // Starts ReminderActivity with the chosen stage as the MESSAGE extra, an empty DATE and
    // IS_REMINDER_EDIT false.
    private fun next() {
        if(selectedStage==null){
            return
        }
        val intent= Intent(this, ReminderActivity::class.java)
        intent.putExtra(IntentConstants.IS_REMINDER_EDIT,false);
        intent.putExtra("MESSAGE",selectedStage)
        intent.putExtra("DATE","")
        startActivity(intent)

    }

    private fun showAlert(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        builder.setPositiveButton("Okay") { dialog, which ->
            dialog.dismiss()
        }
        val dialog = builder.create()
        // With cancelable off, back presses and outside taps do not close the dialog; only the
        // Okay button dismisses it.
        dialog.setCancelable(false)
        dialog.show()
    }

}
