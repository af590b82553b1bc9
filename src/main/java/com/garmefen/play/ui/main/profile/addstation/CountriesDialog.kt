package com.garmefen.play.ui.main.profile.addstation

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

import androidx.recyclerview.widget.RecyclerView

import com.garmefen.play.Common
import com.garmefen.play.model.Country
import com.garmefen.play.ui.countryselector.CountrySelectorAdapter
import com.garmefen.play.ui.itemselector.BaseItemSelectionCallback
import com.garmefen.play.ui.itemselector.ItemSelectorDialog

/**
 * Shows the given countries for picking one; the chosen country is posted to selectedItemLiveData
 * and the dialog closes. The default list gives the no-argument constructor that recreating the
 * fragment needs; a recreated dialog lists nothing.
 */
class CountriesDialog(private val countryNames: List<Country> = emptyList()) : ItemSelectorDialog<Country>() {

    override fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> {
        return CountrySelectorAdapter(countryNames, object : BaseItemSelectionCallback<Country>() {
            override fun onItemSelected(item: Country) {
                // postValue delivers on the main thread later, so observers get the country after
                // dismiss has been requested.
                selectedItemLiveData.postValue(item)
                this@CountriesDialog.dismiss()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            val metrics = DisplayMetrics()
            val windowManager = Common.instance.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.getMetrics(metrics)
            val params: WindowManager.LayoutParams = WindowManager.LayoutParams()
            params.copyFrom(it.window!!.attributes)
            // Sizes the window to 95% of the screen each way, e.g. 1080×1920 px gives 1026×1824;
            // copyFrom keeps the window's other attributes.
            params.width = (metrics.widthPixels * 0.95f).toInt()
            params.height = (metrics.heightPixels * 0.95f).toInt()
            it.window!!.attributes = params
        }
    }

}
