/*
 * Shows one onboarding page built from an OnBoardingData value. newInstance stores the value in
 * the fragment's argument bundle, onCreate reads it back into data, and onViewCreated fills the
 * title text and loads the screenshot and icon resources into their image views with Glide.
 * Because the value lives in the arguments, the framework can restore it when it recreates the
 * fragment.
 */
package com.garmefen.play.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.garmefen.play.GlideApp
import com.garmefen.play.R

class OnBoardingFragment : Fragment() {
    private var data: OnBoardingData? = null
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments, so instances are
        // expected to come from newInstance.
        val bundle = requireArguments()
        data = bundle.getSerializable(DATA) as OnBoardingData?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return requireActivity().layoutInflater.inflate(R.layout.onboarding_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.findViewById<View>(R.id.title_textView) as TextView).text = data?.topText
        // data!! throws if the bundle held no value under DATA; the title line above accepts null,
        // but these two loads do not.
        GlideApp.with(view.findViewById<View>(R.id.screenshot_imageView)).load(data!!.screenshotImage).into(view.findViewById<View>(R.id.screenshot_imageView) as ImageView)
        GlideApp.with(view.findViewById<View>(R.id.fab_imageView)).load(data!!.iconImage).into(view.findViewById<View>(R.id.fab_imageView) as ImageView)
    }

    companion object {
        private const val DATA = "data"
        fun newInstance(data: OnBoardingData): OnBoardingFragment {
            val onBoardingFragment = OnBoardingFragment()
            val bundle = Bundle()
            bundle.putSerializable(DATA, data)
            onBoardingFragment.arguments = bundle
            return onBoardingFragment
        }
    }
}
