package com.brideren.chengji

import android.os.Build
import android.os.Process
import android.widget.TextView
import com.brideren.chengji.activity.LoginActivity
import com.brideren.chengji.activity.MainActivity
import com.brideren.chengji.activity.SplashActivity
import com.brideren.chengji.config.AppConfig
import com.brideren.chengji.model.DriverInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import java.io.File

class SessionAndCrashTest : AppTestBase() {
    private val app = RuntimeEnvironment.getApplication()

    /** An answer with code 400 clears the token and opens login with the relogin message. */
    @Test
    fun code400OpensLoginWithReloginMessage() {
        DriverInfo(app).token = "Bearer old"
        TestServer.answerRaw("auth/taskInf/firstList", """{"code":400,"message":"expired"}""")
        val main = Robolectric.setupActivity(MainActivity::class.java)
        waitFor { main.isFinishing }
        assertEquals("", DriverInfo(app).token)
        // The permission request MainActivity makes is started first
        val intent = generateSequence { shadowOf(main).nextStartedActivity }
                .first { it.component?.className == LoginActivity::class.java.name }
        Robolectric.buildActivity(LoginActivity::class.java, intent).setup()
        assertEquals("登录过期或账号在其他设备上登录，\n请重新登录！",
                ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textView_message).text.toString())
    }

    /** An uncaught exception is written with brand, model and trace, and the app restarts. */
    @Test
    fun crashIsLoggedAndLaunchActivityRestarted() {
        val dir = File(AppConfig.crashLogPath).apply { deleteRecursively() }
        val crash = IllegalStateException("boom", RuntimeException("root cause"))
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        val log = dir.listFiles()!!.single().readText()
        assertTrue(log.startsWith(Build.BRAND + "_" + Build.MODEL + "\n"))
        assertTrue(log.contains("java.lang.IllegalStateException: boom"))
        assertTrue(log.contains("root cause"))
        assertTrue(log.contains("at com.brideren.chengji.SessionAndCrashTest.crashIsLogged"))
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
