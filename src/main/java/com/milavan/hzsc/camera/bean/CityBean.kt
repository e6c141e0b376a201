/*
 * Mutable location record pairing address names with nullable coordinates; state starts at 0
 * rather than null.
 */
package com.milavan.hzsc.camera.bean

class CityBean {
    var aoiName: String?=null
    var city: String?=null
    var code: String?=null
    var district: String?=null
    var latitude: Double?=null
    var longitude: Double?=null
    var province: String?=null
    var state: Int?=0
}
