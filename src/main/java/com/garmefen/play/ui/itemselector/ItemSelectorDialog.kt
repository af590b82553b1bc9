/*
 * Provides a shared shell for list-based selection dialogs. It inflates one common layout and
 * gives its RecyclerView a vertical LinearLayoutManager and the adapter the subclass returns. It
 * also paints the background container with a color from UIResources. selectedItemLiveData is open
 * for observers, but nothing here posts to it.
 */
package com.garmefen.play.ui.itemselector

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.R
import com.garmefen.play.ui.UIResources

abstract class ItemSelectorDialog<T> : DialogFragment() {

    val TAG: String = javaClass.simpleName

    val selectedItemLiveData: MutableLiveData<T> = MutableLiveData<T>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)
        // getAdapter is called on every view creation, so a recreated view asks the subclass for
        // an adapter again.
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = getAdapter()
        view.findViewById<View>(R.id.bg_container).setBackgroundColor(UIResources.getInstance().colorB1)
    }

    abstract fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder>
}
