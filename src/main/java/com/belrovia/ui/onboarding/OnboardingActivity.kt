/*
 * Shows a swipeable onboarding carousel whose slide layouts depend on the build flavor, with a row
 * of bullet dots tracking the current page, and buttons that lead to sign-up or login. onCreate
 * picks the layout array first, then builds the dots and the pager adapter. Both addBottomDots and
 * MyViewPagerAdapter read layouts, so it must be set before either runs. Each page change goes
 * through viewPagerPageChangeListener, which rebuilds the dots for the selected page. In one
 * flavor it also asks for external storage write permission through Dexter, and each onCreate
 * clears the stored logged-in flag.
 */
package com.belrovia.ui.onboarding

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.belrovia.BuildConfig
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.sigin.LoginActivity
import com.belrovia.ui.sigup.SignUpActivity

class OnboardingActivity : BaseActivity() {
    /**
     * Slide layout resource IDs in page order; assigned once in onCreate and read with !! by both
     * the dots and the adapter.
     */
    private var layouts: IntArray? = null
    private var dotsLayout: LinearLayout? = null
    /**
     * One bullet TextView per slide, recreated on every page change.
     */
    private var dots: Array<TextView?>? = null
    private lateinit var myViewPagerAdapter: MyViewPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        dotsLayout = findViewById(R.id.layoutDots)

        // The flavor decides the slide count: "beginnerWorkout" gets four slides, and the
        // prenatalfree and default branches both list the same five.
        if (BuildConfig.FLAVOR == "beginnerWorkout") {

            // layouts of all welcome sliders
            // add few more layouts if you want
            layouts = intArrayOf(
                R.layout.onboarding_one,
                R.layout.onboarding_two,
                R.layout.onboarding_three,
                R.layout.onborading_four
            )
        } else if (BuildConfig.FLAVOR == "prenatalfree") {
            layouts = intArrayOf(
                R.layout.onboarding_one,
                R.layout.onboarding_two,
                R.layout.onboarding_three,
                R.layout.onborading_four,
                R.layout.onboarding_five
            )

        } else {
            layouts = intArrayOf(
                R.layout.onboarding_one,
                R.layout.onboarding_two,
                R.layout.onboarding_three,
                R.layout.onborading_four,
                R.layout.onboarding_five
            )
        }
        // adding bottom dots
        addBottomDots(0)
        myViewPagerAdapter = MyViewPagerAdapter()
        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = myViewPagerAdapter
        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(viewPagerPageChangeListener)
        findViewById<Button>(R.id.btn_getstarted).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                val intent = Intent(this@OnboardingActivity, SignUpActivity::class.java)

                launchActivity(intent)

            }
        })

        // This button opens the login screen, while btn_getstarted opens sign-up.
        findViewById<Button>(R.id.btn_signup).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                val intent = Intent(this@OnboardingActivity, LoginActivity::class.java)

                launchActivity(intent)
            }
        })

        // Only the prenatalfree flavor requests WRITE_EXTERNAL_STORAGE; grant and denial are only
        // logged, and the rationale callback continues the request without showing any
        // explanation.
        if (BuildConfig.FLAVOR == "prenatalfree") {
            Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse) {
                        Log.d("test", "==>granded")
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse) {
                        Log.d("test", "==>denied")

                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permission: PermissionRequest,
                        token: PermissionToken
                    ) {
                        token.continuePermissionRequest()
                    }

                }).check()
        }

        // The !! throws if the application prefs have not been set up before this activity is
        // created.
        Power20Application.prefs!!.isLoggedIn = false

    }


    /**
     * Rebuilds every dot from scratch. It clears dotsLayout, adds one bullet per slide in the
     * inactive color for currentPage, then recolors the bullet at currentPage with the active
     * color. Colors are picked by page index, so array_dot_active and array_dot_inactive need an
     * entry for every slide. For example, on page 2 of five slides, all five dots get
     * colorsInactive[2] and then the third gets colorsActive[2].
     */
    private fun addBottomDots(currentPage: Int) {
        if (layouts != null) dots = arrayOfNulls<TextView>(layouts!!.size)
        val colorsActive = resources.getIntArray(R.array.array_dot_active)
        val colorsInactive = resources.getIntArray(R.array.array_dot_inactive)
        dotsLayout!!.removeAllViews()
        dots!!.indices.forEach {
            dots!![it] = TextView(this)
            dots!![it]!!.run {
                text = (Html.fromHtml("&#8226;"))
                setTextSize(60F)
                setTextColor(colorsInactive[currentPage])
                dotsLayout!!.addView(dots!![it])
            }

        }

        // With an empty layout list there is no dot to highlight, so indexing by currentPage is
        // skipped.
        if (dots!!.isNotEmpty()) dots!![currentPage]!!.setTextColor(colorsActive[currentPage])
    }

    //  viewpager change listener
    internal var viewPagerPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        // Only the selection matters here; the scroll callbacks do nothing.
        override fun onPageSelected(position: Int) {
            addBottomDots(position)
        }

        override fun onPageScrolled(
            arg0: Int,
            arg1: Float,
            arg2: Int
        ) {
        }

        override fun onPageScrollStateChanged(arg0: Int) {}
    }


    /**
     * View pager adapter
     */
    inner class MyViewPagerAdapter : PagerAdapter() {
        /**
         * The inflated View itself serves as the page key, so isViewFromObject compares by
         * identity and destroyItem can remove the object directly. The inflater is fetched again
         * on every instantiateItem.
         */
        private var layoutInflater: LayoutInflater? = null
        override fun instantiateItem(
            container: ViewGroup,
            position: Int
        ): Any {
            layoutInflater =

                getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated with attachToRoot false and then added by hand, since PagerAdapter expects
            // instantiateItem to add the page to the container itself.
            val view = layoutInflater!!.inflate(layouts!![position], container, false)

            container.addView(view)
            return view
        }

        override fun getCount(): Int {
            return layouts!!.size
        }

        override fun isViewFromObject(
            view: View,
            obj: Any
        ): Boolean {
            return view === obj
        }

        override fun destroyItem(
            container: ViewGroup,
            position: Int,
            `object`: Any
        ) {
            container.removeView(`object` as View)
        }
    }


    /**
     * Public and taking a View, the signature an XML android:onClick attribute needs; it opens
     * login just like btn_signup.
     */
    fun onSiginClick(view: View) {
        val intent = Intent(this@OnboardingActivity, LoginActivity::class.java)

        launchActivity(intent)
    }
}
