/*
 * Shows the driver's message list in a pull-to-refresh RecyclerView and serves as the view side of
 * MessageListContract. onCreate binds the views, builds DriverInfo and the presenter, attaches the
 * adapter to dataList and starts the first load with the driver's token. The presenter reports
 * back through onGetMessageListSuccess, onGetMessageListFailed and onRefreshFinished, and
 * onDestroy calls detachView on it.
 */
package com.brideren.chengji.activity

import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout

import com.brideren.chengji.R
import com.brideren.chengji.adapter.MessageRecyclerAdapter
import com.brideren.chengji.model.DriverInfo
import com.brideren.chengji.model.MessageData
import com.brideren.chengji.mvp.contract.MessageListContract
import com.brideren.chengji.mvp.presenter.MessageListPresenterImpl
import com.brideren.chengji.utils.AppUtil

class MessageCenterActivity : BaseActivity(), MessageListContract.MessageListView {
    private lateinit var linearLayout_back: LinearLayout
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView

    private lateinit var messageListPresenter: MessageListContract.MessageListPresenter
    private val dataList = ArrayList<MessageData>()
    private lateinit var messageRecyclerAdapter: MessageRecyclerAdapter
    private lateinit var driverInfo: DriverInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_center)
        setImmersiveStatusBar(R.id.view_statusBar, Color.parseColor("#ffffff"))
        // Must run before any view field is used below, because the lateinit views throw if read
        // before findViewById assigns them.
        initViews()
        // Built before the first request, because getMessageList reads driverInfo.token.
        driverInfo = DriverInfo(this)
        messageListPresenter = MessageListPresenterImpl(this)
        linearLayout_back.setOnClickListener {
            finish()
        }
        messageRecyclerAdapter = MessageRecyclerAdapter(this, dataList)
        recyclerView.adapter = messageRecyclerAdapter
        recyclerView.layoutManager = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light)
        // Pull-to-refresh passes false, while the first load below passes true; both use the same
        // token and presenter.
        swipeRefreshLayout.setOnRefreshListener { messageListPresenter.getMessageList(driverInfo.token, false) }
        messageListPresenter.getMessageList(driverInfo.token, true)
    }

    override fun onRefreshFinished() {
        // Clears the spinner only when it is showing, because the first load here is not started
        // by a swipe.
        if (swipeRefreshLayout.isRefreshing)
            swipeRefreshLayout.isRefreshing = false
    }

    override fun onGetMessageListSuccess(list: ArrayList<MessageData>) {
        // Refills the same list instance that was passed to the adapter in onCreate instead of
        // replacing it, then redraws. An empty result leaves the screen empty.
        this.dataList.clear()
        this.dataList.addAll(list)
        messageRecyclerAdapter.notifyDataSetChanged()
    }

    override fun onGetMessageListFailed(message: String) {
        AppUtil.showToast(this, message)
    }

    private fun initViews() {
        linearLayout_back = findViewById(R.id.linearLayout_back)
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        recyclerView = findViewById(R.id.recyclerView)
    }

    override fun onDestroy() {
        super.onDestroy()
        messageListPresenter.detachView()
    }
}
