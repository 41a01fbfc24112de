/*
 * Serializable reason for refusing an order, with an id, the reason text, and an isSelected flag
 * that starts false.
 */
package com.brideren.chengji.model

import java.io.Serializable

/**
 * 描述：拒单原因
 */

class RefuseReasonData(var reasonId: String,//拒单原因id
                       var reason: String//拒单原因
) : Serializable {
    var isSelected: Boolean = false//默认不选中

    override fun toString(): String {
        return "RefuseReasonData(reasonId=$reasonId,reason=$reason,isSelected=$isSelected)"
    }
}
