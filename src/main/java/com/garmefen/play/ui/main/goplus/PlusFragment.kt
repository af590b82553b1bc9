/*
 * Shows the subscription upsell screen: a header, a price label and a list of five benefit cards.
 * A tap on the root view or on any card starts the subscription purchase flow. onCreateView
 * subscribes to the UI event bus so that ChangeTheme events repaint the screen, and onDestroyView
 * drops that subscription. onViewCreated binds the views, sizes the header against the status bar,
 * builds the list, fills in the strings and applies the theme. The nested adapter, view holder and
 * decoration render PlusEntity values and use the fragment as their shared click listener.
 */
package com.garmefen.play.ui.main.goplus

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.billing.PlayBillingManager
import com.garmefen.play.data.bus.ChangeTheme
import com.garmefen.play.data.bus.UIEvent
import com.garmefen.play.data.bus.UIEventBus
import com.garmefen.play.data.profile.ProfileManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.ui.UIResources
import com.garmefen.play.ui.main.ContentFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class PlusFragment : ContentFragment(), View.OnClickListener {
    /**
     * Set in onCreateView and disposed and cleared in onDestroyView, so the bus stops calling
     * applyTheme once the view is gone.
     */
    var uiSubscription: Disposable? = null
    /**
     * All view fields stay null until bindViews runs in onViewCreated, which is why every use goes
     * through a safe call.
     */
    private var headerImage: ImageView? = null
    private var statusbarBackground: View? = null
    private var monthlyPrice_textView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var goPlus_textView: TextView? = null
    private var goPlusCard: CardView? = null
    private var goPlus_container: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView: View = inflater.inflate(R.layout.go_plus_fragment, container, false)

        val uiBus: UIEventBus = UIEventBus.getInstance()

        // observeOn hands each event to the main thread before applyTheme touches views. Events
        // other than ChangeTheme are ignored. In RxJava an error ends the stream, so after the log
        // line no further theme changes arrive.
        uiSubscription = uiBus.observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { event: UIEvent? ->
                            if (event is ChangeTheme) {
                                applyTheme()
                            }
                        },
                        { e: Throwable? -> Log.e(TAG, "Could not handle events on bus event", e) })

        return rootView
    }

    override fun onDestroyView() {
        // Disposing before super.onDestroyView keeps a late theme event from reaching views that
        // are being torn down.
        uiSubscription?.dispose()
        uiSubscription = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)

        (headerImage?.layoutParams as ConstraintLayout.LayoutParams).topMargin = Utils.getStatusBarHeight(context)
        // The line above pushes the header down by the status bar height, and this strip, made
        // exactly that tall, fills the gap behind the status bar.
        statusbarBackground?.visibility = View.VISIBLE
        statusbarBackground?.layoutParams?.height = Utils.getStatusBarHeight(context)
        // A click anywhere on the root view goes to onClick, the same handler the cards use.
        view.setOnClickListener(this)

        setupRecyclerView()

        // Order matters: setupRecyclerView must run before applyTheme, whose notifyDataSetChanged
        // does nothing while no adapter is set.
        setupStrings()
        applyTheme()
    }

    private fun bindViews(view: View) {
        headerImage = view.findViewById(R.id.headerImage)
        statusbarBackground = view.findViewById(R.id.statusbarBackground)
        monthlyPrice_textView = view.findViewById(R.id.monthlyPrice_textView)
        goPlus_textView = view.findViewById(R.id.goPlus_textView)
        recyclerView = view.findViewById(R.id.recyclerView)
        goPlusCard = view.findViewById(R.id.goPlusCard)
        goPlus_container = view.findViewById(R.id.goPlus_container)
    }

    private fun setupStrings() {
        // Every "%@" in the localized template is replaced with the profile's payment price,
        // case-sensitively. For example, "%@ / month" with price "4.99" becomes "4.99 / month". A
        // template without "%@" is shown unchanged.
        monthlyPrice_textView?.text = StringsManager.getInstance().getString(R.string.an_plus_monthly_price).replace("%@", ProfileManager.getInstance().getProfilePaymentPrice(), false)

        goPlus_textView?.text = StringsManager.getInstance().getString(R.string.an_plus)
    }

    /**
     * The clicked view is ignored, so the root view and each of the five cards all start the same
     * subscription flow.
     */
    override fun onClick(v: View?) {
        PlayBillingManager.getInstance().initSubscriptionFlow()
    }

    /**
     * requireActivity throws if the fragment is detached. This method is called only from
     * onViewCreated, while an activity is present.
     */
    private fun setupRecyclerView() {
        recyclerView?.addItemDecoration(PlusItemDecoration(requireActivity()))
        recyclerView?.layoutManager = LinearLayoutManager(requireActivity())
        // Five cards in fixed order, each pairing a card background and an icon with localized
        // title, description and action strings. The fragment itself is passed in as the click
        // listener.
        recyclerView?.adapter = PlusAdapter(
                requireActivity(),
                listOf(
                        PlusEntity(
                                R.drawable.go_plus_blue_card,
                                R.drawable.ic_plus_streaming,
                                StringsManager.getInstance().getString(R.string.an_plus_streamming_title),
                                StringsManager.getInstance().getString(R.string.an_plus_streamming_description),
                                StringsManager.getInstance().getString(R.string.an_plus_streamming_action)
                        ),
                        PlusEntity(
                                R.drawable.go_plus_orange_card,
                                R.drawable.ic_plus_noads,
                                StringsManager.getInstance().getString(R.string.an_plus_noads_title),
                                StringsManager.getInstance().getString(R.string.an_plus_noads_description),
                                StringsManager.getInstance().getString(R.string.an_plus_noads_action)
                        ),
                        PlusEntity(
                                R.drawable.go_plus_green_card,
                                R.drawable.ic_plus_premium,
                                StringsManager.getInstance().getString(R.string.an_plus_premium_title),
                                StringsManager.getInstance().getString(R.string.an_plus_premium_description),
                                StringsManager.getInstance().getString(R.string.an_plus_premium_action)
                        ),
                        PlusEntity(
                                R.drawable.go_plus_red_card,
                                R.drawable.ic_plus_download,
                                StringsManager.getInstance().getString(R.string.an_plus_download_title),
                                StringsManager.getInstance().getString(R.string.an_plus_download_description),
                                StringsManager.getInstance().getString(R.string.an_plus_download_action)
                        ),
                        PlusEntity(
                                R.drawable.go_plus_blue2_card,
                                R.drawable.ic_plus_support,
                                StringsManager.getInstance().getString(R.string.an_plus_support_title),
                                StringsManager.getInstance().getString(R.string.an_plus_support_description),
                                StringsManager.getInstance().getString(R.string.an_plus_support_action)
                        )
                ),
                this
        )
    }

    /**
     * Called once from onViewCreated and again for each ChangeTheme event. Before bindViews has
     * run, every call below is a no-op on null fields.
     */
    fun applyTheme() {
        view?.setBackgroundColor(UIResources.getInstance().colorB1)

        headerImage?.setImageResource(UIResources.getInstance().logoImage)
        // The header and the status bar strip share colorB1 at opacity 90, so they read as one
        // translucent band over the page background.
        headerImage?.setBackgroundColor(Utils.getColorWithOpacity(UIResources.getInstance().colorB1, 90))
        statusbarBackground?.setBackgroundColor(Utils.getColorWithOpacity(UIResources.getInstance().colorB1, 90))

        goPlusCard?.setCardBackgroundColor(UIResources.getInstance().colorA)

        // Rebinds all visible cards so they redraw after a theme change.
        recyclerView?.adapter?.notifyDataSetChanged()

        monthlyPrice_textView?.setTextColor(UIResources.getInstance().colorT)

        // The bottom container takes a dark or light background drawable, depending on the current
        // theme.
        if (UIResources.getInstance().isThemeDark()) {
            goPlus_container?.setBackgroundResource(R.drawable.go_plus_bottom_dark_bg)
        } else {
            goPlus_container?.setBackgroundResource(R.drawable.go_plus_bottom_light_bg)
        }
    }

    /**
     * Looks up its child views once when created and attaches the shared click listener to the
     * whole card, so bind only has to set content.
     */
    class ViewHolder(itemView: View, clickListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {
        private val bg_container: View?
        private val imageView: ImageView?
        private val title_textView: TextView?
        private val description_textView: TextView?
        private val action_textView: TextView?

        init {
            bg_container = itemView.findViewById(R.id.bg_container)
            imageView = itemView.findViewById(R.id.imageView)
            title_textView = itemView.findViewById(R.id.title_textView)
            description_textView = itemView.findViewById(R.id.description_textView)
            action_textView = itemView.findViewById(R.id.action_textView)

            itemView.setOnClickListener(clickListener)
        }

        fun bind(plusEntity: PlusEntity) {
            bg_container?.setBackgroundResource(plusEntity.bgResource)
            imageView?.setImageResource(plusEntity.imageResId)
            // Only the title is parsed as HTML, so markup in that string renders as styling. The
            // description and action are shown as plain text.
            title_textView?.text = Html.fromHtml(plusEntity.titleText)
            description_textView?.text = plusEntity.descriptionText
            action_textView?.text = plusEntity.actionText
        }
    }

    /**
     * The spacing is read once from zn_margin_double, in pixels, when the decoration is built.
     */
    class PlusItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
        private val space = context.resources
                .getDimensionPixelSize(R.dimen.zn_margin_double)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Only the bottom offset is set, so each item, including the last, gets that gap below
            // it and none above or at the sides.
            outRect.bottom = space
        }
    }

    /**
     * Shows a fixed list. Its size is the item count, and each position binds the entity at that
     * index.
     */
    class PlusAdapter(private val context: Context, private val list: List<PlusEntity>, private val clickListener: View.OnClickListener) : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Inflates with the parent but without attaching, leaving RecyclerView to add the view
            // itself.
            val view: View = LayoutInflater.from(context).inflate(R.layout.go_plus_card, parent, false)
            return ViewHolder(view, clickListener)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(list[position])
        }
    }

    /**
     * Holds one card's drawable resource ids and its already localized texts. titleText may
     * contain HTML markup.
     */
    data class PlusEntity(
            val bgResource: Int,
            val imageResId: Int,
            val titleText: String,
            val descriptionText: String,
            val actionText: String
    )
}
