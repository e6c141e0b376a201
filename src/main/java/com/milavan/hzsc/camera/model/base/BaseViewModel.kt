/*
 * An open base that every subclass extends, making each one a ViewModel and a lifecycle observer.
 */
package com.milavan.hzsc.camera.model.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel(), LifecycleObserver
