/*
 * Contract for fetching line types. The presenter and the model share the same token-only
 * signature, and the view gets an ArrayList of LineTypeData or a failure message.
 */
package com.brideren.chengji.mvp.contract

import com.brideren.chengji.model.LineTypeData
import com.brideren.chengji.mvp.model.BaseModel
import com.brideren.chengji.mvp.presenter.BasePresenter
import com.brideren.chengji.mvp.view.BaseView

import java.util.ArrayList

interface LineInfoContract {

    /**
     * 线路接口 Model
     */
    interface LineInfoModel : BaseModel {
        /**
         * Returns Unit, so the list has to come back through a separate call such as
         * LineTypeView.onGetLineTypeListSuccess.
         */
        fun getLineTypeList(token: String)
    }

    /**
     * 线路接口 View
     */
    interface LineTypeView : BaseView {
        // 获取线路类型成功
        fun onGetLineTypeListSuccess(list: ArrayList<LineTypeData>)

        // 获取线路类型失败
        fun onGetLineTypeListFailed(message: String)
    }

    /**
     * 线路接口 Presenter
     */
    interface LineInfoPresenter : BasePresenter {
        /**
         * Takes no loading flag, unlike the customer-service and message-list presenters.
         */
        fun getLineTypeList(token: String)
    }
}
