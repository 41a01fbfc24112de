/*
 * Base for the app's screens. On creation it caches the status bar height, starts the push service
 * and registers the activity with App; on destruction it unregisters it. Paused and destroyed
 * flags track the lifecycle. The loading dialog, status bar helpers and relogin are shared through
 * BaseView. Subclasses must call super.onCreate before setImmersiveStatusBar, which reads the
 * cached height.
 */
package com.brideren.chengji.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.igexin.sdk.PushManager
import com.brideren.chengji.app.App
import com.brideren.chengji.dialog.LoadingDialog
import com.brideren.chengji.model.DriverInfo
import com.brideren.chengji.mvp.view.BaseView
import com.brideren.chengji.service.GTPushIntentService
import com.brideren.chengji.service.GTPushService

abstract class BaseActivity : AppCompatActivity(), BaseView {

    /**
     * Set only in onDestroy; relogin checks it so a finished screen never starts the login flow.
     */
    var isActivityDestroyed = false
    var isActivityPaused = false
    private var loadingDialog: LoadingDialog? = null

    private var statusBarHeight: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Cached once here; setImmersiveStatusBar sizes its view from this value.
        statusBarHeight = getStatusBarHeight()

        // 推送初始化
        PushManager.getInstance().initialize(App.instance, GTPushService::class.java)
        PushManager.getInstance().registerPushIntentService(applicationContext, GTPushIntentService::class.java)

        App.instance?.addActivity(this)
    }

    override fun onResume() {
        super.onResume()
        isActivityPaused = false
    }

    override fun onPause() {
        super.onPause()
        isActivityPaused = true
    }

    fun setStatusBarTextLight(isTextLight: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isTextLight)
                // Assigning the whole value clears the light-status-bar flag, which gives light
                // text, and also drops any other system UI flags set earlier.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            else
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    fun setImmersiveStatusBar(id: Int, color: Int) {
        val view = findViewById<View>(id)
        // A missing id gives null and the call is skipped; LinearLayout params suit only a
        // LinearLayout parent.
        view?.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight)

        view?.setBackgroundColor(color)
    }

    fun getStatusBarHeight(): Int {
        // An id of 0 means the platform dimen was not found, so the height falls back to 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    override fun showLoading(message: String) {
        // Dismisses any showing dialog first, so a new message never stacks a second dialog.
        hideLoading()
        loadingDialog = LoadingDialog(this, message)
        loadingDialog?.show()
    }

    override fun hideLoading() {
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }

    override fun relogin() {
        val info = DriverInfo(this)
        // Skips the call when the screen is destroyed or the stored token is already empty.
        if (isActivityDestroyed || info.token.isEmpty()) {
            return
        }
        info.clear()
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("showRelogin", true)
        // App replaces its activity stack with the login screen, which receives the showRelogin
        // flag.
        App.instance?.removeAllAndGotoActivity(this, intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        isActivityDestroyed = true
        // Dismisses the dialog before the window goes away.
        hideLoading()
        App.instance?.removeActivity(this)
    }
}
