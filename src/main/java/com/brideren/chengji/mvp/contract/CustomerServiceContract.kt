/*
 * Contract for fetching the customer-service phone number. The presenter's fetch takes a token and
 * a loading flag, the model's takes only the token, and the view gets the number or a failure
 * message.
 */
package com.brideren.chengji.mvp.contract

import com.brideren.chengji.mvp.model.BaseModel
import com.brideren.chengji.mvp.presenter.BasePresenter
import com.brideren.chengji.mvp.view.BaseView

interface CustomerServiceContract {

    /**
     * 客服电话 Model
     */
    interface CustomerServiceModel : BaseModel {
        /**
         * Returns Unit, so the phone number can only come back through a separate call such as the
         * view's success hook.
         */
        fun getServicePhone(token: String)
    }

    /**
     * 客服电话 View
     */
    interface CustomerServiceView : BaseView {
        // 获取客服电话成功
        fun onGetServicePhoneSuccess(phoneNum: String)

        // 获取客服电话失败
        fun onGetServicePhoneFailed(message: String)
    }

    /**
     * 客服电话 Presenter
     */
    interface CustomerServicePresenter : BasePresenter {
        /**
         * isShowLoading exists only at presenter level; the model signature never receives it.
         */
        fun getServicePhone(token: String, isShowLoading: Boolean)
    }
}
