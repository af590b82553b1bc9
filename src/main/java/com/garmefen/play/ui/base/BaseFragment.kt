/*
 * Logs the fragment lifecycle for every subclass and gives subclasses helpers that change the
 * fragments inside this fragment's own child container. Each helper first checks whether the child
 * fragment manager has saved its state; if it has, the helper logs a warning and returns without
 * doing anything, so callers get no signal that the change was dropped. Every helper runs inside a
 * try/catch that logs and swallows any Throwable. The back-press hook returns false by default so
 * subclasses can override it.
 */
package com.garmefen.play.ui.base

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import com.garmefen.play.R

/**
 * Base Fragment class with common lifecycle logging and safe child fragment operations.
 */
abstract class BaseFragment : Fragment() {
    /**
     * Uses the runtime class's simple name, so log lines show the concrete subclass rather than
     * BaseFragment.
     */
    protected val TAG: String = javaClass.simpleName
    
    /**
     * Override this method to handle back button press in the fragment.
     * Return true if the back press was handled, false otherwise.
     */
    open fun onBackPressed(): Boolean {
        return false
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG, "onViewCreated")
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        Log.d(TAG, "onDestroyView")
    }
    
    /**
     * Safe fragment replacement with optional animation and tag
     */
    protected fun replaceFragment(
        containerId: Int,
        fragment: Fragment,
        addToBackStack: Boolean = true,
        tag: String? = null
    ) {
        try {
            // Checked before building the transaction, so nothing is queued after the child state
            // was saved.
            if (childFragmentManager.isStateSaved) {
                Log.w(TAG, "Cannot perform fragment transaction because state is saved")
                return
            }
            
            // Reordering lets the fragment manager optimise the operations in this transaction
            // together with other pending ones.
            val transaction = childFragmentManager.beginTransaction()
                .setReorderingAllowed(true)
            
            // Animations are set only for back-stack transactions, in the order enter, exit,
            // popEnter, popExit.
            if (addToBackStack) {
                transaction.setCustomAnimations(
                    R.anim.h_fragment_enter, R.anim.v_fragment_pop_exit,
                    R.anim.v_fragment_pop_enter, R.anim.h_fragment_exit
                )
            }
            
            transaction.replace(containerId, fragment, tag)
            
            if (addToBackStack) {
                // The same tag, possibly null, also names the back-stack entry.
                transaction.addToBackStack(tag)
            }
            
            // The commit is asynchronous, so the new fragment is not yet in place when this method
            // returns.
            transaction.commitAllowingStateLoss()
            
        } catch (t: Throwable) {
            // Catches everything, including Errors, and reports it twice: once through Log and
            // once to standard error.
            Log.e(TAG, "Error in replaceFragment", t)
            t.printStackTrace()
        }
    }
    
    /**
     * Safe fragment addition with optional animation and tag
     */
    protected fun addFragment(
        containerId: Int,
        fragment: Fragment,
        addToBackStack: Boolean = true,
        tag: String? = null
    ) {
        try {
            if (childFragmentManager.isStateSaved) {
                Log.w(TAG, "Cannot perform fragment transaction because state is saved")
                return
            }
            
            val transaction = childFragmentManager.beginTransaction()
                .setReorderingAllowed(true)
            
            if (addToBackStack) {
                transaction.setCustomAnimations(
                    R.anim.h_fragment_enter, R.anim.v_fragment_pop_exit,
                    R.anim.v_fragment_pop_enter, R.anim.h_fragment_exit
                )
            }
            
            // Unlike replace, add leaves any fragments already in the container in place and
            // stacks the new one on top.
            transaction.add(containerId, fragment, tag)
            
            if (addToBackStack) {
                transaction.addToBackStack(tag)
            }
            
            transaction.commitAllowingStateLoss()
            
        } catch (t: Throwable) {
            Log.e(TAG, "Error in addFragment", t)
            t.printStackTrace()
        }
    }
    
    /**
     * Safe pop back stack with state saved check
     */
    protected fun popBackStack() {
        try {
            if (childFragmentManager.isStateSaved) {
                Log.w(TAG, "Cannot perform back navigation because state is saved")
                return
            }
            
            // Only pops when there is an entry. The pop itself is asynchronous, so the count does
            // not change before this method returns.
            if (childFragmentManager.backStackEntryCount > 0) {
                childFragmentManager.popBackStack()
            }
            
        } catch (t: Throwable) {
            Log.e(TAG, "Error in popBackStack", t)
            t.printStackTrace()
        }
    }
    
    /**
     * Clear back stack safely
     */
    protected fun clearBackStack() {
        try {
            if (childFragmentManager.isStateSaved) {
                Log.w(TAG, "Cannot clear back stack because state is saved")
                return
            }
            
            // popBackStackImmediate runs synchronously and lowers the count on each pass. The
            // asynchronous popBackStack would leave the count unchanged, and this loop would never
            // end.
            while (childFragmentManager.backStackEntryCount > 0) {
                childFragmentManager.popBackStackImmediate()
            }
            
        } catch (t: Throwable) {
            Log.e(TAG, "Error in clearBackStack", t)
            t.printStackTrace()
        }
    }
}
