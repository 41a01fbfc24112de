/*
 * Declares the teardown hook each model offers so its owner can stop pending work.
 */
package com.brideren.chengji.mvp.model

/**
 * Model层基类
 */
interface BaseModel {

    fun detachLink()
}
