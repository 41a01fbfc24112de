package com.brideren.chengji

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import com.brideren.chengji.activity.MissionDetailActivity
import com.brideren.chengji.activity.MyMissionActivity
import com.brideren.chengji.activity.RefuseMissionActivity
import com.brideren.chengji.fragment.MyMissionFragment
import com.brideren.chengji.model.DriverInfo
import com.brideren.chengji.utils.AppUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** My missions, a tab per line type with a paged list each. */
class MyMissionTest : AppTestBase() {
    private lateinit var activity: MyMissionActivity

    private fun mission(id: String, start: String = "", end: String = "") = """{"tiId":"$id","firstSendTime":"2030-01-02 08:00:00",
        "tiStartTime":"$start","tiEndTime":"$end","otName":"企业任务","olName":"杭州—宁波","tiCustomerCount":3,"note":""}"""

    private fun page(vararg rows: String) = """{"total":99,"rows":[${rows.joinToString(",")}]}"""

    private fun open(lineTypes: String = """[{"otCode":"1","otName":"企业任务"}]"""): RecyclerView {
        DriverInfo(RuntimeEnvironment.getApplication()).token = "Bearer t"
        TestServer.answer("auth/orderType/list", lineTypes)
        activity = Robolectric.setupActivity(MyMissionActivity::class.java)
        return list("1")
    }

    private fun list(lineTypeId: String): RecyclerView {
        waitFor { activity.supportFragmentManager.fragments.any { it.arguments?.getString("lineTypeId") == lineTypeId && it.view != null } }
        val fragment = activity.supportFragmentManager.fragments.first { it.arguments?.getString("lineTypeId") == lineTypeId }
        return (fragment as MyMissionFragment).view!!.findViewById(R.id.recyclerView)
    }

    private fun nextPageRequest() = JSONObject(TestServer.take("auth/taskInf/pageList")!!.body.readUtf8())

    private fun footer(list: RecyclerView) = row(list, list.adapter!!.itemCount - 1).text(R.id.textView_loadState)

