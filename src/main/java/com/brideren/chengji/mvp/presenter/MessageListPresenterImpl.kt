/*
 * Fetches the message list for a token, and showing the loading indicator is optional per call.
 * Model results, failures and re-login requests go to the view. Completion both ends the view's
 * refresh state and hides loading.
 */
package com.brideren.chengji.mvp.presenter

import com.brideren.chengji.model.MessageData
import com.brideren.chengji.mvp.callback.DataCallBack
import com.brideren.chengji.mvp.contract.MessageListContract
import com.brideren.chengji.mvp.model.MessageListModelImpl

class MessageListPresenterImpl(messageListView: MessageListContract.MessageListView?) : MessageListContract.MessageListPresenter, DataCallBack<ArrayList<MessageData>> {

    private var messageListView: MessageListContract.MessageListView? = messageListView

    private val messageListModel = MessageListModelImpl(this)

    override fun getMessageList(token: String, isShowLoading: Boolean) {
        if (isShowLoading) {
            messageListView?.showLoading("加载中...")
        }
        messageListModel.getMessageList(token)
    }

    override fun detachView() {
        messageListView = null
        messageListModel.detachLink()
    }

    override fun onSuccess(data: ArrayList<MessageData>) {
        messageListView?.onGetMessageListSuccess(data)
    }

    override fun onReLogin() {
        messageListView?.relogin()
    }

    override fun onFailed(message: String) {
        messageListView?.onGetMessageListFailed(message)
    }

    /**
     * Both view calls run regardless of isShowLoading. So hideLoading is called even when
     * showLoading was skipped, and onRefreshFinished is called even for a load that showed the
     * indicator.
     */
    override fun onComplete() {
        messageListView?.onRefreshFinished()
        messageListView?.hideLoading()
    }

}
