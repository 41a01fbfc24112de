/*
 * Lists the orders of one mission, chosen by the missionId intent extra, and lets the driver file
 * a complaint against an order's passenger. onCreate binds the views, builds DriverInfo and the
 * presenter, and loads the list. Pull-to-refresh asks for it again, and results arrive through
 * onGetOrderListSuccess, onGetOrderListFailed and onRefreshFinished. The adapter receives the
 * handler and posts ON_COMPLAIN_PASSENGER with a MissionOrderData. The handler turns that into a
 * ComplaintDialog, and dismissing the dialog either triggers relogin or marks the order as
 * complained.
 */
package com.brideren.chengji.activity

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout

import com.brideren.chengji.R
import com.brideren.chengji.adapter.MyMissionOrderRecyclerAdapter
import com.brideren.chengji.dialog.ComplaintDialog
import com.brideren.chengji.model.DriverInfo
import com.brideren.chengji.model.MissionOrderData
import com.brideren.chengji.mvp.contract.OrderListContract
import com.brideren.chengji.mvp.presenter.OrderListPresenterImpl
import com.brideren.chengji.utils.AppUtil
import com.brideren.chengji.utils.NoDoubleClickListener

class MissionDetailActivity : BaseActivity(), OrderListContract.OrderListView {
    private lateinit var linearLayout_back: LinearLayout
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView

    private lateinit var orderListPresenter: OrderListContract.OrderListPresenter
    private val dataList = ArrayList<MissionOrderData>()
    internal lateinit var myMissionOrderRecyclerAdapter: MyMissionOrderRecyclerAdapter
    private lateinit var driverInfo: DriverInfo
    private var missionId = ""

    companion object {
        /**
         * Message code the handler acts on; messages with any other what value are ignored.
         */
        const val ON_COMPLAIN_PASSENGER = 1
    }

    // Opens the complaint dialog for the order the adapter posts with ON_COMPLAIN_PASSENGER.
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // Returns before any dialog is built when isActivityDestroyed is true, so a late
            // message shows nothing.
            if (isActivityDestroyed)
                return
            if (msg != null && msg.what == ON_COMPLAIN_PASSENGER) {
                // The safe cast with the elvis return exits silently when obj is null or is not a
                // MissionOrderData.
                val obj = (msg.obj as? MissionOrderData) ?: return
                val complaintDialog = ComplaintDialog(this@MissionDetailActivity, obj.orderId)
                complaintDialog.setOnDismissListener {
                    // needReLogin is checked first, so a dialog that reports both flags leads to
                    // relogin and leaves the row unchanged.
                    if (complaintDialog.needReLogin) {
                        relogin()
                    } else if (complaintDialog.isComplainted) {
                        // Sets the flag on the MissionOrderData carried by the message, then
                        // redraws every row without reloading.
                        obj.isComplaint = true
                        myMissionOrderRecyclerAdapter.notifyDataSetChanged()
                    }
                }
                complaintDialog.show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mission_detail)
        setImmersiveStatusBar(R.id.view_statusBar, Color.parseColor("#ffffff"))
        initViews()
        // Read once here and sent with every getOrderList call, both on the first load and on each
        // refresh.
        missionId = intent.getStringExtra("missionId")
        driverInfo = DriverInfo(this)
        orderListPresenter = OrderListPresenterImpl(this)
        linearLayout_back.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                finish()
            }
        })
        // Passing the handler is what lets rows reach the complaint flow in handleMessage.
        myMissionOrderRecyclerAdapter = MyMissionOrderRecyclerAdapter(this, dataList, handler)
        recyclerView.adapter = myMissionOrderRecyclerAdapter
        recyclerView.layoutManager = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light)
        // Refresh passes true, while the first load below passes false.
        swipeRefreshLayout.setOnRefreshListener { orderListPresenter.getOrderList(driverInfo.token, missionId, true) }
        orderListPresenter.getOrderList(driverInfo.token, missionId, false)
    }

    override fun onRefreshFinished() {
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
    }

    override fun onGetOrderListSuccess(orderList: ArrayList<MissionOrderData>) {
        // Refilled in place, because the adapter was built with this list instance.
        this.dataList.clear()
        this.dataList.addAll(orderList)
        myMissionOrderRecyclerAdapter.notifyDataSetChanged()
    }

    override fun onGetOrderListFailed(message: String) {
        AppUtil.showToast(this, message)
    }

    private fun initViews() {
        linearLayout_back = findViewById(R.id.linearLayout_back)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        recyclerView = findViewById(R.id.recyclerView)
    }

    override fun onDestroy() {
        super.onDestroy()
        orderListPresenter.detachView()
    }
}
