/*
 * Drives a countdown between a view and CountDownModelImpl, which reports each tick and the end
 * back through CountDownCallBack. The view's controller is disabled before the model starts and
 * re-enabled when the model reports finishing.
 */
package com.brideren.chengji.mvp.presenter

import com.brideren.chengji.mvp.callback.CountDownCallBack
import com.brideren.chengji.mvp.contract.CountDownContract
import com.brideren.chengji.mvp.model.CountDownModelImpl

class CountDownPresenterImpl(countDownView: CountDownContract.CountDownView?) : CountDownContract.CountDownPresenter, CountDownCallBack {

    private var countDownView: CountDownContract.CountDownView? = countDownView

    private val countDownModel: CountDownModelImpl = CountDownModelImpl(this)

    override fun startCountDown(totalCount: Long) {
        countDownView?.onDisableController()
        countDownModel.startCountDown(totalCount)
    }

    /**
     * Nulling the view turns any later model callbacks into no-ops through the safe calls.
     */
    override fun detachView() {
        countDownView = null
        countDownModel.detachLink()
    }

    override fun onGetCount(count: Long) {
        countDownView?.onGetCount(count)
    }

    override fun onFinishedCountDown() {
        countDownView?.onEnableController()
        countDownView?.onCountDownFinished()
    }

}
