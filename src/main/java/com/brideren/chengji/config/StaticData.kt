/*
 * Mutable global holders for the customer service phone and GTClientId.
 */
package com.brideren.chengji.config

object StaticData {

    var customerServicePhone = ""
    var GTClientId = ""
}
