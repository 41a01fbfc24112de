/*
 * Turns a horizontal layout into a slide-to-unlock track whose first child is dragged with
 * ViewDragHelper, clamped between 0 and the room left to its right. While dragging and settling,
 * the listener gets the progress fraction, the bar's left edge and the layout's bottom. Releasing
 * past 90% settles at the end and calls onUnLocked, otherwise the bar settles back. computeScroll
 * advances each settle frame, and reset returns the bar and re-enables dragging.
 */
package com.brideren.chengji.view

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.widget.ViewDragHelper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

class SlidingUnlockView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {


    private lateinit var viewDragHelper: ViewDragHelper

    init {
        viewDragHelper = ViewDragHelper.create(this,1F, object : ViewDragHelper.Callback(){
            override fun tryCaptureView(child: View, pointerId: Int): Boolean {
                // Any touched child can be captured.
                return true
            }


            override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
                // With maxSlideLength 300, a proposed left of 350 becomes 300 and -20 becomes 0;
                // currentX keeps the last clamped value for onViewReleased.
                currentX = Math.min(Math.max(0, left), maxSlideLength)
                onUnlockListener?.onChanged(currentX / (1.0f * maxSlideLength), currentX, bottom)
                return currentX
            }

            override fun onViewReleased(releasedChild: View, x: Float, y: Float) {
                super.onViewReleased(releasedChild, x, y)
                // Past 90% of the track the bar snaps to the end and unlocks; otherwise it springs back.
                if (currentX > 0.9f * maxSlideLength) {
                    viewDragHelper.settleCapturedViewAt(maxSlideLength, 0)
                    invalidate()
                    onUnlockListener?.onUnLocked()
                } else {
                    viewDragHelper.settleCapturedViewAt(0, 0)
                    invalidate()
                }
            }

        })
    }

    private lateinit var slideBar: View
    private var maxSlideLength: Int = 0
    private var currentX: Int = 0
    private var enableSliding: Boolean = true

    var onUnlockListener: OnUnlockListener? = null

    interface OnUnlockListener{
        fun onChanged(progress: Float, right: Int, bottom:Int)
        fun onUnLocked()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The first child must exist once inflation finishes, or this throws.
        slideBar = getChildAt(0) ?: throw NullPointerException("slideBar is null.")
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return viewDragHelper.shouldInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // When disabled, events are still consumed but do not move the bar.
        if (enableSliding)
            viewDragHelper.processTouchEvent(event)
        return true
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Width 400 with the bar's right edge at 100 gives a track of 300.
        maxSlideLength = width - slideBar.right
    }

    override fun computeScroll() {
        super.computeScroll()
        // Reports progress on every pass, so the listener also follows the settle animation.
        onUnlockListener?.onChanged(Math.max(0, slideBar.left) / (1.0f * maxSlideLength),slideBar.left,bottom)
        if (viewDragHelper.continueSettling(true)) {
            invalidate()
        }
    }

    fun reset(){
        enableSliding = true
        viewDragHelper.cancel()
        currentX = 0
        // Shifting by the negative of left puts the bar back at 0.
        slideBar.offsetLeftAndRight(-slideBar.left)
        invalidate()
    }

    fun setEnableSliding(enableSliding: Boolean) {
        this.enableSliding = enableSliding
    }
}
