/*
 * Holds one color swatch's color string and its selection flag.
 */
package com.app.photo.editor.camera.sticker.ui.bean

class TextColorBean(@JvmField var isSelected:Boolean?,
        @JvmField var color:String?){
    constructor():this(false,null)
}
