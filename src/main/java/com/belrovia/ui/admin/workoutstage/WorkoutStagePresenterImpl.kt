/*
 * Runs the two network calls of the workout stage screen, loading the stage list and logging out,
 * and reports results through WorkoutStageView. Each call first checks connectivity, then shows
 * progress and subscribes on an IO thread, with results delivered on the main thread. Private
 * handlers hide progress and then update the list or show an alert. A successful logout clears the
 * stored preferences, deletes the Power20Prenatal/Main folder under the app's files directory and
 * starts onboarding in a fresh task. All subscriptions go into one CompositeDisposable, which
 * clear() releases when the view goes away.
 */
package com.belrovia.ui.admin.workoutstage

import android.content.Context
import android.content.Intent

import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.response.workout.WorkoutStagesResponse
import com.belrovia.ui.onboarding.OnboardingActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.apache.commons.io.FileUtils

class WorkoutStagePresenterImpl constructor(private val workoutStageView:WorkoutStageView,private val context: Context) : WorkoutStagePresenter{

    /**
     * Collects every active subscription so clear() can drop them together.
     * CompositeDisposable.clear leaves the container usable for later calls.
     */
    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    override fun getWorkoutstageList(){

        // With no connection, no request is made and progress is never shown; only the network
        // error alert appears.
        if(NetworkUtils.isNetworkAvailable()){
            workoutStageView.showProgress()
            compositeDisposable?.add(NetworkClient.getNetworkClient(context).getWorkoutStages()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ workoutStages -> handleWorkoutSuccess(workoutStages) }, { error -> handleUserWorkoutError(error) }))
        }else{
            workoutStageView.showAlert(context.resources.getString(R.string.network_error))
        }

    }

    private fun handleWorkoutSuccess(workouts: List<WorkoutStagesResponse>)
    {
        workoutStageView.hideProgress()
        workoutStageView.updateList(workouts)
    }

    private fun handleUserWorkoutError(error: Throwable) {
        workoutStageView.hideProgress()
        // ErrorParser may return null. In that case progress is still hidden, but no alert is
        // shown.
        var userErr: String? = ErrorParser.getError(error)
        userErr?.let {
            workoutStageView.showAlert(userErr)
        }
    }

    override fun logoutCall() {

        if(NetworkUtils.isNetworkAvailable()){
            this.workoutStageView.showProgress()
            this.compositeDisposable?.add(NetworkClient.getNetworkClient(context).logout().
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribeOn(Schedulers.io()).
                    subscribe(
                            { result -> handleSuccess()
                            },
                            { e ->  handleFail(e.message)
                            }
                    )
            )
        }else{
            workoutStageView.showAlert(context.resources.getString(R.string.network_error))
        }
    }

    private fun handleSuccess(){

        this.workoutStageView.hideProgress()
        // Preferences are cleared before navigating, so onboarding starts without the stored
        // values.
        Power20Application.prefs!!.clear()
        deleteMainFile()
        launchActivityAsNewTask(Intent(context, OnboardingActivity::class.java))
    }

    private fun deleteMainFile() {
        val destLocation: String = "Power20Prenatal/Main"
        val destFile = File(context.filesDir, destLocation)

        if (destFile.isDirectory){

            // Children are deleted one at a time first. deleteDirectory then removes the folder
            // and anything File.delete could not remove, such as non-empty subfolders.
            val children = destFile.list()

            for (i in children.indices) {
                File(destFile, children[i]).delete()
            }

            FileUtils.deleteDirectory(destFile)
        }
    }

    /**
     * Only the throwable's message is used here, not ErrorParser, so a null message shows no
     * alert.
     */
    private fun handleFail(error: String?) {
        workoutStageView.hideProgress()
        error?.let { workoutStageView.showAlert(it) }
    }

    fun launchActivityAsNewTask(intent: Intent) {
        // NEW_TASK is required because this context is not an activity, and CLEAR_TASK removes the
        // existing screens so Back cannot return to them.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(intent)
    }

    override fun clear() {
        compositeDisposable?.clear()
    }
}
