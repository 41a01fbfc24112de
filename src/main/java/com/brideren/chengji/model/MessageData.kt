/*
 * Serializable message holding its content text and its date, both as strings.
 */
package com.brideren.chengji.model

import java.io.Serializable

class MessageData(var content: String, var date: String) : Serializable {

    override fun toString(): String {
        return "MessageData(content='$content',date='$date')"
    }
}
