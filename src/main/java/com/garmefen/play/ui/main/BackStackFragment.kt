/*
 * Lets nested fragments consume a back press. handleBackPressed asks each visible
 * BackStackFragment in a manager to handle it, and onBackPressed recurses into its own child
 * manager before popping that manager's back stack.
 */
package com.garmefen.play.ui.main

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

abstract class BackStackFragment : Fragment() {

    private val TAG: String = javaClass.simpleName

    fun handleBackPressed(fm: FragmentManager): Boolean {
        val fragmentList: List<Fragment> = fm.fragments
        return if (fragmentList.isEmpty()) {
            false
        } else {
            for (fragment in fm.fragments) {
                // Null or hidden fragments are skipped, and the first one in list order that
                // returns true stops the walk.
                if (fragment != null && fragment.isVisible) {
                    if (fragment is BackStackFragment) {
                        if (fragment.onBackPressed()) {
                            return true
                        }
                    }
                }
            }
            false
        }
    }

    protected fun onBackPressed(): Boolean {
        val childFragmentManager = getChildFragmentManager()
        // Protect against callbacks to already saved states.
        if (childFragmentManager.isStateSaved()) {
            Log.w(TAG, "Cannot perform back navigation because state is saved")
            return false
        }
        // Nested fragments get the first chance. Only if none handles the press, the fragment is
        // user-visible and the child back stack has an entry does one entry get popped.
        return if (handleBackPressed(childFragmentManager)) {
            true
        } else if (getUserVisibleHint() && childFragmentManager.getBackStackEntryCount() > 0) {
            try {
                childFragmentManager.popBackStack()
                true
            } catch (e: Exception) {
                Log.e(TAG, "Error during popBackStack", e)
                false
            }
        } else {
            false
        }
    }
}
