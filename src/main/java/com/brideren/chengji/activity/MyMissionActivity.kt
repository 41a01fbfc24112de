/*
 * Shows the driver's missions in one tab per line type, which is fetched through the presenter.
 * onCreate binds the views, creates the presenter and wires the back button, the pager and the
 * date filter, then requests the line types with the driver token. The success callback builds one
 * MyMissionFragment per type, passing its lineTypeId as an argument, and refreshes the adapter and
 * the tab strip. startDate, endDate and currentPageIndex are shared by the listeners, and
 * loadFragmentData pushes the chosen range into the visible fragment and reloads it.
 */
package com.brideren.chengji.activity

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.brideren.chengji.R
import com.brideren.chengji.adapter.SlidingTabTitlePagerAdapter
import com.brideren.chengji.fragment.BaseFragment
import com.brideren.chengji.fragment.MyMissionFragment
import com.brideren.chengji.model.DriverInfo
import com.brideren.chengji.model.LineTypeData
import com.brideren.chengji.mvp.contract.LineInfoContract
import com.brideren.chengji.mvp.presenter.LineInfoPresenterImpl
import com.brideren.chengji.utils.AnimUtil
import com.brideren.chengji.utils.AppUtil
import com.brideren.chengji.utils.DataUtil
import com.brideren.chengji.utils.NoDoubleClickListener
import com.brideren.chengji.view.datetimeselector.DateTimeSelector
import com.brideren.chengji.view.slidingtab.SlidingTabLayout


class MyMissionActivity : BaseActivity(), LineInfoContract.LineTypeView {

    private lateinit var linearLayout_back: LinearLayout      // 返回
    private lateinit var imageView_selectDate: ImageView      // 日期选择
    private lateinit var linearLayout_dateFilter: LinearLayout// 日期选择区块
    private lateinit var textView_startDate: TextView         // 开始日期
    private lateinit var textView_endDate: TextView           // 结束日期
    private lateinit var slidingTabLayout: SlidingTabLayout   // TAB
    private lateinit var viewPager: ViewPager                 // 主界面
    /**
     * Flipped on every tap of the date icon; tapping while it is true collapses the block and
     * clears both dates.
     */
    private var isDateFilterOpen = false                      // 日期选择是否展开

    // 数据适配器
    private lateinit var slidingTabTitlePagerAdapter: SlidingTabTitlePagerAdapter
    /**
     * titleList and fragmentList are handed to the adapter and filled later, in the success
     * callback; the same index in both belongs to the same tab.
     */
    private val titleList: ArrayList<String> = ArrayList() // TAB标题
    private val fragmentList: ArrayList<BaseFragment> = ArrayList() // 主页面列表
    /**
     * Starts at 0 and changes only in onPageSelected, so loadFragmentData always targets the page
     * the user last selected.
     */
    private var currentPageIndex = 0 // 当前页面下标
    /**
     * An empty string means no bound; the dates are compared with > as strings, so they are
     * ordered character by character.
     */
    private var startDate: String = "" // 开始时间
    private var endDate: String = "" // 结束时间

