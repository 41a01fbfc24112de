/*
 * Drives the find-password screen under Robolectric. A verify code is requested for a mobile
 * number, and entering it moves the screen from its code panel to its new-password panel. The same
 * next/submit button then posts the mobile, code and new password to driver/getPass. All helpers
 * read views from one lazily set-up activity, so every call in a test works on the same screen.
 * Toasts are reset before each click, so a returned toast belongs to that click alone.
 */
package com.brideren.chengji

import android.view.View
import android.widget.TextView
import com.brideren.chengji.activity.FindPasswordActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

/** Find password in two steps (mobile + code, then the new password twice) -> driver/getPass. */
class FindPasswordTest : AppTestBase() {
    private val activity by lazy { Robolectric.setupActivity(FindPasswordActivity::class.java) }

    private fun view(id: Int) = activity.findViewById<TextView>(id)
    private fun type(id: Int, s: String) = view(id).setText(s)
    /**
     * Returns null when the click raised no toast, which is how a passed check shows.
     */
    private fun nextAndToast(): String? {
        ShadowToast.reset()
        clickAgain(view(R.id.textView_nextOrSubmit))
        return ShadowToast.getTextOfLatestToast()
    }

    private fun getCode() {
        type(R.id.editText_mobile, "13800000001")
        view(R.id.textView_getVerifyCode).performClick()
        TestServer.take("driver/getVerifyCode")!!
        // Waits until the code button is disabled, the sign that the screen handled the code
        // request.
        waitFor { !view(R.id.textView_getVerifyCode).isEnabled }
    }

    @Test
    fun resetsPasswordInTwoSteps() {
        getCode()
        type(R.id.editText_verifyCode, "1234")
        view(R.id.textView_nextOrSubmit).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.linearLayout_newPassword).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.linearLayout_verifyCode).visibility)
        type(R.id.editText_newPassword, "abc123")
        type(R.id.editText_reNewPassword, "abc123")
        nextAndToast()
        val body = JSONObject(TestServer.take("driver/getPass")!!.body.readUtf8())
        assertEquals("13800000001", body.getString("userName"))
        // The request carries the verify code in its password field and the new password in
        // npasswd.
        assertEquals("1234", body.getString("password"))
        assertEquals("abc123", body.getString("npasswd"))
        assertEquals(1, body.getInt("type"))
        waitFor { activity.isFinishing }
        assertEquals("找回密码成功！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun inputChecksStopEachStep() {
        view(R.id.textView_getVerifyCode).performClick()
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast())
        assertEquals("请先获取验证码！", nextAndToast())
        getCode()
        assertEquals("请输入验证码！", nextAndToast())
        type(R.id.editText_verifyCode, "1234")
        // Null here means step one passed with no toast and the screen moved to the new-password
        // panel; the next click checks that panel.
        assertNull(nextAndToast())
        assertEquals("请输入您的新密码！", nextAndToast())
        type(R.id.editText_newPassword, "12345")
        assertEquals("请输入不少于6位的新密码！", nextAndToast())
        type(R.id.editText_newPassword, "123456")
        assertEquals("请重新输入新密码！", nextAndToast())
        type(R.id.editText_reNewPassword, "123457")
        assertEquals("两次输入的密码不一致！", nextAndToast())
        // None of the refused steps may have reached driver/getPass during the 200 ms wait.
        assertNull(TestServer.take("driver/getPass", 200))
    }
}
