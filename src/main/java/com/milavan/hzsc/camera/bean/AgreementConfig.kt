/*
 * Mutable holder of source, channel, protocol type and protocol URL, all nullable.
 */
package com.milavan.hzsc.camera.bean

class AgreementConfig {
    var appSource: String?=null
    var channel: String?=null
    var protocolType: Int?=null
    var protocolUrl: String?=null
}
