/*
 * Forwards a click to onNoDoubleClick only if more than 1000 ms have passed since the last
 * forwarded click. Clicks at t, t+500 and t+1200 forward the first and the third.
 */
package com.brideren.chengji.utils

import android.view.View

abstract class NoDoubleClickListener : View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime > 1000) {
            lastClickTime = currentTime
            onNoDoubleClick(v)
        }
    }

    protected abstract fun onNoDoubleClick(v: View)

}
