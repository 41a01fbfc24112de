/*
 * Contract for the message list. The presenter's fetch adds a loading flag to the model's
 * token-only fetch, and the view gets the list, a failure message or onRefreshFinished.
 */
package com.brideren.chengji.mvp.contract

import com.brideren.chengji.model.MessageData
import com.brideren.chengji.mvp.model.BaseModel
import com.brideren.chengji.mvp.presenter.BasePresenter
import com.brideren.chengji.mvp.view.BaseView

import java.util.ArrayList

interface MessageListContract {

    /**
     * 消息列表 Model
     */
    interface MessageListModel : BaseModel {
        /**
         * Returns Unit, so the message list must come back through a separate call such as
         * onGetMessageListSuccess.
         */
        fun getMessageList(token: String)
    }

    /**
     * 消息列表 View
     */
    interface MessageListView : BaseView {
        // 获取消息列表成功
        fun onGetMessageListSuccess(list: ArrayList<MessageData>)

        // 获取消息列表失败
        fun onGetMessageListFailed(message: String)

        // 刷新完毕
        fun onRefreshFinished()
    }

    /**
     * 消息列表 Presenter
     */
    interface MessageListPresenter : BasePresenter {
        /**
         * The view's onRefreshFinished is a hook separate from success and failure, so ending a
         * refresh is not tied to either outcome.
         */
        fun getMessageList(token: String, isShowLoading: Boolean)
    }
}
