/*
 * Startup screen that waits two seconds and then routes by the saved token. A non-empty token
 * opens MainActivity, and an empty one opens LoginActivity. The splash finishes itself either way,
 * and it cancels the pending route if it is destroyed first.
 */
package com.brideren.chengji.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent

import com.brideren.chengji.model.DriverInfo

class SplashActivity : AppCompatActivity() {

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so the
     * runnable runs on the main thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val runnable = object : Runnable {
            override fun run() {
                val driverInfo = DriverInfo(this@SplashActivity)
                // The token is read when the delay ends, not in onCreate.
                if (driverInfo.token.isNotEmpty()) {
                    val intent = Intent(this@SplashActivity, MainActivity::class.java)
                    startActivity(intent)
                } else {
                    val intent = Intent(this@SplashActivity, LoginActivity::class.java)
                    startActivity(intent)
                }
                finish()
            }
        }
        handler.postDelayed(runnable, 2000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback, so a splash destroyed within the two
        // seconds never starts the next activity.
        handler.removeCallbacksAndMessages(null)
    }

    // Ignore the back key while the splash is showing
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK
            && event.action == KeyEvent.ACTION_DOWN
        ) {
            // Returns before super, so the superclass never sees this down event. Other keys and
            // actions fall through below.
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

}
