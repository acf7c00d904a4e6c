/*
 * getInstance puts the title in the arguments Bundle, so it survives the fragment being recreated;
 * onCreateView builds a centred white TextView from it with no layout file.
 */
package com.velbedor.weather.perspective.ui.guide

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/** One page of the life guide, showing its title. */
class GuidePageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        TextView(requireContext()).apply {
            // requireArguments throws if the fragment was made without getInstance.
            text = requireArguments().getString("title")
            textSize = 20f
            gravity = Gravity.CENTER
            setTextColor(0xFFFFFFFF.toInt())
        }

    companion object {
        fun getInstance(title: String) = GuidePageFragment().apply { arguments = bundleOf("title" to title) }
    }
}
