package com.brideren.chengji.view.slidingtab

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 页卡标题栏
 * One tab per page of the ViewPager's adapter, built from the custom tab layout. A tap selects the
 * page; paging slides the indicator under the tabs and keeps the current tab in view.
 */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {

    private val tabStrip = TabStrip(context)
    private var tabViewLayoutId = 0
    private var tabViewTextViewId = 0
    private var distributeEvenly = false

    init {
        isHorizontalScrollBarEnabled = false
        isFillViewport = true
        addView(tabStrip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setCustomTabView(layoutId: Int, textViewId: Int) {
        tabViewLayoutId = layoutId
        tabViewTextViewId = textViewId
    }

    fun setSelectedIndicatorColors(vararg colors: Int) {
        tabStrip.colors = colors
        tabStrip.invalidate()
    }

    /**
     * true: every tab gets the same share of the width.
     */
    fun setDistributeEvenly(distributeEvenly: Boolean) {
        this.distributeEvenly = distributeEvenly
    }

    fun setViewPager(viewPager: ViewPager) {
        tabStrip.removeAllViews()
        val adapter = viewPager.adapter ?: return
        for (i in 0 until adapter.count) {
            val tabView = LayoutInflater.from(context).inflate(tabViewLayoutId, tabStrip, false)
            tabView.findViewById<TextView>(tabViewTextViewId).text = adapter.getPageTitle(i)
            if (distributeEvenly) {
                tabView.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1F)
            }
            tabView.setOnClickListener { viewPager.currentItem = i }
            tabStrip.addView(tabView)
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                moveTo(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {
                moveTo(position, 0F)
            }
        })
        moveTo(viewPager.currentItem, 0F)
    }

    private fun moveTo(position: Int, positionOffset: Float) {
        val tab = tabStrip.getChildAt(position) ?: return
        for (i in 0 until tabStrip.childCount) {
            tabStrip.getChildAt(i).isSelected = i == Math.round(position + positionOffset)
        }
        tabStrip.position = position
        tabStrip.positionOffset = positionOffset
        tabStrip.invalidate()
        scrollTo(tab.left + (positionOffset * tab.width).toInt() - (width - tab.width) / 2, 0)
    }

    /**
     * Holds the tabs and draws the indicator under the tab at position, shifted toward the next
     * one by positionOffset.
     */
    private class TabStrip(context: Context) : LinearLayout(context) {
        var colors = intArrayOf()
        var position = 0
        var positionOffset = 0F
        private val paint = Paint()
        private val indicatorHeight = (3 * resources.displayMetrics.density).toInt()

        init {
            setWillNotDraw(false)
        }

        override fun onDraw(canvas: Canvas) {
            val tab = getChildAt(position) ?: return
            if (colors.isEmpty()) {
                return
            }
            var left = tab.left.toFloat()
            var right = tab.right.toFloat()
            val next = getChildAt(position + 1)
            if (positionOffset > 0F && next != null) {
                left += positionOffset * (next.left - tab.left)
                right += positionOffset * (next.right - tab.right)
            }
            paint.color = colors[position % colors.size]
            canvas.drawRect(left, (height - indicatorHeight).toFloat(), right, height.toFloat(), paint)
        }
    }
}
