/*
 * Shows one upsell slide: it inflates the slide layout and then fills the title, the description
 * and the image from the argument keys "title", "desc" and "Image" that ChoosePlanActivity puts in
 * each bundle.
 */
package com.belrovia.ui.upsell

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.belrovia.R

class SlidesFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_slides, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val desc = arguments?.getString("desc")
        // Bundle.getInt returns 0 for a missing key, so image is null only when arguments are
        // null, not when no image was passed.
        val image = arguments?.getInt("Image")
        // Each view lookup is typed as nullable, so a layout without that id is skipped through ?.
        // and does not throw.
        requireView().findViewById<TextView?>(R.id.tvTitleBody)?.text = arguments?.getString("title")
        requireView().findViewById<TextView?>(R.id.tvDesc)?.text = desc

        // The image is set only when image is non-null, which per the note above depends on
        // arguments existing.
        image?.let {
            requireView().findViewById<ImageView?>(R.id.ivImage)?.setImageResource(it)
        }
    }
}
