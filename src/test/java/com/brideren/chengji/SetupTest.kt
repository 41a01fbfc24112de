/*
 * Robolectric tests of the settings screen and the password screen it opens, run against
 * TestServer with a stored login of token "Bearer t" and mobile 13800000001. The password screen
 * is built from the intent the settings screen starts, and each test touches the screens lazily,
 * so the login is in place before either is created. One test checks the request's header and JSON
 * body and waits for the screen to finish. Another fills the fields one at a time and reads the
 * toast each refusal gives, and the logout test cancels the dialog before confirming it.
 */
package com.brideren.chengji

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.brideren.chengji.activity.LoginActivity
import com.brideren.chengji.activity.ModifyPasswordActivity
import com.brideren.chengji.activity.SetupActivity
import com.brideren.chengji.model.DriverInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Set-up screen: change password (checks, then driver/modifyPass) and log out after confirming. */
class SetupTest : AppTestBase() {
    /**
     * The values set here reach the app, as the Authorization header and userName asserts show,
     * and the logout test reads this same object back after the screen clears the login.
     */
    private val driver = DriverInfo(RuntimeEnvironment.getApplication()).apply { token = "Bearer t"; mobile = "13800000001" }
    /**
     * Lazy, so the screen starts only when a test first uses it, after the login above is set.
     */
    private val setup by lazy { Robolectric.setupActivity(SetupActivity::class.java) }
    /**
     * Robolectric records a started activity without launching it, so the intent the click
     * produced is taken from the shadow and the password screen is built from it by hand.
     */
    private val modify by lazy {
        setup.findViewById<View>(R.id.linearLayout_modifyPasswd).performClick()
        val intent = shadowOf(setup).nextStartedActivity
        assertEquals(ModifyPasswordActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(ModifyPasswordActivity::class.java, intent).setup().get()
    }

    private fun type(id: Int, s: String) = modify.findViewById<TextView>(id).setText(s)
    /**
     * Toasts are reset first, so a null result means this click showed none rather than one left
     * over from earlier.
     */
    private fun submitAndToast(): String? {
        ShadowToast.reset()
        clickAgain(modify.findViewById(R.id.textView_submit))
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun changesPassword() {
        type(R.id.editText_oldPassword, "old111")
        type(R.id.editText_newPassword, "new222")
        type(R.id.editText_reNewPassword, "new222")
        modify.findViewById<View>(R.id.textView_submit).performClick()
        val request = TestServer.take("driver/modifyPass")!!
        assertEquals("Bearer t", request.getHeader("Authorization"))
        val body = JSONObject(request.body.readUtf8())
        assertEquals("13800000001", body.getString("userName"))
        assertEquals("old111", body.getString("password"))
        assertEquals("new222", body.getString("npasswd"))
        // The body carries type 0 next to the username, the old password and the new password.
        assertEquals(0, body.getInt("type"))
        // The screen finishes only after the server answers, so the toast is read after the wait.
        waitFor { modify.isFinishing }
        assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun passwordChecksRefuseBadInput() {
        // Each step fills the next missing field, so each submit reaches one check further.
        // "12345" has 5 characters and is refused as shorter than 6, while "123456" passes.
        assertEquals("请输入您的旧密码！", submitAndToast())
        type(R.id.editText_oldPassword, "old111")
        assertEquals("请输入您的新密码！", submitAndToast())
        type(R.id.editText_newPassword, "12345")
        assertEquals("请输入不少于6位的新密码！", submitAndToast())
        type(R.id.editText_newPassword, "123456")
        assertEquals("请重新输入新密码！", submitAndToast())
        // A trailing space makes "123456 " differ from "123456". The mismatch toast shows the two
        // fields are compared without trimming.
        type(R.id.editText_reNewPassword, "123456 ")
        assertEquals("两次输入的密码不一致！", submitAndToast())
        // After all five refusals, no request to driver/modifyPass may have gone out.
        assertNull(TestServer.take("driver/modifyPass", 200))
    }

    @Test
    fun logsOutOnlyWhenConfirmed() {
        val logout = setup.findViewById<View>(R.id.textView_logout)
        logout.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textView_cancel).performClick()
        // Work the cancel posted to the main looper is run first, so the asserts below see its
        // whole effect.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Bearer t", driver.token)
        assertFalse(setup.isFinishing)

        clickAgain(logout)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textView_ok).performClick()
        waitFor { setup.isFinishing }
        // Confirming sets both the token and the mobile to empty strings and then opens the login
        // screen.
        assertEquals("", driver.token)
        assertEquals("", driver.mobile)
        assertEquals(LoginActivity::class.java.name, shadowOf(setup).nextStartedActivity.component!!.className)
    }
}
