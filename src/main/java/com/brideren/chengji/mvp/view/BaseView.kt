/*
 * Callbacks a view implements for loading indicators and forced re-login.
 */
package com.brideren.chengji.mvp.view

// BaseView
// 基础View层
interface BaseView {

    fun showLoading(message: String)

    fun hideLoading()

    fun relogin()

}
