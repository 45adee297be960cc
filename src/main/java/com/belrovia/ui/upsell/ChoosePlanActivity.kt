/*
 * Reads whether the user is subscribed from the launching intent, then builds a set of upsell
 * slide pages that depend on the build flavor. For each description string it packs a Bundle with
 * the matching title and drawable, wraps it in a SlidesFragment, and adds it to a
 * SplashViewPagerAdapter. That adapter is then attached to the ViewPager2 in the layout, so the
 * pager shows one page per description.
 */
package com.belrovia.ui.upsell

import android.os.Bundle

import androidx.viewpager2.widget.ViewPager2

import com.belrovia.BuildConfig
import com.belrovia.R
import com.belrovia.ui.BaseActivity

class ChoosePlanActivity : BaseActivity() {

    private var isSubscribed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_plan)
        // A missing extra reads as false, so a launch without it is treated as not subscribed.
        isSubscribed = intent.getBooleanExtra("IS_SUBSCRIBED", false)
        // initViews looks up the ViewPager2 by id, so it must run after setContentView has
        // inflated the layout.
        initViews()
    }

    private fun initViews() {
        // Only the flavors "prenatalfree" and "beginnerWorkout" get slides, and both get the same
        // four, while any other flavor leaves all three arrays null.
        val cohort = BuildConfig.FLAVOR
        
        val title: Array<String>?
        val desc: Array<String>?
        val images: Array<Int>?
        
        if (cohort == "prenatalfree") {
             desc = arrayOf("Get access to a new workout everyday, instead of just 3 routines as a free member",
                "Exercise without interruptions to reach your goals fast",
                "We donate up to 20% of profits to charities supporting mothers and children in need",
                "A gift for you:One week of Premium for free")
            images = arrayOf(R.drawable.ic_upsell_one,
                R.drawable.ic_upsell_two,
                R.drawable.ic_upsell_three,
                R.drawable.ic_upsell_four)
            title = arrayOf("Unlimited Workouts", "No Ads", "Support Our Mission", "It's on us!")
         } else if (cohort == "beginnerWorkout") {
             desc = arrayOf("Get access to a new workout everyday, instead of just 3 routines as a free member",
                "Exercise without interruptions to reach your goals fast",
                "We donate up to 20% of profits to charities supporting mothers and children in need",
                "A gift for you:One week of Premium for free")
            images = arrayOf(R.drawable.ic_upsell_one,
                R.drawable.ic_upsell_two,
                R.drawable.ic_upsell_three,
                R.drawable.ic_upsell_four)
            title = arrayOf("Unlimited Workouts", "No Ads", "Support Our Mission", "It's on us!")
         } else {
              // No slides for other cohorts
              desc = null
              images = null
              title = null
         }

        val adapter = SplashViewPagerAdapter(this)
        // counter pairs each description with the title and image at the same index, so the second
        // pass puts "No Ads" and ic_upsell_two into the bundle.
        var counter = 0
        desc?.forEach {
            val bundle = Bundle()

            bundle.putString("desc", it)
            
            // When images is null the "Image" key is never put, and SlidesFragment then reads 0
            // for it.
            images?.get(counter)?.let { 
                bundle.putInt("Image", it)
            }

            
            bundle.putString("title", title?.get(counter))
            val fragInfo = SlidesFragment()
            fragInfo.arguments = bundle
            adapter.addFragment(fragInfo)
            counter++
        }


        val viewPager2 = findViewById<ViewPager2>(R.id.viewpager)
        // The adapter is attached only after every fragment is added, and with null arrays it
        // reports zero items, so the pager is empty.
        viewPager2.adapter = adapter


    }
}
