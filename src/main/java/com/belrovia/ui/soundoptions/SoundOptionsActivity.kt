/*
 * Mirrors two boolean settings from the shared Power20Application.prefs object in two radio-button
 * pairs and writes each change straight back. onCreate first checks the buttons to match the
 * stored values and only then attaches the group listeners, so the first setup does not write
 * anything back.
 */
package com.belrovia.ui.soundoptions

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.ui.BaseActivity

open class SoundOptionsActivity :
    BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sound_options)

        val back = findViewById<ImageView>(R.id.back)
        back.setOnClickListener {
            onBackPressed()
        }

        val voiceHolder = findViewById<LinearLayout>(R.id.voice_holder)
        // The holder is hidden on every open, whatever the stored preferences hold.
        voiceHolder.visibility = View.GONE
        // Both buttons of each pair are set explicitly so the pair always matches the stored flag;
        // prefs!! throws if the application has not set prefs yet.
        if (Power20Application.prefs!!.isVoice) {
            val rbVoice = findViewById<RadioButton>(R.id.rb_voice)
            rbVoice.isChecked = true
            val rbTone = findViewById<RadioButton>(R.id.rb_tone)
            rbTone.isChecked = false
        } else {
            val rbVoice = findViewById<RadioButton>(R.id.rb_voice)
            rbVoice.isChecked = false
            val rbTone = findViewById<RadioButton>(R.id.rb_tone)
            rbTone.isChecked = true

        }

        if (Power20Application.prefs!!.isInstructionEnabled) {
            val rbYes = findViewById<RadioButton>(R.id.rb_yes)
            rbYes.isChecked = true
            val rbNo = findViewById<RadioButton>(R.id.rb_no)
            rbNo.isChecked = false
        } else {
            val rbNo = findViewById<RadioButton>(R.id.rb_no)
            rbNo.isChecked = true
            val rbYes = findViewById<RadioButton>(R.id.rb_yes)
            rbYes.isChecked = false
        }


        // Attached after the initial checks so that restoring the stored state does not fire a
        // write. Any other id, such as -1 when the group is cleared, matches no branch and leaves
        // the preference unchanged.
        findViewById<RadioGroup>(R.id.rg_narrated_instruction).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_yes -> Power20Application.prefs!!.isInstructionEnabled = true
                R.id.rb_no -> Power20Application.prefs!!.isInstructionEnabled = false
            }

        }

        // A tap on rb_tone stores isVoice = false; the stored value is read again on the next
        // open.
        findViewById<RadioGroup>(R.id.rg_tone_voice_group).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_voice -> Power20Application.prefs!!.isVoice = true
                R.id.rb_tone -> Power20Application.prefs!!.isVoice = false
            }
        }
    }

}
