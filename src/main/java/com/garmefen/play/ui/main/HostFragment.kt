/*
 * Hosts a stack of child fragments in the hosted_fragment container, starting from a fragment
 * handed to newInstance. onCreateView inflates the layout, commits that pending fragment without a
 * back stack entry, clears it, and registers the back stack listener. replaceFragment either
 * stacks a fragment on top, hiding the current primary navigation fragment and pushing a back
 * stack entry, or replaces the container's content. Each back stack change reports currentFragment
 * to the activity, cast to MainActivity, through onView.
 */
package com.garmefen.play.ui.main

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.garmefen.play.R
import com.garmefen.play.ui.MainActivity
import java.util.UUID

class HostFragment : BackStackFragment() {

    /**
     * Pending initial fragment from newInstance; onCreateView commits it and sets it back to null,
     * and while it is non-null currentFragment returns it instead of the container's fragment.
     */
    private var fragment: Fragment? = null
    val tagName: String = UUID.randomUUID().toString()
    val TAG: String = this.javaClass.simpleName

    /**
     * Runs after every change to the child back stack, pushes or pops alike, so the activity
     * always hears about the fragment that is now shown.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener {
        Log.d(TAG, "onBackStackChanged")

        Log.d(TAG, "currentFragment=${currentFragment::class.simpleName}")
        (activity as MainActivity).onView(currentFragment)
    }



    companion object {
        fun newInstance(fragment: Fragment): HostFragment {
            val hostFragment = HostFragment()
            hostFragment.fragment = fragment
            return hostFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        Log.d(TAG, "onCreateView")
        val rootView: View? = inflater.inflate(R.layout.host_fragment, container, false)
        // Clearing after the commit stops a later onCreateView on the same instance from adding
        // the initial fragment a second time.
        fragment?.let {
            Log.d(TAG, "add default fragment")
            replaceFragment(it, false)
            fragment = null
        }

        // Removing before adding keeps one registration when onCreateView runs again for this
        // instance.
        childFragmentManager?.apply {
            this?.removeOnBackStackChangedListener(backStackListener)
            this?.addOnBackStackChangedListener(backStackListener)
        }
        return rootView
    }

    val currentFragment: Fragment
        get() {
            this.fragment?.let {
                return this.fragment!!
            }
            return childFragmentManager.findFragmentById(R.id.hosted_fragment)!!
        }

    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean?) {
        try {
            // Once state is saved the request is dropped, not queued, and only a warning is
            // logged.
            if (childFragmentManager.isStateSaved) {
                Log.w(TAG, "Cannot perform fragment transaction because state is saved")
                return
            }
            var fragmentToUse = fragment
            // An added fragment cannot be attached twice, so a fresh instance of the same class is
            // built by reflection, which needs a no-argument constructor, with a copy of the
            // arguments.
            if (fragment.isAdded) {
                Log.w(TAG, "Fragment is already added to a FragmentManager. Creating a new instance instead.")
                fragmentToUse = fragment.javaClass.newInstance().apply {
                    fragment.arguments?.let { safeArguments ->
                        arguments = Bundle(safeArguments)
                    }
                }
            }
            val transaction = childFragmentManager.beginTransaction()

            // The entry name is the count before this push: with 2 entries on the stack, the new
            // one is named "2".
            if (addToBackStack!!) {
                transaction.apply {
                    setCustomAnimations(R.anim.h_fragment_enter, R.anim.v_fragment_pop_exit, R.anim.v_fragment_pop_enter, R.anim.h_fragment_exit)

                    childFragmentManager.primaryNavigationFragment?.let { currentFragment ->
                        this.hide(currentFragment)
                    }
                    this.add(R.id.hosted_fragment, fragmentToUse).setPrimaryNavigationFragment(fragmentToUse)
                        .addToBackStack("${childFragmentManager.backStackEntryCount}")
                }
            } else {
                // Replacing records no back stack entry, so back navigation cannot return to the
                // previous fragment.
                transaction.replace(R.id.hosted_fragment, fragmentToUse).setPrimaryNavigationFragment(fragmentToUse)
            }
            transaction.commitAllowingStateLoss()
        } catch (e:Throwable) {
            Log.e(TAG, "Error in replaceFragment", e)
            e.printStackTrace()
        }
    }
}
