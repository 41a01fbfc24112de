/*
 * Loads a paged list of missions, filtered by line type and a start and end date. Each request
 * goes to a MissionListModelImpl that reports back through the PageDataCallBack overrides here.
 * The initial load, refresh and load-more each have their own success path to the view, while
 * failure, re-login and completion are shared by all three.
 */
package com.brideren.chengji.mvp.presenter

import com.brideren.chengji.model.MissionData
import com.brideren.chengji.mvp.callback.PageDataCallBack
import com.brideren.chengji.mvp.contract.MissionListContract
import com.brideren.chengji.mvp.model.MissionListModelImpl

import java.util.ArrayList

class MissionListPresenterImpl(private var missionListView: MissionListContract.MissionListView?) : MissionListContract.MissionListPresenter, PageDataCallBack<ArrayList<MissionData>> {

    private val missionListModel: MissionListModelImpl = MissionListModelImpl(this)

    /**
     * Only the first load may show a dialog; refreshData and loadMoreData open none from here.
     */
    override fun initData(token: String, lineTypeId: String, startDate: String, endDate: String, numberPerPage: Int, isShowLoading: Boolean) {
        if (isShowLoading)
            missionListView?.showLoading("加载中...")
        missionListModel.initData(token, lineTypeId, startDate, endDate, numberPerPage)
    }

    override fun refreshData(token: String, lineTypeId: String, startDate: String, endDate: String, numberPerPage: Int) {
        missionListModel.refreshData(token, lineTypeId, startDate, endDate, numberPerPage)
    }

    override fun loadMoreData(token: String, lineTypeId: String, startDate: String, endDate: String, currentPageIndex: Int, numberPerPage: Int) {
        missionListModel.loadMoreData(token, lineTypeId, startDate, endDate, currentPageIndex, numberPerPage)
    }

    override fun detachView() {
        missionListView = null
        missionListModel.detachLink()
    }

    override fun onInitDataSuccess(list: ArrayList<MissionData>) {
        missionListView?.onInitDataSuccess(list)
    }

    override fun onRefreshDataSuccess(list: ArrayList<MissionData>) {
        missionListView?.onRefreshDataSuccess(list)
    }

    /**
     * The model's generic onLoadDataSuccess is mapped to the view's onLoadMoreDataSuccess, so the
     * page fetched by loadMoreData arrives there.
     */
    override fun onLoadDataSuccess(list: ArrayList<MissionData>) {
        missionListView?.onLoadMoreDataSuccess(list)
    }

    override fun onReLogin() {
        missionListView?.relogin()
    }

    override fun onFailed(message: String) {
        missionListView?.onGetDataFailed(message)
    }

    /**
     * hideLoading runs after every kind of request, including refreshes that never showed a
     * dialog.
     */
    override fun onComplete() {
        missionListView?.hideLoading()
    }
}
