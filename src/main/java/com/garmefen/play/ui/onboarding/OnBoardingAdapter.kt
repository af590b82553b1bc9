/*
 * Supplies the onboarding view pager with one fragment per OnBoardingData entry, created through
 * OnBoardingFragment.newInstance; the page count is the list's size.
 */
package com.garmefen.play.ui.onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class OnBoardingAdapter(fm: FragmentManager, private val data: List<OnBoardingData>) :
    FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return OnBoardingFragment.newInstance(data[position])
    }

    override fun getCount(): Int {
        return data.size
    }
}
