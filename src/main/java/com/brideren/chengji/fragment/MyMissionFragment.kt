package com.brideren.chengji.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brideren.chengji.R
import com.brideren.chengji.activity.MissionDetailActivity
import com.brideren.chengji.activity.RefuseMissionActivity
import com.brideren.chengji.adapter.MyMissionRecyclerAdapter
import com.brideren.chengji.model.DriverInfo
import com.brideren.chengji.model.MissionData
import com.brideren.chengji.mvp.contract.MissionListContract
import com.brideren.chengji.mvp.contract.MissionPreExecuteContract
import com.brideren.chengji.mvp.presenter.MissionListPresenterImpl
import com.brideren.chengji.mvp.presenter.MissionPreExecutePresenterImpl
import com.brideren.chengji.utils.AppUtil

/**
 * One line type's missions, page by page. The list is loaded the first time its tab is shown, or
 * again after MyMissionActivity resets isInitLoaded with a new date range.
 */
class MyMissionFragment : BaseFragment(), MissionListContract.MissionListView, MissionPreExecuteContract.MissionPreExecuteView {
    private lateinit var rootView: View
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView

    private lateinit var missionListPresenter: MissionListContract.MissionListPresenter
    private lateinit var missionPreExecutePresenter: MissionPreExecuteContract.MissionPreExecutePresenter
    private lateinit var myMissionRecyclerAdapter: MyMissionRecyclerAdapter
    private lateinit var driverInfo: DriverInfo
    private val dataList = ArrayList<MissionData>()

    var isInitLoaded = false          // 是否已加载过首页
    private var lineTypeId = ""       // 线路种类id
    private var startDate = ""        // 开始日期，空为不限
    private var endDate = ""          // 结束日期，空为不限
    private var currentPageIndex = 1  // 已加载到的页码
    private var isLoading = false     // 正在加载，此时不再加载更多
    private var isNoMoreData = false  // 已无更多数据

    // 列表项消息：1 拒绝，2 选为下一个执行的任务，3 查看详情
    private val handler = Handler(Looper.getMainLooper()) { msg ->
        val data = msg.obj as MissionData
        when (msg.what) {
            1 -> startActivity(Intent(activity!!, RefuseMissionActivity::class.java).putExtra("missionId", data.missionId))
            2 -> missionPreExecutePresenter.choosePreExecuteMission(driverInfo.token, data.missionId)
            3 -> startActivity(Intent(activity!!, MissionDetailActivity::class.java).putExtra("missionId", data.missionId))
        }
        true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_my_mission, container, false)
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout)
        recyclerView = rootView.findViewById(R.id.recyclerView)
        lineTypeId = arguments?.getSerializable("lineTypeId") as String
        driverInfo = DriverInfo(activity!!)
        missionListPresenter = MissionListPresenterImpl(this)
        missionPreExecutePresenter = MissionPreExecutePresenterImpl(this)

        myMissionRecyclerAdapter = MyMissionRecyclerAdapter(activity!!, dataList, handler)
        recyclerView.adapter = myMissionRecyclerAdapter
        val layoutManager = LinearLayoutManager(activity, OrientationHelper.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        // The footer coming into view asks for the next page.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!isLoading && !isNoMoreData && dataList.isNotEmpty()
                        && layoutManager.findLastVisibleItemPosition() == myMissionRecyclerAdapter.itemCount - 1) {
                    isLoading = true
                    myMissionRecyclerAdapter.loadReset()
                    missionListPresenter.loadMoreData(driverInfo.token, lineTypeId, startDate, endDate, currentPageIndex + 1, NUMBER_PER_PAGE)
                }
            }
        })
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light)
        swipeRefreshLayout.setOnRefreshListener {
            isLoading = true
            missionListPresenter.refreshData(driverInfo.token, lineTypeId, startDate, endDate, NUMBER_PER_PAGE)
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // The pager marks only the shown tab visible, so tabs kept alive beside it wait until selected.
        if (userVisibleHint) {
            initData()
        }
    }

    /**
     * 加载首页，已加载过则不再加载
     */
    fun initData() {
        if (isInitLoaded) {
            return
        }
        isInitLoaded = true
        isLoading = true
        missionListPresenter.initData(driverInfo.token, lineTypeId, startDate, endDate, NUMBER_PER_PAGE, true)
    }

    fun updateDate(startDate: String, endDate: String) {
        this.startDate = startDate
        this.endDate = endDate
    }

    fun clearDate() {
        updateDate("", "")
    }

    override fun onInitDataSuccess(list: ArrayList<MissionData>) {
        showFirstPage(list)
    }

    override fun onRefreshDataSuccess(list: ArrayList<MissionData>) {
        showFirstPage(list)
    }

    override fun onLoadMoreDataSuccess(list: ArrayList<MissionData>) {
        currentPageIndex++
        dataList.addAll(list)
        myMissionRecyclerAdapter.notifyDataSetChanged()
        showFooterState(list)
    }

    override fun onGetDataFailed(message: String) {
        isLoading = false
        swipeRefreshLayout.isRefreshing = false
        myMissionRecyclerAdapter.loadFailed()
        AppUtil.showToast(activity!!, message)
    }

    private fun showFirstPage(list: ArrayList<MissionData>) {
        swipeRefreshLayout.isRefreshing = false
        currentPageIndex = 1
        dataList.clear()
        dataList.addAll(list)
        myMissionRecyclerAdapter.notifyDataSetChanged()
        showFooterState(list)
    }

    /**
     * A page shorter than NUMBER_PER_PAGE is the last one.
     */
    private fun showFooterState(list: ArrayList<MissionData>) {
        isLoading = false
        isNoMoreData = list.size < NUMBER_PER_PAGE
        if (isNoMoreData) myMissionRecyclerAdapter.loadNoMoreData() else myMissionRecyclerAdapter.loadReset()
    }

    /**
     * MainActivity closes its drawer on closeMenu and shows the chosen mission when it resumes.
     */
    override fun onChoosePreExecuteMissionSuccess() {
        activity?.setResult(Activity.RESULT_OK, Intent().putExtra("closeMenu", true))
        activity?.finish()
    }

    override fun onChoosePreExecuteMissionFailed(message: String) {
        AppUtil.showToast(activity!!, message)
    }

    override fun onDestroy() {
        super.onDestroy()
        missionListPresenter.detachView()
        missionPreExecutePresenter.detachView()
    }

    companion object {
        private const val NUMBER_PER_PAGE = 10
    }
}
