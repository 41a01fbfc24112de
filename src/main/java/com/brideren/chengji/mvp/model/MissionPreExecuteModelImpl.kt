package com.brideren.chengji.mvp.model

import com.brideren.chengji.mvp.callback.NullCallBack
import com.brideren.chengji.mvp.contract.MissionPreExecuteContract
import com.brideren.chengji.utils.http.HttpRequest
import com.brideren.chengji.utils.http.RetrofitFactory
import io.reactivex.disposables.CompositeDisposable

/**
 * Marks one mission as the one the driver will execute next. The reply body is never read.
 */
class MissionPreExecuteModelImpl(private val callBack: NullCallBack) : MissionPreExecuteContract.MissionPreExecuteModel {

    private val disposables = CompositeDisposable()

    override fun choosePreExecuteMission(token: String, missionId: String) {
        val httpRequest = HttpRequest(RetrofitFactory.api.choosePreExecuteMission(token, missionId), disposables)
        httpRequest.onRequestResultListener = object : HttpRequest.OnRequestResultListener {
            override fun onReLogin() {
                callBack.onReLogin()
            }

            override fun onSuccess(resultJsonString: String) {
                callBack.onSuccess()
            }

            override fun onFailed(message: String) {
                callBack.onFailed(message)
            }

            override fun onComplete() {
                callBack.onComplete()
            }
        }
        httpRequest.doRequest()
    }

    override fun detachLink() {
        disposables.clear()
    }
}
