/*
 * Runs a swipeable onboarding sequence of three or four pages, each built from string and drawable
 * resources looked up by name. setup fills the page list, hides the unused indicator dot, wires
 * the buttons and then the view pager, whose listener blends the gradient background and
 * crossfades the bottom text while scrolling. pagePosition is shared by the pager callbacks and
 * the next and back handlers, and it drives the indicator dots and the next button's label.
 * Finishing stores a preference flag so callOnBoarding will not launch the screen again; skipping
 * closes it without storing the flag. Both paths then hand control back through
 * MainActivity.activity?.continueOnboarding().
 */
package com.garmefen.play.ui.onboarding

import android.animation.ArgbEvaluator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.garmefen.play.Common
import com.garmefen.play.R
import com.garmefen.play.Utils
import com.garmefen.play.data.application.ApplicationsManager
import com.garmefen.play.data.strings.StringsManager
import com.garmefen.play.databinding.ActivityOnboardingBinding
import com.garmefen.play.ui.MainActivity

class OnBoardingActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Index of the current page. The clamp in onNextClicked and the guard in onPreviousClicked
     * keep it within 0 to dataList.size - 1.
     */
    private var pagePosition = 0
    private lateinit var binding: ActivityOnboardingBinding
    /**
     * Null until setup runs; holds all four dots even when only three pages exist.
     */
    private var indicators: List<ImageView>? = null
    /**
     * The adapter receives this same list object, so changing it after setupViewPager changes the
     * pager's pages.
     */
    private val dataList = arrayListOf<OnBoardingData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setup()
    }

    private fun setup() {
        // The fourth page is only shown when its image resource is bundled
        val page4ImageId = Utils.getDrawableResourceId(this, "ic_onboarding_page_4_image")
        val hasFourPages = page4ImageId != 0

        // Clearing first leaves exactly one entry per page if setup runs again.
        dataList.clear()
        dataList.addAll(generateOnBoardingData(hasFourPages))

        indicators = listOf(
            binding.indicator1,
            binding.indicator2,
            binding.indicator3,
            binding.indicator4
        )

        if (!hasFourPages) {
            indicators!!.last().visibility = View.GONE
        }

        setupClickListeners()
        setupViewPager()
        // This in-memory flag is set as soon as the screen is built, whether the user later
        // finishes or skips, unlike the preference written only in onFinishClicked.
        ApplicationsManager.INSTANCE.onboardingShown = true
    }

    private fun setupClickListeners() {
        binding.btnSkip?.setOnClickListener(this)
        binding.btnNext?.setOnClickListener(this)
    }


    private fun setupViewPager() {
        // pagePosition is still 0 here, so the first dot starts selected.
        updateIndicator()
        binding.viewPager?.adapter = OnBoardingAdapter(supportFragmentManager, dataList)
        binding.viewPager?.setPageTransformer(false, OnBoardingPageTransformer())

        // A single drawable is created and kept; the listener only replaces its colors. dataList
        // always holds at least three pages, so index 0 exists.
        val gradient = GradientDrawable(GradientDrawable.Orientation.TL_BR, dataList[0].bgColors)
        binding.viewPager.background = gradient
        val evaluator = ArgbEvaluator()

        binding.viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // positionOffset runs from 0 to 1 while moving from position toward position + 1.
                // At 0.25, each colour is a quarter of the way to the next page's colour. On the
                // last page the next colours are the current ones, so the gradient stays fixed.
                val selectedColors = dataList[position].bgColors
                val nextColors =
                    if (position + 1 >= dataList.size) dataList[position].bgColors else dataList[position + 1].bgColors
                // Every generated bgColors array has exactly three entries, which these three
                // indexes rely on.
                val newColors = IntArray(3)
                newColors[0] =
                    evaluator.evaluate(positionOffset, selectedColors[0], nextColors[0]) as Int
                newColors[1] =
                    evaluator.evaluate(positionOffset, selectedColors[1], nextColors[1]) as Int
                newColors[2] =
                    evaluator.evaluate(positionOffset, selectedColors[2], nextColors[2]) as Int
                gradient.colors = newColors

                // In the first half the text fades out faster than linearly: an offset of 0.25
                // gives alpha 0.35, and alpha reaches 0 near 0.385. In the second half alpha is |1
                // - (1 - o) * 2|, for example 0 at 0.5, 0.5 at 0.75 and 1 at 1. The text switches
                // to the next page's text at the midpoint, where it is faded.
                if (positionOffset < 0.5f) {
                    binding.bottomTextTextView.alpha = 1f - positionOffset * 2.6f
                    binding.bottomTextTextView.text = dataList[position].bottomText
                } else {
                    binding.bottomTextTextView.alpha = Math.abs(1 - (1f - positionOffset) * 2)
                    // The last page has no following text, so its own text stays.
                    if (position < dataList.size - 1) {
                        binding.bottomTextTextView.text = dataList[position + 1].bottomText
                    }
                }
            }

            // Resets alpha, text and colours to the page's exact values, because onPageScrolled
            // can leave them part-way. It also syncs pagePosition after a swipe.
            override fun onPageSelected(position: Int) {
                pagePosition = position
                binding.bottomTextTextView.alpha = 1f
                binding.bottomTextTextView.text = dataList[position].bottomText
                gradient.colors = dataList[position].bgColors
                updateIndicator()
                updateNextButtonText()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    /**
     * On the last page the next button reads as finish. The skip button shrinks and then becomes
     * INVISIBLE, so it keeps its layout space.
     */
    private fun updateNextButtonText() {
        if (pagePosition == dataList.size - 1) {
            binding.btnNext?.text =
                StringsManager.getInstance().getString(R.string.an_on_boarding_finish)
            binding.btnSkip?.animate()?.apply {
                scaleX(0f)
                scaleY(0f)
                duration = 200
                withEndAction { binding.btnSkip?.visibility = View.INVISIBLE }
                start()
            }
        } else {
            binding.btnNext?.text = StringsManager.getInstance().getString(R.string.an_next)

            // The end action is dropped before cancelling so the shrink's hide step cannot hide
            // the button again after it reappears. A shrink may be pending with scale still 1, so
            // the restore always runs.
            if (binding.btnSkip != null) {
                binding.btnSkip?.animate()?.withEndAction(null);
                binding.btnSkip?.animate()?.cancel()
                binding.btnSkip?.visibility = View.VISIBLE
                binding.btnSkip?.animate()?.apply {
                    scaleX(1f)
                    scaleY(1f)
                    duration = 200
                    start()
                }
            }
        }
    }

    private fun updateIndicator() {
        // The hidden fourth dot is still given a background, but it is never shown.
        indicators?.forEachIndexed { index, indicator ->
            indicator.setBackgroundResource(if (index == pagePosition) R.drawable.indicator_selected else R.drawable.indicator_unselected)
        }
    }

    private fun onNextClicked() {
        // For example, with three pages, 2 becomes 3 and is clamped back to 2. onClick normally
        // sends the last page to onFinishClicked instead.
        pagePosition += 1
        if (pagePosition >= dataList.size) {
            pagePosition = dataList.size - 1
        }
        // The smooth scroll ends in onPageSelected, which updates the indicators and the button
        // label.
        binding.viewPager?.setCurrentItem(pagePosition, true)
    }

    /**
     * Back is routed here, so pressing back on the first page does nothing and does not close the
     * activity.
     */
    private fun onPreviousClicked() {
        if (pagePosition > 0) {
            pagePosition -= 1
            binding.viewPager?.setCurrentItem(pagePosition, true)
        }
    }


    private fun onFinishClicked() {
        // The key matches the one callOnBoarding reads. apply writes in the background.
        Common.getInstance().sharedPreferences.edit().putBoolean("onBoardingShown", true).apply()
        finish()
        // If no MainActivity instance is set, nothing continues after this screen closes.
        MainActivity.activity?.continueOnboarding()
    }

    /**
     * No preference is written, so callOnBoarding will launch the screen again next time while
     * enableOnBoarding is on.
     */
    private fun onSkipClicked() {
        finish()
        MainActivity.activity?.continueOnboarding()
    }


    companion object {

        /**
         * Returns true only when it actually starts the activity. That requires onboarding to be
         * enabled and the onBoardingShown preference to be unset.
         */
        fun callOnBoarding(context: Context): Boolean {
            if (Common.getInstance().enableOnBoarding) {
                if (!Common.getInstance().sharedPreferences
                        .getBoolean("onBoardingShown", false)
                ) {
                    context.startActivity(Intent(context, OnBoardingActivity::class.java))
                    return true
                }
            }
            return false
        }
    }

    override fun onBackPressed() {
        onPreviousClicked()
    }

    override fun onClick(view: View?) {
        // A null view or an unknown id matches no branch and is ignored.
        when (view?.id) {
            R.id.btn_skip -> {
                onSkipClicked()
            }

            R.id.btn_next -> {
                // Mirrors updateNextButtonText: on the last page the next button acts as finish.
                if (pagePosition == dataList.size - 1) {
                    onFinishClicked()
                } else {
                    onNextClicked()
                }
            }
        }
    }

    /**
     * Builds the page records in order. Each holds its index, header and footer text, image and
     * icon drawable ids, and three gradient colours, all resolved by resource name.
     */
    private fun generateOnBoardingData(hasFourPages: Boolean): List<OnBoardingData> {
        val list = mutableListOf<OnBoardingData>()

        val black = Color.parseColor("#000000")


        val darkBlue1 = Color.parseColor("#030519")
        val purple = Color.parseColor("#110542")

        val lightRed = Color.parseColor("#E53935")

        val darkBlue2 = Color.parseColor("#030519")

        val amber = Color.parseColor("#FFC107")

        val onboard1Colors = intArrayOf(purple, black, darkBlue1)
        val onboard1HeaderText = StringsManager.getInstance().getString(
            Utils.getStringResourceId(this, "an_onboarding_page_1_header_text")
        )
        val onboard1FooterText = StringsManager.getInstance().getString(
            Utils.getStringResourceId(this, "an_onboarding_page_1_footer_text")
        )
        list.add(
            OnBoardingData(
                0,
                onboard1HeaderText,
                onboard1FooterText,
                Utils.getDrawableResourceId(this, "ic_onboarding_page_1_image"),
                Utils.getDrawableResourceId(this, "ic_onboarding_page_1_icon"),
                onboard1Colors
            )
        )

        val onboard2Colors = intArrayOf(darkBlue1, black, lightRed)
        val onboard2HeaderText = StringsManager.getInstance().getString(
            Utils.getStringResourceId(this, "an_onboarding_page_2_header_text")
        )
        val onboard2FooterText = StringsManager.getInstance().getString(
            Utils.getStringResourceId(this, "an_onboarding_page_2_footer_text")
        )
        list.add(
            OnBoardingData(
                1,
                onboard2HeaderText,
                onboard2FooterText,
                Utils.getDrawableResourceId(this, "ic_onboarding_page_2_image"),
                Utils.getDrawableResourceId(this, "ic_onboarding_page_2_icon"),
                onboard2Colors
            )
        )

        // Page 3's colours depend on whether a fourth page follows. Without one, it reuses page
        // 1's colours.
        val onboard3Colors = if (hasFourPages) {
            intArrayOf(darkBlue1, black, darkBlue2)
        } else {
            intArrayOf(purple, black, darkBlue1)
        }
        val onboard3HeaderText = StringsManager.getInstance().getString(
            Utils.getStringResourceId(this, "an_onboarding_page_3_header_text")
        )
        val onboard3FooterText = StringsManager.getInstance().getString(
            Utils.getStringResourceId(this, "an_onboarding_page_3_footer_text")
        )
        list.add(
            OnBoardingData(
                2,
                onboard3HeaderText,
                onboard3FooterText,
                Utils.getDrawableResourceId(this, "ic_onboarding_page_3_image"),
                Utils.getDrawableResourceId(this, "ic_onboarding_page_3_icon"),
                onboard3Colors
            )
        )

        // Added only when the page-4 image exists, so the index stays 3 and the list size becomes
        // 4.
        if (hasFourPages) {
            val onboard4HeaderText = StringsManager.getInstance().getString(
                Utils.getStringResourceId(this, "an_onboarding_page_4_header_text")
            )
            val onboard4FooterText = StringsManager.getInstance().getString(
                Utils.getStringResourceId(this, "an_onboarding_page_4_footer_text")
            )

            val onboard4Colors = intArrayOf(black, darkBlue1, amber)
            list.add(
                OnBoardingData(
                    3,
                    onboard4HeaderText,
                    onboard4FooterText,
                    Utils.getDrawableResourceId(this, "ic_onboarding_page_4_image"),
                    Utils.getDrawableResourceId(this, "ic_onboarding_page_4_icon"),
                    onboard4Colors
                )
            )
        }

        return list
    }


}
