/*
 * Plain mutable holder of config entry fields: every string starts as null and each integer starts
 * as zero until assigned.
 */
package com.milavan.hzsc.camera.bean

class QTUpdateBean {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
    var configValue: String? = null
    var createTime: String? = null
    var deleted: Int = 0
    var id: Int = 0
    var lastValues: String? = null
    var name: String? = null
    var remark: String? = null
    var status: Int = 0
    var type: Int = 0
    var updateTime: String? = null
}
