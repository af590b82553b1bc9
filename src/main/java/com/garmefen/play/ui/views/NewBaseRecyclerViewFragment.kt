/*
 * Gives subclasses a fragment with a header, a progress section, a recycler view and a horizontal
 * choice strip, all inflated from one layout. onCreateView creates the disposable container and
 * inflates the view. onViewCreated then finds the child views, sets up the header from getTitle
 * and subscribes to the UI event bus so that each ChangeTheme event reruns applyTheme on the main
 * thread. The subscription is held in subscriptions until release disposes it, and showLoading and
 * hideLoading swap which of the progress section and the list is visible.
 */
package com.garmefen.play.ui.views

import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.garmefen.play.Profiler
import com.garmefen.play.R
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

abstract class NewBaseRecyclerViewFragment : ContentFragment() {

    var recyclerView: RecyclerView? = null
    var subscriptions: CompositeDisposable? = null

    private var headerLayout: HeaderLayout? = null
    private var progressBarSection: View? = null
    private var singleChoiceItems: NewHorizontalSingleChoiceItems? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Created here so that onViewCreated can add the bus subscription to it; after release
        // sets it to null, the safe call skips any later add.
        subscriptions = CompositeDisposable()
        val view: View = inflater.inflate(R.layout.new_recyclerview_fragment, container, false)
        return view
    }

    /**
     * Call this only after onViewCreated, because singleChoiceItems is assigned there.
     */
    fun setChoicesMargin(left: Int, top: Int, right: Int, bottom: Int) {
        val layoutParams =
            singleChoiceItems?.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.leftMargin = left
        layoutParams.topMargin = top
        layoutParams.rightMargin = right
        layoutParams.bottomMargin = bottom
    }

    fun setupChoices(
        choices: List<Choice>,
        selectedPosition: Int,
        showX: Boolean? = true,
        callback: ((Choice, Int?) -> Unit)
    ) {
        // The strip is made visible first, then filled; selectedPosition must be a valid index
        // into choices.
        singleChoiceItems?.visibility = View.VISIBLE
        singleChoiceItems?.setupChoices(choices, selectedPosition, showX, callback)
    }

    abstract fun getTitle(): String?

    open fun showBack(): Boolean {
        return true;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Profiler.instance.start("NewRecyclerViewFragment:onViewCreated")

        headerLayout = view.findViewById(R.id.headerLayout)
        val title = getTitle()
        // A null title hides the whole header, and showBack is then never consulted.
        if (null == title) {
            headerLayout?.visibility = View.GONE
        } else {
            headerLayout?.setTitle(title)
            headerLayout?.showBackIcon(showBack())
        }

        progressBarSection = view.findViewById(R.id.progressBarSection)
        recyclerView = view.findViewById(R.id.recyclerView)
        singleChoiceItems = view.findViewById(R.id.singleChoiceItems)

        // observeOn moves delivery to the main thread because applyTheme touches views; events
        // other than ChangeTheme are ignored and stream errors are only logged.
        val subscription = UIEventBus.instance.observe()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ it ->
                if (it is ChangeTheme) {
                    applyTheme()
                }
            }, {
                Log.e(TAG, "Could not retrieve bus event", it)
            })
        subscriptions?.add(subscription!!)
        Profiler.instance.end("NewRecyclerViewFragment:onViewCreated")
    }

    fun showLoading() {
        progressBarSection?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
    }

    fun hideLoading() {
        progressBarSection?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * An override must call super, or the bus subscription is never disposed.
     */
    open fun release() {
        subscriptions?.dispose()
        subscriptions = null
    }

    open fun applyTheme() {
        //Apply theme to back icon
        val supportActionBar = (activity as AppCompatActivity?)!!.supportActionBar
        val backIcon = resources.getDrawable(R.drawable.ic_back)
        // SRC_ATOP recolours the back arrow's opaque pixels with colorT and keeps its transparent
        // areas.
        backIcon.setColorFilter(
            UIResources.instance.colorT,
            PorterDuff.Mode.SRC_ATOP
        )
        supportActionBar?.setHomeAsUpIndicator(backIcon)

        //Apply theme to the whole fragment
        view?.setBackgroundColor(UIResources.instance.colorB1)
        progressBarSection?.setBackgroundColor(UIResources.instance.colorB1)
        val progressBar: ProgressBar? =
            progressBarSection?.findViewById(R.id.progressBar)
        progressBar?.indeterminateDrawable?.setTint(UIResources.instance.colorA)

        headerLayout?.applyTheme();//Apply theme to header layout
        singleChoiceItems?.applyTheme();//Apply theme to single choice items
    }

    fun onBackPressed(): Boolean {
        // Returns false when the header is absent or when its onBackPress gives false or null.
        return headerLayout?.onBackPress() == true
    }

}
