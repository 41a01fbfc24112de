package com.brideren.chengji

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import com.brideren.chengji.activity.CustomerServiceActivity
import com.brideren.chengji.activity.MessageCenterActivity
import com.brideren.chengji.activity.RefuseMissionActivity
import com.brideren.chengji.config.StaticData
import com.brideren.chengji.model.DriverInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Refusing a mission, the message centre, the customer service screen. */
class ScreensTest : AppTestBase() {
    private val app = RuntimeEnvironment.getApplication()

    private fun signIn() { DriverInfo(app).token = "Bearer t" }

    private fun taken(path: String) = assertEquals("Bearer t", TestServer.take(path)!!.getHeader("Authorization"))

    /** None chosen is refused with a toast; the last reason tapped is the one sent. */
    @Test
    fun refuseMissionWithChosenReason() {
        signIn()
        TestServer.answer("auth/taskReleaseReason/list", """[{"trrId":"1","trrReason":"车辆故障"},{"trrId":"2","trrReason":"身体不适"}]""")
        val activity = Robolectric.buildActivity(RefuseMissionActivity::class.java,
            Intent(app, RefuseMissionActivity::class.java).putExtra("missionId", "101")).setup().get()
        taken("auth/taskReleaseReason/list")
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("身体不适", row(list, 1).text(R.id.textView_refuseReason))
        val submit = activity.findViewById<View>(R.id.textView_submit)
        submit.performClick()
        assertEquals("请选择拒绝原因！", ShadowToast.getTextOfLatestToast())
        assertNull(TestServer.take("auth/taskInf/refuseTask", 300))

        row(list, 1).findViewById<View>(R.id.linearLayout_content).performClick()
        row(list, 0).findViewById<View>(R.id.linearLayout_content).performClick()
        clickAgain(submit)
        val refuse = TestServer.take("auth/taskInf/refuseTask")!!
        assertEquals("Bearer t", refuse.getHeader("Authorization"))
        assertEquals("tiId=101&trrId=1", refuse.body.readUtf8())
        waitFor { activity.isFinishing }
        assertEquals("拒绝成功！", ShadowToast.getTextOfLatestToast())
    }

    /** The list, then a pull that replaces it and stops the spinner. */
    @Test
    fun messageListWithPullToRefresh() {
        signIn()
        TestServer.answer("auth/noticeInf/list", """[{"niContent":"端午高速免费","createTime":"2025-05-28 09:00:00"},
            {"niContent":"出车前检查车况","createTime":"2025-05-20 08:30:00"}]""")
        val activity = Robolectric.setupActivity(MessageCenterActivity::class.java)
        taken("auth/noticeInf/list")
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("出车前检查车况", "2025-05-20 08:30:00"), row(list, 1).let { listOf(it.text(R.id.textView_content), it.text(R.id.textView_date)) })

        TestServer.answer("auth/noticeInf/list", """[{"niContent":"新通知","createTime":"2025-06-01 10:00:00"}]""")
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        pullToRefresh(swipe)
        taken("auth/noticeInf/list")
        waitFor { list.adapter!!.itemCount == 1 && !swipe.isRefreshing }
        assertEquals("新通知", row(list, 0).text(R.id.textView_content))
    }

    /** The number fetched; a call needs CALL_PHONE (refused: toast, no call; granted: ACTION_CALL). */
    @Test
    fun customerServiceFetchesNumberAndCalls() {
        signIn()
        TestServer.answer("driver/getHelpCenter", """{"helpCener":"0571-88880000"}""")
        val activity = Robolectric.setupActivity(CustomerServiceActivity::class.java)
        taken("driver/getHelpCenter")
        waitFor { StaticData.customerServicePhone == "0571-88880000" }
        val contact = activity.findViewById<View>(R.id.linearLayout_contactCustomerService)
        val answer = { result: Int ->
            val asked = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.CALL_PHONE), asked.requestedPermissions.toList())
            if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(result))
        }
        val calls = { generateSequence { shadowOf(activity).nextStartedActivity }.filter { it.action == Intent.ACTION_CALL }.toList() }
        contact.performClick()
        answer(PackageManager.PERMISSION_DENIED)
        assertEquals("未获得拨打电话权限，请在设置中开启！", ShadowToast.getTextOfLatestToast())
        assertEquals(0, calls().size)
        clickAgain(contact)
        answer(PackageManager.PERMISSION_GRANTED)
        assertEquals("tel:0571-88880000", calls().single().dataString)
    }
}
