/*
 * RecyclerView decoration that paints a divider drawable below each visible child. It is inset
 * horizontally by the parent's padding plus the extra left and right padding passed in.
 */
package com.galvator.app.ui.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.belrovia.R

class DividerDecoration(
    context: Context,
    val paddingLeft: Int,
    val paddingRight: Int,
    val divider: Int = -1
) : RecyclerView.ItemDecoration() {

    private var mDivider: Drawable? = null

    init {
        // -1 selects the default divider drawable
        if (divider == -1) {
            mDivider = ContextCompat.getDrawable(context, R.drawable.divider_line)
        } else {
            mDivider = ContextCompat.getDrawable(context, divider)
        }
    }

    /**
     * Runs after the children are drawn, so the divider paints over item content. getItemOffsets
     * is not overridden, so no extra space is reserved for it.
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft + paddingLeft
        // A positive paddingRight moves the right edge inward. For example, width 1080, parent
        // padding 16 and paddingRight 0 give 1064.
        val right = parent.width - parent.paddingRight - paddingRight
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            // The cast expects each child to carry RecyclerView.LayoutParams, which is what
            // supplies bottomMargin.
            val params = child.layoutParams as RecyclerView.LayoutParams
            val top = child.bottom + params.bottomMargin
            // For example, child bottom 200, bottomMargin 8 and intrinsic height 2 give a divider
            // from 208 to 210; with no drawable, the height falls back to 0 and nothing is drawn.
            val bottom = top + (mDivider?.intrinsicHeight ?: 0)
            mDivider?.apply {
                setBounds(left, top, right, bottom)
                draw(c)
            }
        }
    }
}
