/*
 * Draws one round dot per ViewPager page and marks the current page's dot in the selected colour.
 * setViewPager builds the dots from the pager's adapter count and registers a page listener. That
 * listener calls select, which repaints every dot.
 */
package com.fentalia.ui.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager

/**
 * A row of dots, one per page of a ViewPager; the dot of the current page is drawn in the
 * selected colour.
 */
class DotIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * ARGB colour ints; a change shows only on the next select.
     */
    var selectedColor = 0xFF1E5EC8.toInt()
    var unselectedColor = 0xFFB0BEC5.toInt()

    init {
        // The dots sit in one row, centred in the view.
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    /**
     * The dot count is taken from the adapter once; pages added later get no dot until this is
     * called again.
     */
    fun setViewPager(viewPager: ViewPager) {
        removeAllViews()
        val count = viewPager.adapter?.count ?: 0
        // Dots are 8 dp; at density 2.0 that is 16 px, with 8 px margins on each side.
        val size = (8 * resources.displayMetrics.density).toInt()
        repeat(count) {
            addView(View(context), LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
        }
        // Marks the pager's current page at once, before any page change.
        select(viewPager.currentItem)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = select(position)
        })
    }

    /**
     * A position outside 0 until childCount leaves every dot in the unselected colour.
     */
    fun select(position: Int) {
        for (i in 0 until childCount) {
            getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i == position) selectedColor else unselectedColor)
            }
            // The selected state is set as well as the colour, so state-based styling follows the
            // current page.
            getChildAt(i).isSelected = i == position
        }
    }
}
