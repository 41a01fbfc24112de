/*
 * Keeps the single Application instance, installs a crash collector at startup and tracks open
 * BaseActivity screens. Screens register through addActivity and removeActivity. The removeAll
 * methods finish every tracked screen except the caller, clear the list, then open a new screen
 * from an activity or a service.
 */
package com.brideren.chengji.app

import android.app.Application
import android.app.Service
import android.content.Intent
import android.os.Build
import android.support.multidex.MultiDex
import com.brideren.chengji.activity.BaseActivity
import com.brideren.chengji.config.AppConfig
import com.brideren.chengji.utils.AppUtil
import com.brideren.chengji.utils.CrashHandler

class App : Application() {

    companion object {
        /**
         * Set in onCreate; null until the application has been created.
         */
        var instance: App? = null
    }

    /**
     * Registry of live screens, kept free of duplicates by the contains check in addActivity.
     */
    private val activityList = ArrayList<BaseActivity>()

    override fun onCreate() {
        super.onCreate()
        instance = this
        MultiDex.install(this)
        CrashHandler.openCrashCollector(object : CrashHandler.OnCrashedListener{
            override fun onCreshed(message: String) {
                // The log text is brand_model, a newline, then the crash message, written to a
                // file named by the current time plus .txt.
                AppUtil.writeMessageToFile(Build.BRAND + "_" + Build.MODEL + "\n" + message, AppConfig.crashLogPath, AppUtil.getCurrentTime() + ".txt")
                val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
                // If no launch intent is found, nothing is restarted and the process is not killed
                // here.
                launchIntent?.run {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(this)
                    android.os.Process.killProcess(android.os.Process.myPid()) // 重新启动后结束当前进程
                }
            }
        })
    }

    fun addActivity(baseActivity: BaseActivity) {
        if (!activityList.contains(baseActivity))
            activityList.add(baseActivity)
    }

    fun removeActivity(baseActivity: BaseActivity) {
        activityList.remove(baseActivity)
    }

    fun removeAllAndGotoActivity(from: BaseActivity, goActivityIntent: Intent) {
        // With nothing tracked, no new screen is started and the caller stays open.
        if (activityList.size == 0) return
        activityList.filter { it !== from }
                .forEach { it.finish() }
        activityList.clear()
        from.startActivity(goActivityIntent)
        from.finish()
    }

    fun removeAllAndGotoActivityForService(from: Service, goActivityIntent: Intent) {
        if (activityList.size == 0) return
        activityList.filter { it !== from }
                .forEach { it.finish() }
        activityList.clear()
        from.startActivity(goActivityIntent)
        from.stopSelf()
    }
}
