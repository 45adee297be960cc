/*
 * Asks, in a dialog that can't be cancelled, whether the workout passed in the fragment arguments
 * is ready to publish, with yes, no and replay buttons. Yes hides the dialog; for a draft it sends
 * a stage update on an io thread and swaps the button container for a progress view until the
 * result comes back on the main thread. Other statuses go straight to the success alert. Success,
 * and the no button, lead to the admin listing screen for the workout's stage; a failure or no
 * network shows the dialog again with an alert.
 */
package com.belrovia.ui.admin.publishpopup

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.common.NetworkUtils
import com.belrovia.core.ui.activity.WorkoutActivity
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.workout.WorkoutUpdate
import com.belrovia.network.response.workout.Workouts
import com.belrovia.ui.admin.workoutlist.AdminWorkoutListActivity
import com.belrovia.utils.AppConstants

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ReadytoPublishFragment : DialogFragment(), View.OnClickListener {

    /**
     * Created anew for each update call and cleared in onDestroy, so a pending request's callbacks
     * are disposed once the fragment is destroyed.
     */
    private var compositeDisposable: CompositeDisposable? = null
    lateinit var workouts: Workouts

    lateinit var mProgress: View
    lateinit var llContainer: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_readyto_publish, container, false)

         // The arguments must hold a serializable Workouts under "workout"; a missing bundle
         // throws here.
         workouts = this.arguments!!.getSerializable("workout") as Workouts
        view.findViewById<TextView>(R.id.tvMessage).text =
            "Is this draft \"" + workouts?.name + "\"" + " ready to Publish?"
        llContainer = view.findViewById(R.id.container);
        mProgress = view.findViewById(R.id.progress);
        bindClickListener(view);
        // Removes the dialog's title bar.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside touches can't dismiss the dialog, so it closes only through its
        // buttons.
        isCancelable = false
        return view
    }

    private fun bindClickListener(view: View) {
        view.findViewById<TextView>(R.id.tvYes).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvNo).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvReplay).setOnClickListener(this)

    }

    override fun onClick(view: View?) {

        when (view?.id) {
            R.id.tvReplay -> {
                replayPreview(view.context)
            }
            R.id.tvNo -> {
                dismiss()
                showAdminListingScreen(view.context)
            }
            R.id.tvYes -> {
                // Hidden rather than dismissed, so the same dialog can be shown again if there is
                // no network or the request fails.
                dialog?.hide()
                updateWorkout(view.context)
            }
        }
    }

    private fun updateWorkout(context: Context) {
        // Only a draft (status "0") needs to be updated on the server
        if (workouts!!.status == AppConstants.DRAFT) {
            // The target status is a string constant turned into an Int for the request, and the
            // stage id and workout id must both be non-null.
            callWorkoutUpdate(
                WorkoutUpdate(
                    workouts!!.workout_stage_id!!, workouts!!.id!!,
                    AppConstants.READY_TO_PUBLISH.toInt()
                )
            )
        } else {
            // A workout that isn't a draft needs no server call, so it goes straight to the
            // success alert.
            showSuccessAlert(context)
        }
    }


    private fun callWorkoutUpdate(workoutUpdate: WorkoutUpdate) {
        if (NetworkUtils.isNetworkAvailable()) {
            showProgress()
            compositeDisposable = CompositeDisposable()
            // subscribeOn runs the request on an io thread and observeOn delivers both callbacks
            // on the main thread, where they change views.
            compositeDisposable?.add(
                NetworkClient.getNetworkClient(context!!.applicationContext)
                    .updateWorkouts(workoutUpdate).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ w -> handleUpdateWorkoutSuccess(w) },
                        { handleUpdateWorkoutError(it) })
            )
        } else {
            // Brings back the dialog hidden on the yes tap so the user can try again.
            dialog?.show()
            showAlert(resources.getString(R.string.network_error))
        }
    }

    private fun showAlert(error: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireActivity())
        builder.setMessage(error)
        builder.setPositiveButton("Okay") { di: DialogInterface, _: Int ->
            di.dismiss()
        }
        val alert: AlertDialog? = builder.create()
        alert?.show()

    }

    private fun showProgress() {
        mProgress?.visibility = View.VISIBLE
        llContainer?.visibility = View.GONE
    }


    private fun handleUpdateWorkoutSuccess(workoutUpdate: WorkoutUpdate?) {
        hideProgress()
        showSuccessAlert(context!!)
    }

    /**
     * Its OK button closes the alert, then this fragment, then opens the listing screen with the
     * context taken when yes was tapped.
     */
    private fun showSuccessAlert(context: Context) {
        val message = "Workout \"" + workouts?.name + "\"" + " is moved from draft to ready for publishing"
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(resources.getString(R.string.success))
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton("Okay") { dialog, _ ->
            dialog.dismiss()
            dismiss()
            showAdminListingScreen(context)
        }
        val alertDialog = builder.create()
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    private fun hideProgress() {
        mProgress?.visibility = View.GONE
        llContainer?.visibility = View.VISIBLE
    }

    /**
     * The dialog is shown again either way, but an alert appears only when the parser gives a
     * message.
     */
    private fun handleUpdateWorkoutError(error: Throwable) {
        hideProgress()
        dialog?.show()
        val errorMessage = ErrorParser.getError(error)
        if (errorMessage != null) {
            showAlert(errorMessage)
        }
    }

    /**
     * Opens the workout preview with the same workout object as an extra, leaving this dialog open
     * behind it.
     */
    private fun replayPreview(context: Context) {
        val intent = Intent(context, WorkoutActivity::class.java)
        intent.putExtra(IntentConstants.WORKOUT_PREVIEW_OBJECT, workouts)
        startActivity(intent)

    }

    private fun showAdminListingScreen(context: Context) {
        val intent = Intent(context, AdminWorkoutListActivity::class.java)
        // The listing screen gets the workout's stage id, so the stage id must not be null.
        intent.putExtra(IntentConstants.WORKOUT_STAGE_ID, workouts!!.workout_stage_id)
        // If the listing activity is already in the back stack, the activities above it are
        // finished and it is kept (with its stage name), instead of a second copy being stacked.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP;
        context.startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes any request still running so its callbacks don't reach views of a destroyed
        // fragment.
        compositeDisposable?.clear()
    }
}
