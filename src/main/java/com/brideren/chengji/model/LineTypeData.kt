/*
 * Serializable line type pairing an id and a name with an isSelected flag that starts false.
 */
package com.brideren.chengji.model

import java.io.Serializable

/**
 * 描述：线路类型
 */

class LineTypeData(var lineTypeId: String, var lineTypeName: String) : Serializable {
    var isSelected: Boolean = false

    override fun toString(): String {
        return "LineTypeData(lineTypeId='$lineTypeId',lineTypeName='$lineTypeName',isSelected=$isSelected)"
    }
}
