/*
 * Holds a countdown entry's id, title, year, month, day and incident text.
 */
package com.milavan.hzsc.camera.feature.countdown.bean

class CountdownBean(var id: Int = 0, var title: String = "", var mYear: Int = 0, var mMonth: Int = 0, var mDay: Int = 0, var mIncident: String = "")
