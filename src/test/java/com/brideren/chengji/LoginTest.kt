/*
 * Exercises LoginActivity in its SMS-code mode and, after the switch button, its password mode;
 * both post to driver/auth, with type 1 or 0. A login is refused with a toast until the push
 * service has delivered a client id, the mobile has 11 digits, and a code was fetched or a
 * password typed. Tests must call open first, since every helper reads the lateinit activity. They
 * then call deliverClientId, since it runs the service that the activity started.
 */
package com.brideren.chengji

import android.widget.EditText
import android.widget.TextView
import com.brideren.chengji.activity.LoginActivity
import com.brideren.chengji.activity.MainActivity
import com.brideren.chengji.model.DriverInfo
import com.brideren.chengji.service.GTPushIntentService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** SMS-code and password login, with the input checks that refuse a login. */
class LoginTest : AppTestBase() {
    private lateinit var activity: LoginActivity

    private fun open() {
        activity = Robolectric.setupActivity(LoginActivity::class.java)
    }

    /** Runs the push intent service the activity started, as the device would: it gets the client id. */
    private fun deliverClientId() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedService ?: break
            // Each pass pops one started service, so services other than the push one are dropped
            // without being run.
            if (intent.component?.className == GTPushIntentService::class.java.name)
                Robolectric.buildService(GTPushIntentService::class.java, intent).create().startCommand(0, 1)
        }
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id)
    private fun type(id: Int, s: String) = activity.findViewById<EditText>(id).setText(s)
    private fun loginAndToast(): String? {
        // Clearing toasts first makes a null result mean this click showed none.
        ShadowToast.reset()
        clickAgain(text(R.id.textView_login))
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun smsCodeLoginStoresTokenAndOpensMain() {
        open()
        deliverClientId()
        type(R.id.editText_mobile, "13800000001")
        text(R.id.textView_getVerifyCode).performClick()
        val codeRequest = TestServer.take("driver/getVerifyCode")!!
        assertEquals("13800000001", JSONObject(codeRequest.body.readUtf8()).getString("userName"))
        // The button counts down from 60 s once the code request is answered, and stays disabled
        // meanwhile.
        waitFor { text(R.id.textView_getVerifyCode).text.toString() == "重新获取(60s)" }
        assertFalse(text(R.id.textView_getVerifyCode).isEnabled)

        // The answer is a bare JSON string, which the screen stores with a "Bearer " prefix, as
        // checked below.
        TestServer.answer("driver/auth", "\"abc\"")
        type(R.id.editText_verifyCode, "1234")
        text(R.id.textView_login).performClick()
        val body = JSONObject(TestServer.take("driver/auth")!!.body.readUtf8())
        assertEquals(1, body.getInt("type"))
        // The typed code goes out in the password field.
        assertEquals("1234", body.getString("password"))
        waitFor { activity.isFinishing }
        assertEquals("Bearer abc", DriverInfo(activity).token)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun passwordLoginAfterSwitchingMode() {
        open()
        deliverClientId()
        text(R.id.textView_switchLoginMode).performClick()
        assertEquals("密码登录", text(R.id.textView_title).text.toString())
        type(R.id.editText_mobile, "13800000001")
        assertEquals("请输入密码！", loginAndToast())
        type(R.id.editText_password, "secret1")
        // A code 500 answer is a refusal: its message becomes the toast and no token is stored.
        TestServer.answerRaw("driver/auth", """{"code":500,"message":"密码错误"}""")
        clickAgain(text(R.id.textView_login))
        // Password mode sends type 0; SMS-code mode sends type 1.
        assertEquals(0, JSONObject(TestServer.take("driver/auth")!!.body.readUtf8()).getInt("type"))
        waitFor { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertEquals("", DriverInfo(activity).token)
        text(R.id.textView_switchLoginMode).performClick()
        assertEquals("验证码登录", text(R.id.textView_title).text.toString())
    }

    @Test
    fun loginIsRefusedUntilInputsAreComplete() {
        open()
        type(R.id.editText_mobile, "13800000001")
        // Before the client id arrives, the login is refused even with a valid mobile.
        assertEquals("系统尚未初始化完成，请稍后重试！", loginAndToast())
        deliverClientId()
        type(R.id.editText_mobile, "")
        assertEquals("请输入手机号！", loginAndToast())
        type(R.id.editText_mobile, "1380000")
        assertEquals("请输入11位手机号！", loginAndToast())
        type(R.id.editText_mobile, "13800000001")
        assertEquals("请先获取验证码！", loginAndToast())
        // The refused attempts must not have reached driver/auth within 200 ms.
        assertNull(TestServer.take("driver/auth", 200))
    }
}
