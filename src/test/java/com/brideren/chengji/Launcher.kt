package com.brideren.chengji

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brideren.chengji.activity.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Starts the app in its host as a phone's launcher would and prints what the screen then shows.
 * Not a test (surefire skips it by name): mvn -B test -Dtest=Launcher -Dchengji.baseUrl=http://127.0.0.1:8080/gunsApi/
 * With -Dchengji.login=mobile:password it then logs in on the login screen with the password.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        var activity = start(intent.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

        // The splash hands over after 2 s; the activity it starts is started the same way
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        shadowOf(activity).nextStartedActivity?.let { activity = start(it) }

        settle()
        val login = System.getProperty("chengji.login")
        if (login != null && activity is LoginActivity) {
            activity.findViewById<TextView>(R.id.textView_switchLoginMode).performClick()
            activity.findViewById<TextView>(R.id.editText_mobile).text = login.substringBefore(':')
            activity.findViewById<TextView>(R.id.editText_password).text = login.substringAfter(':')
            activity.findViewById<TextView>(R.id.textView_login).performClick()
            settle()
            shadowOf(activity).nextStartedActivity?.let { activity = start(it); settle() }
        }

        println("Screen: " + activity.javaClass.name)
        texts(activity.window.decorView).forEach { println("  $it") }
        ShadowToast.getTextOfLatestToast()?.let { println("Toast: $it") }
    }

    // Runs the services the app started, as the phone would, then the main looper for 3 s in step
    // with the real clock, so the server's answers arrive and are shown
    private fun settle() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedService ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Service>
            Robolectric.buildService(type, intent).create().startCommand(0, 1)
        }
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    private fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    // Texts of the TextViews (Buttons too) that are on screen, in layout order
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> if (view.text.isNotBlank() && view.getGlobalVisibleRect(Rect())) listOf(view.text.toString()) else emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
