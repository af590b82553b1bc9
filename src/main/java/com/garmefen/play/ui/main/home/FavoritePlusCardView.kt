/*
 * An abstract clickable card that shows a white plus icon on an accent circle, reusing the
 * favorite channel card layout. Subclasses supply onClicked, which runs on every tap. For each
 * ChangeTheme event on the UI bus, applyTheme is called on the main thread; it does nothing here,
 * so only an override has an effect. Call clean to end that bus subscription.
 */
package com.garmefen.play.ui.main.home

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.garmefen.play.R
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.ui.views.Themable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

abstract class FavoritePlusCardView : ConstraintLayout, Themable {
    val TAG: String = FavoritePlusCardView::class.java.simpleName

    private var image: ImageView? = null

    private var uiDisposable: Disposable? = null
    private var downloadsCountDisposable: Disposable? = null


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * bindView runs after inflation because it needs the image view found in the layout.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.favorite_channel_card_view, this, true)

        image = findViewById(R.id.image)

        bindView()
    }

    override fun applyTheme() {
        // Nothing
    }

    private fun bindView() {

        image?.setBackgroundResource(R.drawable.accent_circle)
        image?.setImageResource(R.drawable.ic_plus_white_12dp)

        setOnClickListener { onClicked() }

        // The Disposable is held so clean can end the subscription; until clean runs, theme events
        // keep reaching this card.
        uiDisposable = UIEventBus.instance.observeEvents(ChangeTheme::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event -> applyTheme() }
    }

    abstract fun onClicked()

    fun clean() {
        uiDisposable?.dispose()
        downloadsCountDisposable?.dispose()
    }
}
