/*
 * Runs the navigation of one tab inside fragmentContainer. A root fragment given to newInstance or
 * setRootFragment is committed once, when the view first exists, and isRootFragmentSet, saved to
 * and read back from the instance state Bundle, keeps it from being committed again. navigateTo
 * passes fragments to the inherited replaceFragment, rebuilding one that is already added.
 * onBackPressed lets the visible child handle back first and only then pops this fragment's child
 * back stack.
 */
package com.garmefen.play.ui.main

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.garmefen.play.R
import com.garmefen.play.ui.base.BaseFragment

class MainTabFragment : BaseFragment() {

    /**
     * Guards the one root commit; it is written on save and read in both onViewCreated and
     * onViewStateRestored.
     */
    private var isRootFragmentSet = false
    private var rootFragment: Fragment? = null

    companion object {
        fun newInstance(rootFragment: Fragment): MainTabFragment {
            val fragment = MainTabFragment()
            fragment.rootFragment = rootFragment
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(TAG, "onCreateView")
        return inflater.inflate(R.layout.fragment_main_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG, "onViewCreated")
        
        // With a saved state the child manager restores its fragments itself, so only the flag is
        // read and the root is not committed again.
        if (savedInstanceState == null) {
            // Only set root if this is first time
            rootFragment?.let { setRootFragment(it) }
        } else {
            // Restore state
            isRootFragmentSet = savedInstanceState.getBoolean("isRootFragmentSet", false)
        }
    }

    /**
     * The fragment is always remembered, but committed only when this fragment is added, has a
     * view and has no root yet; an earlier call is picked up by onViewCreated instead.
     */
    fun setRootFragment(fragment: Fragment) {
        rootFragment = fragment
        if (isAdded && view != null && !isRootFragmentSet) {
            childFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .commitAllowingStateLoss()
            isRootFragmentSet = true
        }
    }

    /**
     * Null when this fragment is not added or the container is empty.
     */
    fun getCurrentFragment(): Fragment? {
        return if (isAdded) {
            childFragmentManager.findFragmentById(R.id.fragmentContainer)
        } else null
    }

    /**
     * Does nothing when this fragment is not added; by default the target goes on the back stack.
     */
    fun navigateTo(fragment: Fragment, addToBackStack: Boolean = true) {
        if (!isAdded) return
        
        try {
            // Check if the fragment is already added to a FragmentManager
            if (fragment.isAdded) {
                Log.w(TAG, "Fragment is already added to a FragmentManager. Creating a new instance.")
                // If reflection fails, for example with no no-argument constructor, nothing is
                // navigated and the error is only logged.
                try {
                    // Create a new instance of the same fragment class via reflection
                    val newInstance = fragment.javaClass.newInstance().apply {
                        // Copy the original arguments, if any
                        fragment.arguments?.let { args ->
                            arguments = Bundle(args)
                        }
                    }
                    replaceFragment(R.id.fragmentContainer, newInstance, addToBackStack)
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to create new instance", e)
                }
            } else {
                replaceFragment(R.id.fragmentContainer, fragment, addToBackStack)
            }
        } catch (e:Throwable) {
            Log.e(TAG, "Error in navigateTo", e)
            e.printStackTrace()
        }
    }

    override fun onBackPressed(): Boolean {
        if (!isAdded) return false
        
        val currentFragment = getCurrentFragment()
        // The child's own handling wins; for example, a child that returns true stops the pop, and
        // with 1 entry and an unhandling child the stack is popped.
        if (currentFragment is BaseFragment && currentFragment.onBackPressed()) {
            return true
        }
         else if (childFragmentManager.backStackEntryCount > 0) {
             popBackStack()
             return true
         }
        return false
    }

    /**
     * Persists the flag under the same key both restore paths read.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isRootFragmentSet", isRootFragmentSet)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            isRootFragmentSet = it.getBoolean("isRootFragmentSet", false)
        }
    }
}