    // 数据解析器
    private lateinit var lineInfoPresenter: LineInfoContract.LineInfoPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_mission)
        setImmersiveStatusBar(R.id.view_statusBar, Color.parseColor("#ffffff"))

        // Must run before any listener is attached, because the lateinit view fields throw if they
        // are read before assignment.
        initViews()
        lineInfoPresenter = LineInfoPresenterImpl(this)

        // 返回按钮
        linearLayout_back.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                finish()
            }
        })

        // 加载数据
        slidingTabTitlePagerAdapter = SlidingTabTitlePagerAdapter(supportFragmentManager, titleList, fragmentList)
        viewPager.adapter = slidingTabTitlePagerAdapter
        // titleList is still empty here, so the limit is set again once the tabs arrive.
        viewPager.offscreenPageLimit = titleList.size
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                currentPageIndex = position
                // Only a fragment that reports isCreated is told to load, which avoids calling
                // initData on one that is not ready.
                if (fragmentList[currentPageIndex].isCreated) {
                    (fragmentList[currentPageIndex] as MyMissionFragment).initData()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // 日期选择
        imageView_selectDate.setOnClickListener {
            // Before the tabs have loaded there is no fragment to filter, so the tap is ignored.
            if (fragmentList.isEmpty()) {
                return@setOnClickListener
            }

            if (!isDateFilterOpen) {
                imageView_selectDate.setImageResource(R.mipmap.icon_select_date_blue)
                // Opening expands the filter block from 0 to 45dp and turns the icon blue; closing
                // reverses both.
                AnimUtil.changeHeight(linearLayout_dateFilter, 0, AppUtil.dip2px(this, 45f), 200)
            } else {
                imageView_selectDate.setImageResource(R.mipmap.icon_select_date_gray)
                AnimUtil.changeHeight(linearLayout_dateFilter, AppUtil.dip2px(this, 45f), 0, 200)

                // 收起则更新数据
                startDate = ""
                endDate = ""
                textView_startDate.text = ""
                textView_endDate.text = ""
                loadFragmentData()
            }
            // Toggled after the branch so that the branch acts on the state from before the tap.
            isDateFilterOpen = !isDateFilterOpen
        }

        // 开始日期
        textView_startDate.setOnClickListener {
            val selector = DateTimeSelector(this, DateTimeSelector.ResultHandler { time ->
                val date = DataUtil.cutString(time, " ", 0)
                if (date.isEmpty()) {
                    return@ResultHandler
                }
                // Rejects a start later than an end that is already set, leaving the previous
                // start in place.
                if (endDate.isNotEmpty() && date > endDate) {
                    AppUtil.showToast(this@MyMissionActivity, "开始日期大于结束日期，请重新选择！")
                    return@ResultHandler
                }
                startDate = date
                textView_startDate.text = startDate

                // Reloads only when both bounds are set, so picking just one date changes the
                // label but not the list.
                if (startDate.isNotEmpty() && endDate.isNotEmpty()) {
                    loadFragmentData()
                }
            }, AppUtil.getTimeByMillis(System.currentTimeMillis() - 365L * 24 * 60 * 60 * 1000), AppUtil.getCurrentTime())
            selector.setIsLoop(false)
            selector.setMode(DateTimeSelector.MODE.YMD)
            selector.setReverseDate(true)
            selector.show()
        }

        // 结束日期
        textView_endDate.setOnClickListener {
            val selector = DateTimeSelector(this, DateTimeSelector.ResultHandler { time ->
                val date = DataUtil.cutString(time, " ", 0)
                if (date.isEmpty()) {
                    return@ResultHandler
                }
                // Mirror of the start check: the new end may not come before an existing start.
                if (startDate.isNotEmpty() && startDate > date) {
                    AppUtil.showToast(this@MyMissionActivity, "开始日期大于结束日期，请重新选择！")
                    return@ResultHandler
                }
                endDate = date
                textView_endDate.text = endDate

                if (startDate.isNotEmpty() && endDate.isNotEmpty()) {
                    loadFragmentData()
                }

            }, AppUtil.getTimeByMillis(System.currentTimeMillis() - 365L * 24 * 60 * 60 * 1000), AppUtil.getCurrentTime())
            selector.setIsLoop(false)
            selector.setMode(DateTimeSelector.MODE.YMD)
            selector.setReverseDate(true)
            selector.show()
        }

        // 加载TAB数据
        lineInfoPresenter.getLineTypeList(DriverInfo(this@MyMissionActivity).token)
    }

    /**
     * 加载线路列表数据成功
     */
    override fun onGetLineTypeListSuccess(list: ArrayList<LineTypeData>) {
        titleList.clear()

        // Each line type adds its title and a fresh fragment whose arguments carry its id under
        // "lineTypeId".
        list.forEach { lineTypeData ->
            titleList.add(lineTypeData.lineTypeName)

            val fragment = MyMissionFragment()
            val bundle = Bundle()
            bundle.putSerializable("lineTypeId", lineTypeData.lineTypeId)
            fragment.arguments = bundle
            fragmentList.add(fragment)
        }

        // The lists were changed in place, so the adapter has to be told before the pager reads
        // them again.
        slidingTabTitlePagerAdapter.notifyDataSetChanged()
        // Keeps every tab page alive, so switching tabs does not destroy the pages.
        viewPager.offscreenPageLimit = titleList.size
        slidingTabLayout.setCustomTabView(R.layout.sliding_tab_indicator, android.R.id.text1) // layout文件中的单个标签控件id
        slidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(this, R.color.blue))
        slidingTabLayout.setDistributeEvenly(true)
        // Called last, after the tab layout, indicator colour and even spacing have been set.
        slidingTabLayout.setViewPager(viewPager) // 这里的viewPager和上面的viewPager要一致
    }

    /**
     * 加载线路列表数据失败
     */
    override fun onGetLineTypeListFailed(message: String) {
        AppUtil.showToast(this, message)
    }

    /**
     * 更新当前Fragment数据
     */
    fun loadFragmentData() {
        // Does nothing if the current page is not created yet; in that case the range is only
        // stored in the fields.
        if (fragmentList[currentPageIndex].isCreated) {
            val fragment = fragmentList[currentPageIndex] as MyMissionFragment
            // Both dates are empty only after the filter has been collapsed, so clearDate runs
            // then and updateDate runs otherwise.
            if (startDate.isEmpty() && endDate.isEmpty()) {
                fragment.clearDate()
            } else {
                fragment.updateDate(startDate, endDate)
            }
            // isInitLoaded is reset before initData each time the range changes.
            fragment.isInitLoaded = false
            fragment.initData()
        }
    }

    private fun initViews() {
        linearLayout_back = findViewById(R.id.linearLayout_back)
        imageView_selectDate = findViewById(R.id.imageView_selectDate)
        linearLayout_dateFilter = findViewById(R.id.linearLayout_dateFilter)
        textView_startDate = findViewById(R.id.textView_startDate)
        textView_endDate = findViewById(R.id.textView_endDate)
        slidingTabLayout = findViewById(R.id.slidingTabLayout)
        viewPager = findViewById(R.id.viewPager)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the presenter's link to this view, which was opened in onCreate.
        lineInfoPresenter.detachView()
    }
}
