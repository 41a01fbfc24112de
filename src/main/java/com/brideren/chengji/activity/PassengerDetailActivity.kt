/*
 * Shows the passengers of one order in a pull-to-refresh list, filled through a presenter that
 * calls back into this activity. onCreate binds the views, reads the order id from the launching
 * intent, attaches the adapter to the shared dataList and then asks for the first load.
 * Pull-to-refresh asks again with the flag true instead of false. A successful load replaces the
 * list contents and redraws it, a failure shows the message as a toast, and onRefreshFinished
 * stops the spinner.
 */
package com.brideren.chengji.activity

import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import com.brideren.chengji.R
import com.brideren.chengji.adapter.PassengerDetailAdapter
import com.brideren.chengji.model.DriverInfo
import com.brideren.chengji.model.PassengerData
import com.brideren.chengji.mvp.contract.PassengerListContract
import com.brideren.chengji.mvp.presenter.PassengerListPresenterImpl
import com.brideren.chengji.utils.AppUtil
import com.brideren.chengji.utils.NoDoubleClickListener

/**
 * desc: 乘客详细信息页面
 */
class PassengerDetailActivity : BaseActivity(), PassengerListContract.PassengerListView {
    private var orderId = ""
    private lateinit var driverInfo: DriverInfo
    /**
     * This is the same list object handed to the adapter, so it is only cleared and refilled,
     * never reassigned; a new list here would leave the adapter drawing the old one.
     */
    private val dataList: ArrayList<PassengerData> = ArrayList()
    private lateinit var passengerListPresenter: PassengerListContract.PassengerListPresenter


    private lateinit var linearLayout_back: LinearLayout
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var passengerDetailAdapter: PassengerDetailAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_passenger_detail)
        setImmersiveStatusBar(R.id.view_statusBar, Color.parseColor("#ffffff"))
        // Must run before the listeners and adapter below are set up, since those lateinit views
        // are read there.
        initViews()
        driverInfo = DriverInfo(this)
        // The !! throws if the activity was started without an "orderId" extra.
        orderId = intent.getStringExtra("orderId")!!
        passengerListPresenter = PassengerListPresenterImpl(this)
        linearLayout_back.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                finish()
            }
        })
        passengerDetailAdapter = PassengerDetailAdapter(this, dataList)
        recyclerView.adapter = passengerDetailAdapter
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayout.VERTICAL, false)
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light)
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A pull passes true and the first load passes false; what the flag changes is up
                // to the presenter.
                passengerListPresenter.getPassengerList(driverInfo.token, orderId, true)
            }

        })
        // The first load is requested last, after the adapter and listeners are in place, so even
        // an early callback finds them ready.
        passengerListPresenter.getPassengerList(driverInfo.token, orderId, false)
    }

    override fun onRefreshFinished() {
        // The check leaves the spinner alone when the call follows the first load rather than a
        // pull.
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
    }

    override fun onGetPassengerListSuccess(passengerList: ArrayList<PassengerData>) {
        dataList.clear()
        dataList.addAll(passengerList)
        // A full redraw, because the whole list was replaced rather than single items changed.
        passengerDetailAdapter.notifyDataSetChanged()
    }

    override fun onGetPassengerListFailed(message: String) {
        AppUtil.showToast(this, message)
    }

    private fun initViews() {
        linearLayout_back = findViewById(R.id.linearLayout_back)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        recyclerView = findViewById(R.id.recyclerView)
    }

    override fun onDestroy() {
        super.onDestroy()
        passengerListPresenter.detachView()//必须将View剥离,否则在View销毁后操作view会导致异常
    }
}
