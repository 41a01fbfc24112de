/*
 * Lets the driver pick one refusal reason for a mission and send it, through a presenter that both
 * loads the reasons and submits the refusal. onCreate binds the views, reads the mission id,
 * attaches the adapter to the shared reason list and requests the first load with the flag true;
 * pull-to-refresh reloads with false. Submit scans the list for a selected item and sends its
 * reasonId with the token and mission id. On success the page toasts and closes, while any failure
 * only shows the message and keeps the page open.
 */
package com.brideren.chengji.activity

import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.brideren.chengji.R
import com.brideren.chengji.adapter.RefuseMissionRecyclerAdapter
import com.brideren.chengji.model.DriverInfo
import com.brideren.chengji.model.RefuseReasonData
import com.brideren.chengji.mvp.contract.MissionOperateContract
import com.brideren.chengji.mvp.presenter.MissionOperatePresenterImpl
import com.brideren.chengji.utils.AppUtil
import com.brideren.chengji.utils.NoDoubleClickListener

/**
 * desc: 拒绝接单页面
 */
class RefuseMissionActivity : BaseActivity(), MissionOperateContract.MissionOperateView {
    private var missionId = ""
    private lateinit var driverInfo: DriverInfo
    /**
     * Shared with the adapter; the submit handler reads each item's isSelected from this list, so
     * the chosen reason is taken from these items, not from the row views.
     */
    private val dataList: ArrayList<RefuseReasonData> = ArrayList()
    private lateinit var missionOperatePresenter: MissionOperateContract.MissionOperatePresenter

    private lateinit var linearLayout_back: LinearLayout
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var refuseMissionRecyclerAdapter: RefuseMissionRecyclerAdapter
    private lateinit var textView_submit: TextView
    private lateinit var textView_cancel: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refuse_mission)
        setImmersiveStatusBar(R.id.view_statusBar, Color.parseColor("#ffffff"))
        initViews()
        // The !! throws if the activity was started without a "missionId" extra.
        missionId = intent.getStringExtra("missionId")!!

        driverInfo = DriverInfo(this)
        missionOperatePresenter = MissionOperatePresenterImpl(this)
        linearLayout_back.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                finish()
            }
        })
        refuseMissionRecyclerAdapter = RefuseMissionRecyclerAdapter(this, dataList)
        recyclerView.adapter = refuseMissionRecyclerAdapter
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayout.VERTICAL, false)
        // Letting the animator reuse the holder means a change notification rebinds the existing
        // row in place instead of animating between an old and a new holder.
        recyclerView.itemAnimator = object : DefaultItemAnimator() {
            override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean {
                return true//更新时复用同一个ViewHolder
            }
        }
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light)
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Here a pull passes false and the first load passes true, the opposite of the
                // passenger list page.
                missionOperatePresenter.getRefuseReasonList(driverInfo.token, false)
            }

        })
        textView_submit.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                var selectedReason: RefuseReasonData? = null
                // The loop does not stop at the first match, so if several items are selected the
                // last one in list order wins; with items 1 and 3 selected, item 3's reasonId is
                // sent.
                for (i in 0 until dataList.size) {
                    if (dataList[i].isSelected) {
                        selectedReason = dataList[i]
                    }
                }
                // Also reached when the list is empty, for example before the reasons have loaded.
                if (selectedReason == null) {
                    AppUtil.showToast(this@RefuseMissionActivity, "请选择拒绝原因！")
                    return
                }
                // The null check above smart-casts selectedReason, so reasonId is read without a
                // null guard.
                missionOperatePresenter.refuseMission(driverInfo.token, missionId, selectedReason.reasonId)
            }
        })
        textView_cancel.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                finish()
            }
        })
        // Requested last, once the adapter and listeners are ready for the callbacks.
        missionOperatePresenter.getRefuseReasonList(driverInfo.token, true)
    }

    override fun onRefreshFinished() {
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
    }

    override fun onGetRefuseReasonListSuccess(list: ArrayList<RefuseReasonData>) {
        // Contents are replaced in place to keep the adapter's reference valid; any selection now
        // comes only from the new items.
        dataList.clear()
        dataList.addAll(list)
        refuseMissionRecyclerAdapter.notifyDataSetChanged()
    }

    override fun onRefuseMissionSuccess() {
        AppUtil.showToast(this, "拒绝成功！")
        // The page closes only on success; after a failure it stays open so the driver can choose
        // again and resubmit.
        finish()
    }

    override fun onOperateFailed(message: String) {
        AppUtil.showToast(this, message)
    }

    private fun initViews() {
        linearLayout_back = findViewById(R.id.linearLayout_back)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        recyclerView = findViewById(R.id.recyclerView)
        textView_submit = findViewById(R.id.textView_submit)
        textView_cancel = findViewById(R.id.textView_cancel)
    }

    override fun onDestroy() {
        super.onDestroy()
        missionOperatePresenter.detachView()//必须将View剥离,否则在View销毁后操作view会导致异常
    }
}