    private fun shown(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun nextStarted(): Intent {
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun tabsListRefuseDetailAndChooseNext() {
        TestServer.answer("auth/taskInf/pageList", page(mission("101"), mission("103")))
        open("""[{"otCode":"1","otName":"企业任务"},{"otCode":"2","otName":"包车任务"}]""")
        assertEquals("Bearer t", TestServer.take("auth/orderType/list")!!.getHeader("Authorization"))
        val first = nextPageRequest()
        assertEquals(listOf("1", 1, 10), listOf(first.getString("otCode"), first.getInt("pageNumber"), first.getInt("pageSize")))
        val tabs = activity.findViewById<ViewGroup>(R.id.slidingTabLayout).getChildAt(0) as ViewGroup
        assertEquals(listOf("企业任务", "包车任务"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() })

        tabs.getChildAt(1).performClick()
        assertEquals("2", nextPageRequest().getString("otCode"))
        val list = list("2")
        waitFor { list.adapter!!.itemCount == 3 }
        assertEquals("暂无更多数据", footer(list))
        val row = row(list, 0)
        assertEquals("杭州", row.text(R.id.textView_startCity))
        row.findViewById<View>(R.id.textView_refuse).performClick()
        val refuse = nextStarted()
        assertEquals(RefuseMissionActivity::class.java.name, refuse.component!!.className)
        assertEquals("101", refuse.getStringExtra("missionId"))
        row.findViewById<View>(R.id.linearLayout_content).performClick()
        val detail = nextStarted()
        assertEquals(MissionDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("101", detail.getStringExtra("missionId"))

        row.findViewById<View>(R.id.textView_ok).performClick()
        val choose = TestServer.take("auth/taskInf/updateSelectTask")!!
        assertEquals("Bearer t", choose.getHeader("Authorization"))
        assertEquals("tiId=101", choose.body.readUtf8())
        waitFor { activity.isFinishing }
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("closeMenu", false))
    }

    /** Line types that fail to parse are reported, and no tab is made from the part read. */
    @Test
    fun malformedLineTypesMakeNoTabs() {
        DriverInfo(RuntimeEnvironment.getApplication()).token = "Bearer t"
        TestServer.answer("auth/orderType/list", """[{"otCode":"1","otName":"企业任务"},5]""")
        activity = Robolectric.setupActivity(MyMissionActivity::class.java)
        waitFor { ShadowToast.showedToast("服务器数据出错，请联系系统管理员！") }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, activity.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
    }

    /** Load more at the footer, a failed page asked again, the last page, a refresh; the state labels. */
    @Test
    fun pagingFooterStatesAndStateLabels() {
        TestServer.answer("auth/taskInf/pageList", page(*Array(10) { mission("$it") }))
        val list = open()
        nextPageRequest()
        waitFor { list.adapter!!.itemCount == 11 }
        TestServer.answerRaw("auth/taskInf/pageList", """{"code":500,"message":"服务器忙"}""")
        list.scrollToPosition(10)
        assertEquals(2, nextPageRequest().getInt("pageNumber"))
        waitFor { footer(list) == "加载失败" }
        assertEquals("服务器忙", ShadowToast.getTextOfLatestToast())

        TestServer.answer("auth/taskInf/pageList", page(mission("10"), mission("11"), mission("12")))
        row(list, 0)
        list.scrollToPosition(10)
        assertEquals(2, nextPageRequest().getInt("pageNumber"))
        waitFor { list.adapter!!.itemCount == 14 }
        waitFor { footer(list) == "暂无更多数据" }
        assertNull(TestServer.take("auth/taskInf/pageList", 300))

        val now = System.currentTimeMillis()
        TestServer.answer("auth/taskInf/pageList", page(mission("a"), mission("b", AppUtil.getTimeByMillis(now - 60000)),
            mission("c", AppUtil.getTimeByMillis(now - 600000)), mission("d", "2030-01-02 08:00:00", "2030-01-02 10:00:00"), mission("e", "未知")))
        val swipe = list.parent as SwipeRefreshLayout
        pullToRefresh(swipe)
        assertEquals(1, nextPageRequest().getInt("pageNumber"))
        waitFor { list.adapter!!.itemCount == 6 }
        val labels = (0..4).map { row(list, it).let { r -> r.text(R.id.textView_missionState) to r.findViewById<View>(R.id.linearLayout_operate).visibility } }
        assertEquals(listOf("未执行" to View.VISIBLE, "执行中" to View.GONE, "执行中" to View.GONE, "已完成" to View.GONE,
            "任务状态错误！" to View.GONE), labels)
        assertEquals("暂无更多数据", footer(list))
        assertFalse(swipe.isRefreshing)
    }

    /** Both dates reload the tab, a start after the end is refused, closing the filter clears them. */
    @Test
    fun dateRangeFilter() {
        TestServer.answer("auth/taskInf/pageList", page(mission("101")))
        open()
        nextPageRequest()
        val today = AppUtil.getCurrentTime().substringBefore(" ")
        val pick = { id: Int, earliest: Boolean ->
            activity.findViewById<View>(id).performClick()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            val wheels = shadowOf(dialog).view as ViewGroup
            if (earliest) (0..2).forEach { (wheels.getChildAt(it) as NumberPicker).apply { value = maxValue } }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        activity.findViewById<View>(R.id.imageView_selectDate).performClick()
        pick(R.id.textView_startDate, false)
        assertEquals(today, shown(R.id.textView_startDate))
        pick(R.id.textView_endDate, true)
        assertEquals("开始日期大于结束日期，请重新选择！", ShadowToast.getTextOfLatestToast())
        assertEquals("", shown(R.id.textView_endDate))
        assertNull(TestServer.take("auth/taskInf/pageList", 300))
        pick(R.id.textView_endDate, false)
        val ranged = nextPageRequest()
        assertEquals(listOf(today, today, 1), listOf(ranged.getString("startDate"), ranged.getString("endDate"), ranged.getInt("pageNumber")))

        activity.findViewById<View>(R.id.imageView_selectDate).performClick()
        val cleared = nextPageRequest()
        assertEquals(listOf("", ""), listOf(cleared.getString("startDate"), cleared.getString("endDate")))
        assertEquals("", shown(R.id.textView_startDate))
    }
}
