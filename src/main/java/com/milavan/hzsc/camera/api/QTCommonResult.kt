package com.milavan.hzsc.camera.api

/**
 * The backend's reply envelope: code 200 means success, data carries the payload.
 */
data class QTCommonResult<T>(val code: Int, val message: String?, val data: T?)
