/*
 * Holds one album image's path, name, time and format, plus its selection flags.
 */
package com.milavan.hzsc.camera.feature.imagetools.format.bean

class PhotoFormatAlbumBean{
    var path: String?=null
    var name:String?=null
    var time:String?=null
    var format: String?=null
    var isChoose = false//相册不选中
    var isShowChoose=true//是否显示选中试图
}
