/*
 * Exercises MissionDetailActivity, which loads a mission's orders from
 * auth/orderInf/selectListTaskOrder by tiId, and PassengerDetailActivity, which loads an order's
 * passengers. Each test first serves the list answer, then opens the screen through open. Open
 * stores the token, passes the id extra and keeps the screen's RecyclerView in list. Row,
 * complained and complainFirst all read that list, so open must come first. Complaints go through
 * a ComplaintDialog to auth/orderInf/complaint, and a complained row shows "已投诉" with its button
 * disabled.
 */
package com.brideren.chengji

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brideren.chengji.activity.MissionDetailActivity
import com.brideren.chengji.activity.PassengerDetailActivity
import com.brideren.chengji.dialog.ComplaintDialog
import com.brideren.chengji.model.DriverInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A mission's orders, dialling, the passenger list, complaining about a passenger. */
class MissionDetailTest : AppTestBase() {
    private lateinit var list: RecyclerView

    /**
     * Builds one order JSON with points written "lng,lat". ciTel and content vary per row, and a
     * non-empty content marks the order as already complained.
     */
    private fun order(id: String, tel: String, content: String) = """{"oiId":"$id","ostName":"企业任务","ciSendTime":"2030-01-02 08:00:00",
        "olName":"杭州—宁波","oiStartAddress":"杭州东站","oiEndAddress":"宁波站","oiStartPoint":"120.2,30.2","oiEndPoint":"121.5,29.8",
        "ciName":"张三","ciTel":"$tel","ciNum":2,"note":"","content":"$content","ciTotalPrice":"180.00","seatInfo":"A1","ciState":0}"""

    private fun <T : Activity> open(type: Class<T>, key: String, value: String): T {
        DriverInfo(RuntimeEnvironment.getApplication()).token = "Bearer t"
        val activity = Robolectric.buildActivity(type, Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value)).setup().get()
        // Kept for the row helpers; both screens use the same recyclerView id.
        list = activity.findViewById(R.id.recyclerView)
        return activity
    }

    private fun openMission(): MissionDetailActivity {
        TestServer.answer("auth/orderInf/selectListTaskOrder", "[${order("1001", "13900000011", "")},${order("1002", "13900000021", "脏话")}]")
        return open(MissionDetailActivity::class.java, "missionId", "101")
    }

    /** Taps "投诉乘客" on the first row and returns the dialog it opens. */
    private fun complainFirst(): ComplaintDialog {
        row(list, 0).findViewById<View>(R.id.textView_complainPassenger).performClick()
        // Waiting first keeps the cast below from failing on an older or absent dialog.
        waitFor { (ShadowDialog.getLatestDialog() as? ComplaintDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as ComplaintDialog
    }

    /**
     * A row counts as complained only when it reads "已投诉" and its button is disabled.
     */
    private fun complained(position: Int) = row(list, position).findViewById<TextView>(R.id.textView_complainPassenger).let { it.text == "已投诉" && !it.isEnabled }

    @Test
    fun ordersDialPassengersAndComplaint() {
        val activity = openMission()
        val request = TestServer.take("auth/orderInf/selectListTaskOrder")!!
        assertEquals("Bearer t", request.getHeader("Authorization"))
        assertEquals("101", JSONObject(request.body.readUtf8()).getString("tiId"))
        // Only the last four digits of ciTel are shown, so 13900000011 shows as 尾号0011.
        assertEquals("联系电话：尾号0011", row(list, 0).text(R.id.textView_contactPhone))
        // Row 1 is marked at load because its content is "脏话"; row 0 has empty content.
        assertTrue(complained(1))
        assertFalse(complained(0))

        row(list, 0).findViewById<View>(R.id.textView_contactPhone).performClick()
        val dial = shadowOf(activity).nextStartedActivity
        // Tapping the phone opens the dialler with the full number rather than placing a call.
        assertEquals(listOf(Intent.ACTION_DIAL, "tel:13900000011"), listOf(dial.action, dial.dataString))
        row(list, 0).findViewById<View>(R.id.textView_passengerCount).performClick()
        val passengers = shadowOf(activity).nextStartedActivity
        assertEquals(PassengerDetailActivity::class.java.name, passengers.component!!.className)
        assertEquals("1001", passengers.getStringExtra("orderId"))

        val dialog = complainFirst()
        dialog.findViewById<EditText>(R.id.editText_complaint).setText("乘客迟到")
        // With text typed, the button reads "提交" (submit) and sends the complaint.
        dialog.findViewById<TextView>(R.id.textView_complaint).apply { assertEquals("提交", text) }.performClick()
        val body = JSONObject(TestServer.take("auth/orderInf/complaint")!!.body.readUtf8())
        // The complaint names the row's oiId, not the mission's tiId.
        assertEquals(listOf("1001", "乘客迟到"), listOf(body.getString("oiId"), body.getString("content")))
        waitFor { complained(0) }
        assertEquals("投诉成功！", ShadowToast.getTextOfLatestToast())
        // Success marks the row, shows a toast and closes the dialog.
        assertFalse(dialog.isShowing)
    }

    /** An empty complaint only closes the dialog; a refused one keeps it open and the row unmarked. */
    @Test
    fun cancelledOrRefusedComplaintLeavesRowOpen() {
        openMission()
        // Here the button reads "取消", so the tap closes the dialog without sending anything.
        complainFirst().apply { findViewById<TextView>(R.id.textView_complaint).apply { assertEquals("取消", text) }.performClick() }
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        // No complaint request may arrive within 300 ms.
        assertNull(TestServer.take("auth/orderInf/complaint", 300))
        assertFalse(complained(0))

        TestServer.answerRaw("auth/orderInf/complaint", """{"code":500,"message":"请输入投诉内容"}""")
        val dialog = complainFirst()
        // The refused answer's message is the toast awaited below; the dialog must stay open and
        // the row unmarked.
        dialog.findViewById<EditText>(R.id.editText_complaint).setText(" ")
        dialog.findViewById<View>(R.id.textView_complaint).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "请输入投诉内容" }
        assertTrue(dialog.isShowing)
        assertFalse(complained(0))
    }

    @Test
    fun passengerList() {
        // Each passenger row carries name, idcard and phone, which fill the three text views
        // checked below.
        TestServer.answer("auth/orderInf/queryOrderPassengers", """{"total":2,"rows":[{"name":"张三","idcard":"330100199001010011","phone":"13900000011"},
            {"name":"张小三","idcard":"330100201501010022","phone":"13900000012"}]}""")
        open(PassengerDetailActivity::class.java, "orderId", "1001")
        val request = TestServer.take("auth/orderInf/queryOrderPassengers")!!
        assertEquals("Bearer t", request.getHeader("Authorization"))
        // The passenger query is keyed by orderId in a JSON body, unlike the mission query, which
        // uses tiId.
        assertEquals("1001", JSONObject(request.body.readUtf8()).getString("orderId"))
        val second = row(list, 1)
        assertEquals(listOf("张小三", "330100201501010022", "13900000012"),
            listOf(R.id.textView_passengerName, R.id.textView_idCardNum, R.id.textView_phoneNum).map { second.text(it) })
    }
}
