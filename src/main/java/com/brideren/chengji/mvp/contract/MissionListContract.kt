/*
 * Contract for a paged mission list, filtered by line type and by start and end dates held as
 * Strings. All three model calls share the token, lineTypeId, startDate, endDate order and take
 * numberPerPage as the page size. Only loadMoreData also takes currentPageIndex. The view has a
 * separate success hook for each mode but one onGetDataFailed for all three.
 */
package com.brideren.chengji.mvp.contract

import com.brideren.chengji.model.MissionData
import com.brideren.chengji.mvp.model.BaseModel
import com.brideren.chengji.mvp.presenter.BasePresenter
import com.brideren.chengji.mvp.view.BaseView

import java.util.ArrayList

interface MissionListContract {

    /**
     * 任务列表 Model
     */
    interface MissionListModel : BaseModel {
        /**
         * Takes no page index, unlike loadMoreData.
         */
        fun initData(token: String, lineTypeId: String, startDate: String, endDate: String, numberPerPage: Int)

        /**
         * Same signature as initData, so the two are told apart only by which view success hook
         * answers.
         */
        fun refreshData(token: String, lineTypeId: String, startDate: String, endDate: String, numberPerPage: Int)

        /**
         * currentPageIndex comes before numberPerPage; both are Int, so swapping them still
         * compiles.
         */
        fun loadMoreData(token: String, lineTypeId: String, startDate: String, endDate: String, currentPageIndex: Int, numberPerPage: Int)
    }

    /**
     * 任务列表 View
     */
    interface MissionListView : BaseView {
        // 初始化数据成功
        fun onInitDataSuccess(list: ArrayList<MissionData>)

        // 获取数据失败
        fun onGetDataFailed(message: String)

        // 刷新数据成功
        fun onRefreshDataSuccess(list: ArrayList<MissionData>)

        // 加载更多数据成功
        fun onLoadMoreDataSuccess(list: ArrayList<MissionData>)
    }

    /**
     * 任务列表 Presenter
     */
    interface MissionListPresenter : BasePresenter {
        /**
         * Only initData takes isShowLoading; refreshData and loadMoreData do not.
         */
        fun initData(token: String, lineTypeId: String, startDate: String, endDate: String, numberPerPage: Int, isShowLoading: Boolean)

        fun refreshData(token: String, lineTypeId: String, startDate: String, endDate: String, numberPerPage: Int)

        fun loadMoreData(token: String, lineTypeId: String, startDate: String, endDate: String, currentPageIndex: Int, numberPerPage: Int)
    }
}
