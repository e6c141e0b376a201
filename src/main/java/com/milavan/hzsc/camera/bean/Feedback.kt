/*
 * Mutable feedback payload; feedbackType defaults to 1 while every other field starts null.
 */
package com.milavan.hzsc.camera.bean

class Feedback {
    var appSource: String?=null
    var appVersion: String?=null
    var contactInformation: String?=null
    var content: String?=null
    var deviceId: String?=null
    var feedbackType: Int=1
}
