/*
 * Single hook for dropping a presenter's link to its view.
 */
package com.brideren.chengji.mvp.presenter

interface BasePresenter {
    fun detachView()
}
