package com.belrovia.ui.soundoption_landscape

import com.belrovia.ui.soundoptions.SoundOptionsActivity

/**
 * The sound options opened from the workout player; landscape is set in the manifest.
 */
class SoundOptionLanscape : SoundOptionsActivity()
