/*
 * Lenient parsing helpers that return a fallback instead of throwing. For example,
 * cutString("a,b", ",", 2) gives an empty string, and getDouble gives 0.0 for text BigDecimal
 * cannot parse.
 */
package com.brideren.chengji.utils

import java.math.BigDecimal

object DataUtil {

    fun cutString(s: String, spliteString: String, index: Int): String {
        try {
            return s.split(spliteString)[index]
        } catch (e: Exception) {
            return ""
        }
    }

    fun getDouble(s: String): Double {
        try {
            val bigDecimal = BigDecimal(s)
            return bigDecimal.toDouble()
        } catch (e: Exception) {
            e.printStackTrace()
            return 0.0
        }

    }

}
