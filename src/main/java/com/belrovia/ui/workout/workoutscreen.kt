/*
 * A workout screen that switches between three states (Go, Paused and Excexise) by changing which
 * view groups are visible. makescreenvisibleBasedOnStates records the state in screenState and
 * applies the visibility set for that state. The click handlers take a View, the signature used
 * for layout onClick handlers, and move between states. Pausing is allowed only from Excexise,
 * while Go and Play always lead to Excexise. The handlers are open so subclasses can override
 * them.
 */
package com.belrovia.ui.workout

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.belrovia.R
import com.belrovia.ui.soundoption_landscape.SoundOptionLanscape

open class workoutscreen : AppCompatActivity(){

    /**
     * The state codes are plain ints, and screenState is compared against them, so the three
     * values must stay distinct.
     */
    var Go: Int = 1;
    var Paused: Int =2;
    var Excexise: Int =3;

    var screenState: Int =Go;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workoutscreen);

        // The screen always opens in Go, showing view_go and hiding the exercise/pause container.
        makescreenvisibleBasedOnStates(Go);
    }

    private fun makescreenvisibleBasedOnStates(state: Int) {
        // screenState is set before the views change, so the guard in onPauseClick sees the latest
        // state; an unmatched value is recorded but changes no views.
        screenState=state;

        if(state==Go){
            findViewById<RelativeLayout>(R.id.view_go).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.view_excercise_pause).visibility = View.GONE

        }else if(state==Paused){
            // Paused keeps the shared view_excercise_pause container visible but swaps its
            // contents: pause header, toolbar and buttons are shown, and exercise header and timer
            // are hidden.
            findViewById<RelativeLayout>(R.id.view_go).visibility = View.GONE
            //pause ui
            findViewById<RelativeLayout>(R.id.view_excercise_pause).visibility = View.VISIBLE
            findViewById<TextView>(R.id.header_paused).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.bottom_option_toolbar_paused).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.btn_volume_pause).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.btn_play_pause).visibility = View.VISIBLE

            //stop certail view
            findViewById<LinearLayout>(R.id.header_excercise).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.view_timer).visibility = View.GONE

        }else if(state==Excexise){
            // Excexise is the reverse of Paused inside the same container: exercise header and
            // timer are shown, and pause controls are hidden.
            findViewById<RelativeLayout>(R.id.view_excercise_pause).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.view_go).visibility = View.GONE

            //pause ui
            findViewById<TextView>(R.id.header_paused).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bottom_option_toolbar_paused).visibility = View.GONE
            findViewById<ImageView>(R.id.btn_volume_pause).visibility = View.GONE
            findViewById<ImageView>(R.id.btn_play_pause).visibility = View.GONE

            //stop certail view
            findViewById<LinearLayout>(R.id.header_excercise).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.view_timer).visibility = View.VISIBLE
        }
    }

    fun onVolumeClick(view: View) {
        // Opens the sound options screen without changing screenState.
        startActivity(Intent(this@workoutscreen, SoundOptionLanscape::class.java))
    }
    open fun onGoClick(view: View){
        makescreenvisibleBasedOnStates(Excexise)
    }
    open fun onPauseClick(view: View){
        //make sure only avaible at excercise
        if(screenState==Excexise){
            makescreenvisibleBasedOnStates(Paused)
        }
    }

    open fun onPlayClick(view: View){
        // Like onGoClick, this goes to Excexise from any state.
        makescreenvisibleBasedOnStates(Excexise)
    }

    open fun onNextClick(view: View){

    }

    open fun onPrevious(view: View){

    }
}
