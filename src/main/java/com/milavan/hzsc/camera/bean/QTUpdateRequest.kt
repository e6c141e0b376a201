/*
 * Holds three nullable strings: app source, channel name and config key.
 */
package com.milavan.hzsc.camera.bean

class QTUpdateRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
