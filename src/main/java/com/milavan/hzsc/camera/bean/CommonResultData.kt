/*
 * Two-case result wrapper: Success carries optional data and Error carries an exception; Error is
 * typed Nothing so it fits any result type.
 */
package com.milavan.hzsc.camera.bean

sealed class CommonResultData<out T> {

    data class Success<out T>(val data: T? = null) : CommonResultData<T>()

    data class Error(val exception: Exception) : CommonResultData<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
        }
    }

}
