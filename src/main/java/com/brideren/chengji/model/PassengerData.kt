/*
 * Passenger identity record with name, ID card number and phone number. toString prints all three,
 * including the ID number.
 */
package com.brideren.chengji.model

/**
 * 描述：乘车人实体
 */

class PassengerData(//乘车人姓名
        var passengerName: String, //乘车人身份证号码
        var idCardNum: String, //乘车人手机号码
        var phoneNum: String) {

    override fun toString(): String {
        return "PassengerData(passengerName='$passengerName', idCardNum='$idCardNum', phoneNum='$phoneNum')"
    }
}
