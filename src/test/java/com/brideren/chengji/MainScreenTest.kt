/*
 * Checks what MainActivity shows for an issued mission, and the presenter rules that turn a
 * mission's start time and its orders' ciState into states. The screen tests set a token, serve
 * answers through TestServer and wait for the views to fill, since the answers arrive
 * asynchronously. The rules test drives MissionExecutePresenterImpl on its own, through a proxy
 * view that records the found mission and its order list.
 */
package com.brideren.chengji

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.amap.api.maps.model.Marker
import com.brideren.chengji.activity.MainActivity
import com.brideren.chengji.model.DriverInfo
import com.brideren.chengji.model.MissionData
import com.brideren.chengji.model.MissionOrderData
import com.brideren.chengji.mvp.contract.MissionExecuteContract
import com.brideren.chengji.mvp.presenter.MissionExecutePresenterImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

/** On resume the main screen fetches the issued mission and its orders. */
class MainScreenTest : AppTestBase() {
    @Test
    fun showsIssuedMissionWithOrders() {
        DriverInfo(RuntimeEnvironment.getApplication()).token = "Bearer t"
        serveMission("", order("71", 0))
        TestServer.answer("driver/getHelpCenter", """{"helpCener":"4001234567"}""")
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        // The stored token goes into the Authorization header unchanged.
        assertEquals("Bearer t", TestServer.take("auth/taskInf/firstList")!!.getHeader("Authorization"))
        waitFor { activity.findViewById<TextView>(R.id.textView_missionEndCity).text.toString() == "天津" }
        assertEquals("北京", activity.findViewById<TextView>(R.id.textView_missionStartCity).text.toString())
        assertEquals("包车任务", activity.findViewById<TextView>(R.id.textView_missionTypeName).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.linearLayout_tookMissionContent).visibility)
        val map = activity.findViewById<ViewGroup>(R.id.mapView)
        // One order gives two map children tagged with a Marker.
        assertEquals(2, (0 until map.childCount).count { map.getChildAt(it).tag is Marker })
        waitFor { activity.findViewById<TextView>(R.id.textView_customerServicePhone).text.toString() == "联系电话：4001234567" }
    }

    /** No mission shows the no-mission panel; the refresh button says "暂无任务！". */
    @Test
    fun noMissionPanelAndRefreshToast() {
        DriverInfo(RuntimeEnvironment.getApplication()).token = "Bearer t"
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        // Drains the request made on opening the screen, so the next take returns the refresh's
        // own request.
        TestServer.take("auth/taskInf/firstList")
        activity.findViewById<View>(R.id.imageView_refresh).performClick()
        TestServer.take("auth/taskInf/firstList")
        waitFor { ShadowToast.getTextOfLatestToast() == "暂无任务！" }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.linearLayout_noMissionContent).visibility)
    }

    /**
     * Rules of MissionExecuteModelImpl: mission state from tiStartTime (empty 1, unparsable 5, before
     * start + 5 min 2, after 3), ciState to order state (0 1, 1 2, 3 3, else 4), points read "lng,lat".
     */
    @Test
    fun missionAndOrderStateRules() {
        var found: Array<Any?>? = null
        // The proxy returns null for every call and keeps only the arguments of
        // onFindIssuedMissionSuccess, which are the mission and its order list.
        val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MissionExecuteContract.MissionExecuteView::class.java)) { _, m, args ->
            if (m.name == "onFindIssuedMissionSuccess") found = args
            null
        } as MissionExecuteContract.MissionExecuteView
        val presenter = MissionExecutePresenterImpl(view)
        val orders = arrayOf(order("1", 0), order("2", 1), order("3", 2), order("4", 3), order("5", 9))
        // Worked cases: an empty time gives 1; the slash-dated text gives 5; a start an hour ahead
        // gives 2; a start 4 min ago is still inside its 5 min window and gives 2; a start 6 min
        // ago gives 3.
        val states = listOf("", "2030/01/02 08:00", startIn(3600), startIn(-240), startIn(-360)).map {
            serveMission(it, *orders)
            // Cleared before each lookup so that the wait below sees this lookup's answer, not the
            // previous one.
            found = null
            presenter.findIssuedMission("Bearer t", false)
            waitFor { found != null }
            (found!![0] as MissionData).missionState
        }
        assertEquals(listOf(1, 5, 2, 2, 3), states)
        @Suppress("UNCHECKED_CAST")
        val list = found!![1] as ArrayList<MissionOrderData>
        // ciState values 0, 1, 2, 3 and 9 map to 1, 2, 4, 3 and 4, because 2 and 9 fall to the
        // else case.
        assertEquals(listOf(1, 2, 4, 3, 4), list.map { it.orderState })
        assertEquals(39.9 to 116.4, list[0].startPoint.let { it.latitude to it.longitude })
    }
}
