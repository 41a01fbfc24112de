/*
 * Paged-list callback with separate success hooks for the initial load, pull-down refresh and
 * pull-up load-more.
 */
package com.brideren.chengji.mvp.callback

interface PageDataCallBack<T> : BaseCallBack {

    // 初始化数据成功
    fun onInitDataSuccess(list: T)

    // 下拉刷新数据成功
    fun onRefreshDataSuccess(list: T)

    // 上拉加载数据成功
    fun onLoadDataSuccess(list: T)
}
