/*
 * Checks start-up: the default uncaught-exception handler is the CrashHandler object, and the
 * splash starts its next screen between 1.9 and 2.1 s, choosing it by whether a DriverInfo token
 * is set.
 */
package com.brideren.chengji

import android.os.Looper
import com.brideren.chengji.activity.LoginActivity
import com.brideren.chengji.activity.MainActivity
import com.brideren.chengji.activity.SplashActivity
import com.brideren.chengji.model.DriverInfo
import com.brideren.chengji.utils.CrashHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** App sets the crash collector; the splash waits 2 s, then opens login without a token, main with one. */
class LaunchTest : AppTestBase() {
    private fun nextAfterSplash(): String? {
        val splash = Robolectric.setupActivity(SplashActivity::class.java)
        // Nothing may start before 1.9 s, and by 2.1 s in total the splash must have started its
        // successor, which bounds the hand-over around 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        val early = shadowOf(splash).nextStartedActivity
        assertEquals(null, early)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun splashOpensLoginWithoutToken() {
        assertSame(CrashHandler, Thread.getDefaultUncaughtExceptionHandler())
        assertEquals(LoginActivity::class.java.name, nextAfterSplash())
    }

    @Test
    fun splashOpensMainWithToken() {
        // Setting a token before the splash is created makes it choose the main screen.
        DriverInfo(RuntimeEnvironment.getApplication()).token = "t1"
        assertEquals(MainActivity::class.java.name, nextAfterSplash())
    }
}
