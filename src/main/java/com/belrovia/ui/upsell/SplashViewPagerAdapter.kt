/*
 * Holds slide fragments that are already built and gives them to ViewPager2 by position, with a
 * title list kept alongside.
 */
package com.belrovia.ui.upsell

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import java.util.ArrayList

class SplashViewPagerAdapter (fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {

    val fragmentList = ArrayList<Fragment>()
    val titleList = ArrayList<String>()

    /**
     * Returns the stored instance rather than a new one; position must be below fragmentList.size.
     */
    override fun createFragment(position: Int): Fragment = fragmentList[position]

    override fun getItemCount(): Int = fragmentList.size

    /**
     * The empty default title keeps titleList the same length as fragmentList.
     */
    fun addFragment(fragment: Fragment, title: String = "") {
        fragmentList.add(fragment)
        titleList.add(title)

    }

}
