package com.milavan.hzsc.camera.app

import android.app.Application
import android.content.Context
import com.tencent.mmkv.MMKV

class QTMyApplication : Application() {

    companion object {
        @JvmField
        var context: Context? = null

        @JvmField
        var instance: QTMyApplication? = null

        @JvmStatic
        fun appContext(): Context = context!!

        @JvmStatic
        fun getInstance(): QTMyApplication = instance!!
    }

    fun getApplication(): Application = this

    override fun onCreate() {
        super.onCreate()
        instance = this
        context = applicationContext
        MMKV.initialize(this)
    }
}
