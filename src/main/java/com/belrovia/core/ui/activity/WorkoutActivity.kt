/*
 * Plays a downloaded workout from files under Main. onCreate loads the exercise list and the
 * master, title and instruction JSON, and the overridden click handlers move an exercise index.
 * showExercise shows an exercise and calls showPhase, which plays a cue and calls showTick. Each
 * tick posted on handler counts one second down, then moves to the next phase, then the next
 * exercise, and after the last one to finishWorkout. Pause removes the pending tick and pauses
 * sounds; play posts it again and restarts them.
 */
package com.belrovia.core.ui.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.ui.admin.publishpopup.ReadyToPublishActivity
import com.belrovia.ui.workout.workoutscreen
import com.belrovia.ui.workout_success.WorkoutSuccessActivity
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * The workout player. It plays the workout DownloadWorkout left in Power20Prenatal/Main: each exercise
 * in three phases (preparation, demonstration, completion) of PHASE_SEC seconds, showing the phase's
 * images in turn.
 */
class WorkoutActivity : workoutscreen() {

    companion object {
        private const val PHASE_SEC = 5
        private val PHASES = arrayOf("preparationImages", "demonstrationImages", "completionImages")
    }

    /**
     * Lazy because filesDir needs the base context, which is attached only after field
     * initialisation.
     */
    private val main by lazy { File(filesDir, "Power20Prenatal/Main") }
    private lateinit var exercises: JSONArray
    private lateinit var master: JSONObject
    private lateinit var titles: JSONObject
    private lateinit var instructions: JSONObject
    private lateinit var exercise: JSONObject
    private var index = 0
    private var phase = 0
    /**
     * Seconds left in the current phase; showTick only ever sees 5 down to 1.
     */
    private var left = 0
    private var cue: MediaPlayer? = null
    private var voice: MediaPlayer? = null
    /**
     * The players that were playing at the last pause, restarted on resume.
     */
    private var paused = listOf<MediaPlayer>()
    private val handler = Handler()
    /**
     * Runs once a second: reaching 0 ends the phase, so a phase shows 5, 4, 3, 2, 1.
     */
    private val tick = Runnable { if (--left == 0) showPhase(phase + 1) else showTick() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing file or bad JSON throws here, before anything plays.
        exercises = JSONObject(File(main, "today_workout.json").readText()).getJSONArray("exercises")
        master = JSONObject(File(main, "master-exercises.json").readText())
        titles = JSONObject(File(main, "exercise_titles.json").readText())
        instructions = JSONObject(File(main, "exercise_instructions.json").readText())
    }

    override fun onGoClick(view: View) {
        super.onGoClick(view)
        showExercise(index)
    }

    override fun onPauseClick(view: View) {
        // Checked before super.onPauseClick, so it reads the state from before the superclass
        // handles the click.
        if (screenState == Excexise) {
            handler.removeCallbacks(tick)
            // Only players still playing are kept, so a cue that already finished is not
            // restarted.
            paused = listOfNotNull(cue, voice).filter { it.isPlaying }.onEach { it.pause() }
        }
        super.onPauseClick(view)
    }

    override fun onPlayClick(view: View) {
        if (screenState == Paused) {
            handler.postDelayed(tick, 1000)
            paused.forEach { it.start() }
        }
        super.onPlayClick(view)
    }

    override fun onNextClick(view: View) {
        showExercise(index + 1)
        super.onPlayClick(view)
    }

    override fun onPrevious(view: View) {
        // On the first exercise, Previous restarts it from phase 0.
        showExercise(maxOf(index - 1, 0))
        super.onPlayClick(view)
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen pauses the timer and sounds just as the pause button does.
        onPauseClick(window.decorView)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(tick)
        cue?.release()
        voice?.release()
    }

    private fun showExercise(i: Int) {
        // Drops the pending tick so that only one countdown runs.
        handler.removeCallbacks(tick)
        if (i == exercises.length()) return finishWorkout()
        index = i
        val name = exercises.getJSONObject(i).getString("exercise")
        // getJSONObject throws when master-exercises.json has no entry for this name.
        exercise = master.getJSONObject(name)
        findViewById<TextView>(R.id.tv_exercise_title).text = titles.optString(name)
        val instruction = findViewById<TextView>(R.id.tv_instruction)
        instruction.text = instructions.optString(name)
        instruction.visibility = if (Power20Application.prefs!!.isInstructionEnabled) View.VISIBLE else View.GONE
        // Stops the previous exercise's narration.
        voice?.release()
        voice = null
        showPhase(0)
        // The narrated instruction follows the get-ready cue.
        if (Power20Application.prefs!!.isInstructionEnabled) {
            val audio = File(main, "audios/$name.mp3")
            // setOnCompletionListener returns Unit, so the run branch fires only when cue is null,
            // for example when the cue file is missing.
            cue?.setOnCompletionListener { voice = play(audio) } ?: run { voice = play(audio) }
        }
    }

    private fun showPhase(p: Int) {
        // After completionImages (p = 3), the next exercise starts.
        if (p == PHASES.size) return showExercise(index + 1)
        phase = p
        left = PHASE_SEC
        // Only preparation and demonstration get a cue sound.
        if (p < 2) {
            cue?.release()
            val sound = if (!Power20Application.prefs!!.isVoice) "button.mp3" else if (p == 0) "getready.mp3" else "go.mp3"
            cue = play(File(filesDir, "Power20Prenatal/Sounds/$sound"))
        }
        showTick()
    }

    private fun showTick() {
        val images = exercise.optJSONArray(PHASES[phase])
        if (images != null && images.length() > 0) {
            // Spreads the images over the phase. With 2 images, left 5 to 3 gives index 0 and left
            // 2 to 1 gives index 1. Because left is at least 1, the index stays below the length.
            val image = images.getString((PHASE_SEC - left) * images.length() / PHASE_SEC)
            findViewById<ImageView>(R.id.iv_exercise).setImageBitmap(BitmapFactory.decodeFile(File(main, "images/$image.png").path))
        }
        findViewById<TextView>(R.id.tv_timer).text = left.toString()
        // Schedules the next tick; showExercise and pause remove it.
        handler.postDelayed(tick, 1000)
    }

    /** Plays the file, or nothing when it is missing. */
    private fun play(file: File): MediaPlayer? =
        if (file.exists()) MediaPlayer.create(this, Uri.fromFile(file))?.apply { start() } else null

    /** Leads to the success screen, or for an admin's preview back to publishing. */
    private fun finishWorkout() {
        val workout = intent.getSerializableExtra(IntentConstants.WORKOUT_PREVIEW_OBJECT)
        startActivity(
            if (workout == null) Intent(this, WorkoutSuccessActivity::class.java)
            else Intent(this, ReadyToPublishActivity::class.java).putExtra("workout", workout)
        )
        // Finishing keeps back from returning to the player.
        finish()
    }
}
