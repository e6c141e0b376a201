/*
 * Mutable holder of four string fields, all null until assigned.
 */
package com.milavan.hzsc.camera.bean

class QTUpdateInfoBean {
    var downloadUrl: String? = null
    var mustUpdate: String? = null
    var versionBody: String? = null
    var versionId: String? = null
}
