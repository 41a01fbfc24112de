/*
 * Loads the list of line types for a token. It always shows a loading indicator first and hides it
 * when the model reports completion. Results, failures and re-login requests from
 * LineInfoModelImpl go straight to the view.
 */
package com.brideren.chengji.mvp.presenter

import com.brideren.chengji.model.LineTypeData
import com.brideren.chengji.mvp.callback.DataCallBack
import com.brideren.chengji.mvp.contract.LineInfoContract
import com.brideren.chengji.mvp.model.LineInfoModelImpl

class LineInfoPresenterImpl(lineTypeView: LineInfoContract.LineTypeView?) : LineInfoContract.LineInfoPresenter, DataCallBack<ArrayList<LineTypeData>> {

    private var lineTypeView: LineInfoContract.LineTypeView? = lineTypeView

    private val lineInfoModel = LineInfoModelImpl(this)

    override fun getLineTypeList(token: String) {
        lineTypeView?.showLoading("加载中...")
        lineInfoModel.getLineTypeList(token)
    }

    /**
     * Clearing the view before detaching the model keeps late callbacks from reaching the view.
     */
    override fun detachView() {
        lineTypeView = null
        lineInfoModel.detachLink()
    }

    override fun onSuccess(data: ArrayList<LineTypeData>) {
        lineTypeView?.onGetLineTypeListSuccess(data)
    }

    override fun onFailed(message: String) {
        lineTypeView?.onGetLineTypeListFailed(message)
    }

    override fun onReLogin() {
        lineTypeView?.relogin()
    }

    override fun onComplete() {
        lineTypeView?.hideLoading()
    }

}
