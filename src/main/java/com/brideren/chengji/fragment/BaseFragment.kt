/*
 * Base fragment implementing BaseView that keeps at most one LoadingDialog on screen, sizes a
 * given view to the system status bar height, forwards relogin to the host activity and tracks
 * lifecycle flags. showLoading dismisses any earlier dialog before creating a new one, and
 * onDestroy dismisses it again.
 */
package com.brideren.chengji.fragment

import android.support.v4.app.Fragment
import android.view.View
import android.widget.LinearLayout

import com.brideren.chengji.activity.BaseActivity
import com.brideren.chengji.dialog.LoadingDialog
import com.brideren.chengji.mvp.view.BaseView

open class BaseFragment :Fragment(),BaseView{

    /**
     * isCreated turns true only in onResume, not at creation, and false in onDestroy.
     */
    var isCreated=false;
    var isDestroyed=false
    var isPaused=false

    private var loadingDialog: LoadingDialog? = null

    fun setImmersiveStatusBar(statusBar: View?, color: Int) {
        if (statusBar != null) {
            // These LinearLayout params only take effect when the bar's parent is a LinearLayout.
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight())
            statusBar.setLayoutParams(params)
        }
        statusBar?.setBackgroundColor(color)

    }

    private fun getStatusBarHeight(): Int {
        /**
         * 获取状态栏高度
         * */
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        var statusBarHeight = 0
        // getIdentifier returns 0 when the dimen is missing, so the height then stays 0.
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId)
        }
        return statusBarHeight
    }

    override fun showLoading(message: String) {
        // Dismissing first keeps only the newest dialog visible.
        hideLoading()
        // activity!! throws when the fragment is not attached.
        loadingDialog = LoadingDialog(activity!!, message)
        loadingDialog?.show()
    }

    override fun hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing)
                loadingDialog?.dismiss()
        }
    }

    /**
     * The cast throws if the host activity is not a BaseActivity.
     */
    override fun relogin() {
        (activity as BaseActivity).relogin()
    }



    override fun onResume() {
        super.onResume()
        isCreated=true
        isPaused=false
    }

    override fun onPause() {
        super.onPause()
        isPaused=true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ensures no loading dialog stays showing once the fragment is destroyed.
        hideLoading()
        isCreated=false
        isDestroyed=true
    }

}
