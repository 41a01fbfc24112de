/*
 * Counts down once per second on a new thread and reports each remaining count, then completion,
 * to the callback on the Android main thread. The Subscription saved in onSubscribe is the one
 * handle that both a restart and detachLink cancel.
 */
package com.brideren.chengji.mvp.model

import com.brideren.chengji.mvp.callback.CountDownCallBack
import com.brideren.chengji.mvp.contract.CountDownContract
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

/**
 * 倒计时model
 */
class CountDownModelImpl(private val callBack: CountDownCallBack) : CountDownContract.CountDownModel {

    /**
     * Set in onSubscribe; null until the first countdown subscribes.
     */
    private var subscription: Subscription? = null

    override fun startCountDown(totalCount: Long) {
        // Cancels any running countdown so two never report to the callback at once.
        subscription?.cancel()

        Flowable.create<Long>({
            // For totalCount 3 this emits 3, 2, 1, each followed by a one-second sleep, so
            // completion comes about three seconds in; zero or less skips the loop and completes
            // at once.
            for (i in totalCount downTo 1) {
                it?.onNext(i)
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    // Cancelling the countdown interrupts its thread, which then stops counting.
                    break
                }
            }
            it?.onComplete()

        }, BackpressureStrategy.BUFFER).
                subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(object : Subscriber<Long> {
                    override fun onSubscribe(s: Subscription) {
                        // Requests everything up front, so the BUFFER strategy never has to hold
                        // values back.
                        s.request(Long.MAX_VALUE)
                        subscription = s
                    }

                    override fun onNext(count: Long?) {
                        count?.let {
                            callBack.onGetCount(it)
                        }
                    }

                    override fun onComplete() {
                        callBack.onFinishedCountDown()
                    }

                    override fun onError(t: Throwable) {
                    }
                })
    }

    override fun detachLink() {
        subscription?.cancel()
    }
}
