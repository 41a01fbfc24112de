package com.brideren.chengji

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.Vibrator
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.amap.api.maps.model.Marker
import com.brideren.chengji.activity.MainActivity
import com.brideren.chengji.activity.RefuseMissionActivity
import com.brideren.chengji.dialog.ConfirmDialog
import com.brideren.chengji.dialog.NewMissionIssuedDialog
import com.brideren.chengji.model.DriverInfo
import com.brideren.chengji.service.GTPushIntentService
import com.brideren.chengji.service.OrderTraceService
import com.igexin.sdk.GTIntentService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URLDecoder
import java.time.Duration

/** The mission's course on the main screen. */
class MissionFlowTest : AppTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var a: MainActivity
    private lateinit var controller: ActivityController<MainActivity>

    private fun open(start: String, vararg orders: String) {
        DriverInfo(app).token = "Bearer t"
        locateAt(39.9, 116.3, "北京市", "北京市海淀区")
        serveMission(start, *orders)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        a = controller.get()
        waitFor { view<View>(R.id.linearLayout_tookMissionContent).visibility == View.VISIBLE }
        // The map has loaded and located the driver, so later permission requests are the test's own.
        waitFor { text(R.id.textView_title) == "北京市" }
    }

    private fun <T : View> view(id: Int): T = a.findViewById(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun markers() = view<ViewGroup>(R.id.mapView).let { m -> (0 until m.childCount).map { m.getChildAt(it) }.filter { it.tag is Marker } }
    /** The form fields of the next request to [path], which must carry the driver's token. */
    private fun form(path: String) = TestServer.take(path)!!.also { assertEquals("Bearer t", it.getHeader("Authorization")) }
        .body.readUtf8().split("&").associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
    /** The next intent sent to OrderTraceService (the push services started by BaseActivity are skipped). */
    private fun nextService(): Intent {
        var i: Intent? = null
        waitFor { i = shadowOf(app).nextStartedService; i?.component?.className == OrderTraceService::class.java.name }
        return i!!
    }
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /** A view of order row [i]; the order list is opened first (its rows are laid out only when shown). */
    private fun <T : View> row(i: Int, id: Int): T {
        if (view<View>(R.id.linearLayout_orderList).visibility != View.VISIBLE) view<View>(R.id.linearLayout_openOrderList).performClick()
        var holder: RecyclerView.ViewHolder? = null
        waitFor { frames(); holder = view<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(i); holder != null }
        return holder!!.itemView.findViewById(id)
    }

    /** Confirms the dialog that asks [question]. */
    private fun confirm(question: String) {
        waitFor { (ShadowDialog.getLatestDialog() as? ConfirmDialog)?.isShowing == true }
        val d = ShadowDialog.getLatestDialog()
        assertEquals(question, d.findViewById<TextView>(R.id.textView_message).text.toString())
        d.findViewById<View>(R.id.textView_ok).performClick()
    }

    /** Drags the slide bar across the whole track with touch events, as the driver does. */
    private fun slide() {
        val s = view<View>(R.id.slidingUnlockView_confirm)
        waitFor { s.width > 0 }
        val w = s.width.toFloat()
        touch(s, MotionEvent.ACTION_DOWN to 5f, MotionEvent.ACTION_MOVE to w / 2, MotionEvent.ACTION_MOVE to w, MotionEvent.ACTION_UP to w)
    }

    private fun touch(s: View, vararg events: Pair<Int, Float>) {
        for ((action, x) in events) s.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, s.height / 2f, 0))
    }

    /** An {"ope":"add"} push vibrates (no ringtone exists here), fetches and offers the mission; OK shows it, refuse opens the refuse screen. */
    @Test
    fun newMissionByPush() {
        DriverInfo(app).token = "Bearer t"
        // The first lookup fails, so the screen holds no mission; its toast shows the answer has arrived.
        TestServer.answerRaw("auth/taskInf/firstList", """{"code":500,"message":"忙"}""")
        a = Robolectric.setupActivity(MainActivity::class.java)
        waitFor { ShadowToast.showedToast("忙") }
        serveMission("", order("71", 0))
        val payload = """{"ope":"add"}""".toByteArray()
        Robolectric.buildService(GTPushIntentService::class.java, Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, payload)).create().startCommand(0, 1)
        waitFor { ShadowDialog.getLatestDialog() is NewMissionIssuedDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(1500L, shadowOf(a.getSystemService(Vibrator::class.java)).milliseconds)
        assertEquals("天津", dialog.findViewById<TextView>(R.id.textView_endCity).text.toString())
        dialog.findViewById<View>(R.id.textView_ok).performClick()
        waitFor { text(R.id.textView_missionStartCity) == "北京" }
        assertEquals(View.VISIBLE, view<View>(R.id.linearLayout_tookMissionContent).visibility)

        view<View>(R.id.imageView_refresh).performClick()
        waitFor { ShadowDialog.getLatestDialog() !== dialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textView_refuse).performClick()
        val refuse = shadowOf(a).nextStartedActivity
        assertEquals(RefuseMissionActivity::class.java.name, refuse.component!!.className)
        assertEquals("7", refuse.getStringExtra("missionId"))
    }

    /** Sliding in state 1 locates, sends startTask and starts the trace service (operate 1). */
    @Test
    fun slideStartsMission() {
        open("", order("71", 0))
        assertEquals("执行任务", text(R.id.textView_executeState))
        slide()
        assertEquals(mapOf("tiId" to "7", "pos" to "116.3,39.9", "addr" to "北京市海淀区"), form("auth/taskInf/startTask"))
        val service = nextService()
        assertEquals(1, service.getIntExtra("operate", 0))
        assertEquals("7", service.getStringExtra("missionId"))
        assertTrue(TestServer.take("auth/taskInf/firstList") != null)
    }

    /** The bar stops at the track's end; after a refused start, reset puts it back and a tap does not unlock again. */
    @Test
    fun slideBarStaysOnTrackAndResets() {
        open("", order("71", 0))
        TestServer.answerRaw("auth/taskInf/startTask", """{"code":500,"message":"发车失败"}""")
        val s = view<ViewGroup>(R.id.slidingUnlockView_confirm)
        val bar = s.getChildAt(0)
        waitFor { s.width > 0 }
        touch(s, MotionEvent.ACTION_DOWN to 5f, MotionEvent.ACTION_MOVE to s.width.toFloat())
        assertEquals(s.width - bar.width, bar.left)
        touch(s, MotionEvent.ACTION_UP to s.width.toFloat())
        assertTrue(TestServer.take("auth/taskInf/startTask") != null)
        waitFor { ShadowToast.showedToast("发车失败") }
        assertEquals(0, bar.left)
        val x = bar.left + bar.width / 2f
        touch(s, MotionEvent.ACTION_DOWN to x, MotionEvent.ACTION_UP to x)
        assertNull(TestServer.take("auth/taskInf/startTask", 2000))
    }

    /** The mm:ss countdown: state 2 counts down to 5 min after the start, then offers "完成任务". */
    @Test
    fun countdownThenCompleteOffered() {
        open("", order("71", 1))
        // Back on the screen, the mission is fetched again: now started, 5 s before its 5-minute mark.
        serveMission(startIn(-295), order("71", 1))
        controller.pause().resume()
        waitFor { view<View>(R.id.relativeLayout_confirmed).visibility == View.VISIBLE }
        waitFor { text(R.id.textView_confirmedTip).matches(Regex("完成任务  00:0[1-5]")) }
        waitFor(8000) { text(R.id.textView_executeState) == "完成任务" }
        assertEquals(View.VISIBLE, view<View>(R.id.relativeLayout_confirm).visibility)

        for ((count, shown) in listOf(3725L to "02:05", 600L to "10:00", 9L to "00:09")) {
            a.onGetCount(count)
            assertEquals("完成任务  $shown", text(R.id.textView_confirmedTip))
        }
    }

    /** Sliding in state 3 sends endTask, tells the service to finish (operate 3) and resets the panel. */
    @Test
    fun slideCompletesMission() {
        open(startIn(-600), order("71", 1))
        assertEquals("完成任务", text(R.id.textView_executeState))
        assertEquals(listOf("71"), nextService().getStringArrayListExtra("orderIdList"))
        TestServer.answer("auth/taskInf/firstList", "[]")
        slide()
        assertEquals(mapOf("tiId" to "7", "pos" to "116.3,39.9", "addr" to "北京市海淀区"), form("auth/taskInf/endTask"))
        assertEquals(3, nextService().getIntExtra("operate", 0))
        waitFor { ShadowToast.getTextOfLatestToast() == "暂无任务！" }
        assertTrue(ShadowToast.showedToast("任务已完成！"))
        assertEquals(View.VISIBLE, view<View>(R.id.linearLayout_noMissionContent).visibility)
        assertEquals(0, markers().size)
        assertEquals(0, view<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    /** Get on / get off from the order row; the last drop-off completes the mission. */
    @Test
    fun passengerGetsOnAndOff() {
        open("", order("71", 0), order("72", 3))
        row<TextView>(0, R.id.textView_orderState).performClick()
        serveMission("", order("71", 1), order("72", 3))
        confirm("确定上车吗？")
        assertEquals(mapOf("tiId" to "7", "oiId" to "71", "pos" to "116.3,39.9", "addr" to "北京市海淀区"), form("auth/orderInf/upCar"))
        val on = nextService()
        assertEquals(1, on.getIntExtra("operate", 0))
        assertEquals(listOf("71"), on.getStringArrayListExtra("orderIdList"))

        waitFor { row<TextView>(0, R.id.textView_orderState).text.toString() == "确认下车" }
        nextService() // the refreshed mission hands its order on board to the service again
        TestServer.answer("auth/taskInf/firstList", "[]")
        row<TextView>(0, R.id.textView_orderState).performClick()
        confirm("确定下车吗？")
        assertEquals("71", form("auth/orderInf/downCar")["oiId"])
        val off = nextService()
        assertEquals(2, off.getIntExtra("operate", 0))
        assertEquals(listOf("71"), off.getStringArrayListExtra("orderIdList"))
        waitFor { ShadowToast.getTextOfLatestToast() == "暂无任务！" }
        assertEquals(View.VISIBLE, view<View>(R.id.linearLayout_noMissionContent).visibility)
    }

    /** Calling a passenger from the order row and the dispatcher (CALL_PHONE, refused or granted). */
    @Test
    fun callsPassengerAndDispatcher() {
        TestServer.answer("driver/getHelpCenter", """{"helpCener":"4001234567"}""")
        open("", order("71", 0))
        waitFor { text(R.id.textView_customerServicePhone).endsWith("4001234567") }
        view<View>(R.id.imageView_callDispatcher).performClick()
        val asked = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CALL_PHONE), asked.requestedPermissions.toList())
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).nextStartedActivity.action)
        assertNull(shadowOf(a).nextStartedActivity)
        assertEquals("未获得拨打电话权限，请在设置中开启！", ShadowToast.getTextOfLatestToast())

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        clickAgain(view(R.id.imageView_callDispatcher))
        val dispatcher = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, dispatcher.action)
        assertEquals("tel:4001234567", dispatcher.dataString)
        row<View>(0, R.id.imageView_call).performClick()
        var passenger: Intent? = null
        waitFor { passenger = shadowOf(a).nextStartedActivity; passenger != null }
        assertEquals(Intent.ACTION_CALL, passenger!!.action)
        assertEquals("tel:1390000071", passenger!!.dataString)
    }

    /** My location names the city, passenger points as markers, a marker tap opens the distance bar, navigation, close. */
    @Test
    fun mapLocationMarkersAndNavigation() {
        open("", order("71", 0))
        assertEquals("北京市", text(R.id.textView_title))
        view<View>(R.id.imageView_showPassengerLocation).performClick()
        val points = markers().map { (it.tag as Marker).position.let { p -> p.latitude to p.longitude } }
        assertEquals(listOf(39.9 to 116.4, 39.1 to 117.2), points)

        markers()[0].performClick()
        waitFor { text(R.id.textView_driverToPointDistance).isNotEmpty() }
        assertTrue(text(R.id.textView_driverToPointDistance).matches(Regex("距您[0-9.]+km")))
        frames()
        val bar = view<View>(R.id.linearLayout_NaviBar)
        assertTrue(bar.layoutParams.height > 0)
        view<View>(R.id.linearLayout_naviNow).performClick()
        val navi = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, navi.action)
        assertTrue(navi.dataString!!.startsWith("geo:39.9,116.4"))

        view<View>(R.id.textView_closeNaviBar).performClick()
        frames()
        assertEquals(0, bar.layoutParams.height)
        assertEquals(2, markers().size)
    }
}
