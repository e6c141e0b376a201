package com.milavan.hzsc.camera.app

import android.app.Application
import android.content.Context
import com.tencent.mmkv.MMKV
import lib.base.core.common.util.ActivityStackManager
import camera.app.core.feature.di.KoinSetup
import org.koin.core.context.stopKoin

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
        registerActivityLifecycleCallbacks(ActivityStackManager.getInstance())
        KoinSetup(this)()
    }

    // Koin is started once per process in onCreate; a test host that makes a new Application per
    // test ends each one here.
    override fun onTerminate() {
        stopKoin()
        super.onTerminate()
    }
}
